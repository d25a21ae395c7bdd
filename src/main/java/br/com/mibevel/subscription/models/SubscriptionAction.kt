/*
 * Pairs a cart item with whether it is being created or removed.
 */
package br.com.mibevel.subscription.models

import br.com.mibevel.provider.model.CartItem

data class SubscriptionAction(
        var type : Type,
        var item : CartItem
){
    enum class Type {
        CREATE,
        REMOVE
    }
}
