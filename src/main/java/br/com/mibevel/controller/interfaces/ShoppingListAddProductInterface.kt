package br.com.mibevel.controller.interfaces

import android.content.Context
import androidx.fragment.app.FragmentActivity

/**
 * Interface para configuração da action de AddProduct.
 *
 * Havendo mais de um módulo que solicita essa action, já deve implementar a interface
 * corretamente para que o App está rodando.
 *
 * Usar o [AppShoppingListController] para esses
 */
interface ShoppingListAddProductInterface {

    /**
     * Método para analisar se a funcionalidade do
     * ShoppingList está habilitado.
     *
     * Portanto se para utilizar o shopping list logado, eu devo checar:
     *  - se a opção de AdicionarProduto Logado está habilitado à aplicação e
     *  - se o cliente está com email logado.
     *
     */
    fun isEnabled(): Boolean

    /**
     * Analisar se o usuário pode adicionar o produto em sua lista de compras.
     * Considerar as seguintes opções do ConfigurationEnum
     */
    fun doIfCanAddProduct(context: Context, action: () -> Unit)

    /**
     * Responsável por adicionar o produto.
     */
    fun doAddProduct(activity: FragmentActivity, product: Any, sku: Any, quantity: Int)

    /**
     * Every module that requests adding a product shares this one string, so changing it means
     * updating all requesting modules together.
     */
    companion object {

        /**
         * Nome da Action para definir o controller.
         */
        const val ADD_TO_SHOPPING_LIST = "addToShoppingList"
    }
}
