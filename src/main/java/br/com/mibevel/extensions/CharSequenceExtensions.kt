package br.com.mibevel.extensions

// Extensões para verificação do preenchimento ou não de um valor

/**
 * Executar o método caso não esteja vazio
 *
 * @param positive O block que será chamado caso esteja preenchido
 */
inline fun <T : CharSequence> T.ifNotEmpty(positive: (T) -> Unit) {
    // The blocks are inlined, so a return inside positive returns from the calling function.
    if (this.isNotEmpty())
        positive(this)
}

/**
 * Executar o método caso não esteja vazio
 *
 * @param positive O block que será chamado caso esteja preenchido
 * @param negative O block que será chamado caso seja vazio
 */
inline fun <T : CharSequence> T.ifNotEmpty(positive: (T) -> Unit, negative: (T) -> Unit) {
    if (this.isNotEmpty())
        positive(this)
    else
        negative(this)
}

/**
 * Executar o método caso não esteja nulo nem vazio
 *
 * @param positive O block que será chamado caso esteja preenchido
 */
inline fun <T : CharSequence> T?.ifNotNullOrEmpty(positive: (T) -> Unit) {
    // Comparing with true turns a null receiver into false, so null and empty text both skip
    // positive, and the smart cast lets this be passed as T. Text of only spaces still counts as
    // filled.
    if (this?.isNotEmpty() == true)
        positive(this)
}

/**
 * Executar o método caso não esteja nulo nem vazio
 *
 * @param positive O block que será chamado caso esteja preenchido
 * @param negative O block que será chamado caso seja nulo ou vazio
 */
inline fun <T : CharSequence> T?.ifNotNullOrEmpty(positive: (T) -> Unit, negative: (T?) -> Unit) {
    // negative takes T? because it runs for a null receiver as well as an empty one.
    if (this?.isNotEmpty() == true)
        positive(this)
    else
        negative(this)
}

/**
 * Executar o método caso esteja vazio
 *
 * @param positive O block que será chamado caso esteja vazio
 */
inline fun <T : CharSequence> T.ifEmpty(positive: (T) -> Unit) {
    if (this.isEmpty())
        positive(this)
}

/**
 * Executar o método caso esteja vazio
 *
 * @param positive O block que será chamado caso esteja vazio
 * @param negative O block que será chamado caso não esteja vazio
 */
inline fun <T : CharSequence> T.ifEmpty(positive: (T) -> Unit, negative: (T) -> Unit) {
    if (this.isEmpty())
        positive(this)
    else
        negative(this)
}

/**
 * Verifica se o texto é vazio para retornar nulo
 *
 * @return o tipo genérico ou nulo
 */
val <T : CharSequence> T.nullIfEmpty: T?
    get() = if (this.isEmpty()) null else this
