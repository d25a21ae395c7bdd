package br.com.mibevel.externalapis.interfaces

/**
 * [ExternalApisController] Estrutura com que todo controller das
 * APIs Externas possui de base.
 *
 */
interface ExternalApisController {

    /**
     * Verificar se a API Externa está habilitada.
     * Considerar tanto as configurações internas (StoreConfig)
     * quando a montagem do objeto de APIs externas.
     *
     * @return um booleano se está habilitado.
     */
    fun isEnabled(): Boolean

    /**
     * Analisa se será necessário pedir alguma permissão para
     * ser utilizada.
     *
     * @return a [List]
     */
    fun requirePermissions(): List<String>

    /**
     * Construtor do objeto de [br.com.mibevel.externalapis.interfaces.ExternalApisInterface]
     * que será acionado quando houver necessidade.
     *
     * @return o [br.com.mibevel.externalapis.interfaces.ExternalApisInterface] gerado
     */
    fun create(): ExternalApisInterface

    /**
     * Classe de companion de Actions
     */
    companion object {
        /**
         * Unlike the other action names, this value starts with an upper-case letter, and String
         * equality is case-sensitive, so it must be passed exactly as written.
         */
        const val CREATE_EXTERNAL_APIS_CONTROLLER = "CreateExternalApisController"
    }
}
