/*
 * Returns a new array of this array's elements followed by those of values.
 */
package br.com.mibevel.utils.ui.extensions

inline fun <reified T> Array<T>.append(values: Array<T>): Array<T> {
  val array = toMutableList()
  array.addAll(values)
  return array.toTypedArray()
}
