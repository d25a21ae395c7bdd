@file:JvmName("HeadersRepositoryKt")

package br.com.mibevel.servicev2

/**
 * The lambda runs only for a non-empty receiver. Otherwise nothing happens.
 */
fun <T : CharSequence> T.ifNotEmpty(positive: (T) -> Unit) {
    if (this.isNotEmpty())  positive(this)
}

fun <T : CharSequence> T.ifNotEmpty(positive: (T) -> Unit,negative : (T) -> Unit) {
    if (this.isNotEmpty())  positive(this)
    else negative(this)
}

fun <T : CharSequence> T?.ifNotNullOrEmpty(positive: (T) -> Unit) {
    if (!this.isNullOrEmpty())  positive(this)
}

/**
 * The negative lambda gets the receiver when it is null or empty.
 */
fun <T : CharSequence> T?.ifNotNullOrEmpty(positive: (T) -> Unit,negative : (T?) -> Unit) {
    if (!this.isNullOrEmpty())  positive(this)
    else negative(this)
}
