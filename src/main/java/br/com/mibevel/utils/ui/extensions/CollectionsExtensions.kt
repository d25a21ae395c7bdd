/*
 * Sums floats over an iterable and runs callbacks depending on whether a collection is null, empty
 * or populated, passing the collection itself.
 */
package br.com.mibevel.utils.ui.extensions

inline fun <T> Iterable<T>.sumByFloat(selector: (T) -> Float): Float {
  // Starting at 0f makes an empty iterable sum to 0.
  var sum = 0f
  for (element in this) {
    sum += selector(element)
  }
  return sum
}

inline fun <T, V : Collection<T>> V.ifNotEmpty(positive: (V) -> Unit) {
  if (!isEmpty()) {
    positive(this)
  }
}

inline fun <T, V : Collection<T>> V.ifNotEmpty(positive: (V) -> Unit, negative: (V) -> Unit) {
  if (!isEmpty()) {
    positive(this)
  } else {
    negative(this)
  }
}

inline fun <T, V : Collection<T>> V?.ifNotNullOrEmpty(positive: (V) -> Unit) {
  if (!this.isNullOrEmpty()) {
    // The !! cannot throw because isNullOrEmpty already returned false.
    positive(this!!)
  }
}

inline fun <T, V : Collection<T>> V?.ifNotNullOrEmpty(positive: (V) -> Unit, negative: (V?) -> Unit) {
  if (!this.isNullOrEmpty()) {
    positive(this!!)
  } else {
    // negative receives the receiver unchanged, so it may be null or empty.
    negative(this)
  }
}

/**
 * Here positive runs when the collection is empty.
 */
inline fun <T, V : Collection<T>> V.ifEmpty(positive: (V) -> Unit) {
  if (isEmpty()) {
    positive(this)
  }
}


inline fun <T, V : Collection<T>> V.ifEmpty(positive: (V) -> Unit, negative: (V) -> Unit) {
  if (isEmpty()) {
    positive(this)
  } else {
    negative(this)
  }
}
