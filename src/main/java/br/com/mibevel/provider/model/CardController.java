/*
 * Process-wide holder, reached through getInstance, for two credit-card slots and a separate
 * savedCards list. getCard and setCard by index 0 or 1, the named slot accessors and
 * updateDoubleCreditCards all act on the same two fields, and clear empties all of it.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CardController {
    private static CardController cardController;
    public final ArrayList<CreditCard> savedCards = new ArrayList<>();
    private CreditCard creditCard1;
    private CreditCard creditCard2;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static CardController getInstance() {
        if (cardController == null) {
            cardController = new CardController();
        }
        return cardController;
    }

    @Nullable
    public CreditCard getCard(int index) {
        if (index == 0) {
            return creditCard1;
        } else if (index == 1) {
            return creditCard2;
        }

        return null;
    }

    public void setCard(int index, @Nullable CreditCard card) {
        if (index == 0) {
            this.creditCard1 = card;
        } else if (index == 1) {
            this.creditCard2 = card;
        }
    }

    public void clear() {
        creditCard1 = null;
        creditCard2 = null;
        savedCards.clear();
    }

    /**
     * Compares by reference, not equals, and checks both slots independently, so if oldCard sits
     * in both slots then both are replaced by newCard.
     */
    public void updateDoubleCreditCards(CreditCard newCard, CreditCard oldCard) {
        if (creditCard1 == oldCard) creditCard1 = newCard;
        if (creditCard2 == oldCard) creditCard2 = newCard;
    }

    public CreditCard getCreditCard1() {
        return creditCard1;
    }

    public void setCreditCard1(CreditCard creditCard1) {
        this.creditCard1 = creditCard1;
    }

    public CreditCard getCreditCard2() {
        return creditCard2;
    }

    public void setCreditCard2(CreditCard creditCard2) {
        this.creditCard2 = creditCard2;
    }

    public List<CreditCard> getArrayCards() {
        List<CreditCard> list = new ArrayList<>();

        if (creditCard1 != null)
            list.add(creditCard1);

        if (creditCard2 != null)
            list.add(creditCard2);

        // Returns null rather than an empty list when both slots are empty; otherwise the
        // creditCard1 entry comes before the creditCard2 entry.
        return list.size() == 0 ? null : list;
    }
}
