package br.com.mibevel.base.cart;

import android.content.Context;

import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.provider.model.Cart;

/**
 * Context-taking handle kept for the older screens. It holds no cart of its own: every call goes
 * to the cart singleton (cart.manager.CartManager), so both always see the same cart.
 */
public class CartManager {

    public CartManager(Context context) {
    }

    public Cart getCart() {
        return getRepository().getCart();
    }

    public String getCartId() {
        return getRepository().getCartId();
    }

    public void saveCart(Cart cart) {
        getRepository().saveCart(cart);
    }

    /**
     * The sum of the item quantities of the stored cart.
     */
    public int getCount() {
        return getRepository().getQuantity();
    }

    private CartRepository getRepository() {
        return CartRepository.Companion.getInstance();
    }
}
