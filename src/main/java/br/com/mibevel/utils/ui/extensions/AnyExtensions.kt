/*
 * Null-check helpers run a lambda only on a non-null receiver, or pick one of two lambdas by
 * nullness.
 */
package br.com.mibevel.utils.ui.extensions

fun <T : Any> T?.ifNotNull(positive: (T) -> Unit) {
  if (this != null) {
    positive(this)
  }
}

fun <T : Any?, V> T.ifNotNull(positive: (T) -> V, negative: () -> V): V {
  return if (this != null) {
    positive(this)
  } else {
    negative()
  }
}
