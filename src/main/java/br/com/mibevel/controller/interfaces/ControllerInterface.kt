package br.com.mibevel.controller.interfaces

import android.content.Context

/**
 * Interface para configuração de controllers.
 * Tem a função de request de actions que irá passar por um método (callAction)
 * que determina que actions eu posso responder.
 */
interface ControllerInterface {
    /**
     * Indica se tem a action do controller como destino
     * da informação.
     */
    fun hasAction(action: String): Boolean

    /**
     * Facilita a criação de objetos do controller
     * Partindo da action com padrão definido
     */
    fun createObject(action: String, data: Any? = null): Any?

    /**
     * Utilizado para a classe principal do App.
     * Os dados inicias é o que o App necessita para funcionar.
     * Ela em si interpreta a requisição e direciona
     * para o ponto a que ela é referência.
     *
     * Esse método deverá realizar a chamada da função
     * e retornar um booleano caso a action exista na class.
     * A função que será realmente chamada é a referente à action.
     *
     * IE: A action startActivity (padrão definido aqui)
     * irá realizar uma chamada à função startActivity(activity, data)
     * pois a string da action é a mesma do nome da função dentro do controller.
     */
    fun callAction(action: String, context: Context, data: Any? = null): Boolean

    /**
     * Per the rule above, each value must equal the name of the controller function it reaches.
     * Changing a value without renaming that function means callAction no longer finds it and
     * reports the action as missing, so every caller passing the old string silently stops
     * working.
     */
    companion object {
        /**
         * Este é uma helper action, se houver e ninguém responder, ele é chamado.
         * O parametro esperado é o context.
         * O padrão é o código finalizar.
         *
         * Considerar que qualquer informação deve ser salva antes,
         * pois o comportamento esperado é interromper e fechar o App.
         */
        const val DEFAULT_LOGOFF_ACTION = "defaultLogoffAction"

        /**
         * Helper action para iniciar activity.
         * Espera os seguintes dados:
         * [ControllerMapping.PARAMETER_ACTIVITY_CLASS]
         * [ControllerMapping.PARAMETER_CONTEXT]
         *
         * Ele faz todo processo de startar as activities
         * e métodos padrões para que ela seja iniciada do zero.
         */
        const val DEFAULT_START_ACTIVITY = "defaultStartActivity"
    }
}
