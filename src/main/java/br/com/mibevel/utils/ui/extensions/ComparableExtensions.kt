package br.com.mibevel.utils.ui.extensions

/**
 * Will get this if is greater than other, or will get the other
 * greaterThan 3 = 3
 * 2 = 3
 * 5= 5
 * @param other The other threshold number
 * @return The number that is grater than the other one
 */
infix fun <T : Comparable<T>> T.orMinimum(other:T) = if (this > other) this else other


/**
 * Will get this if is smaller than other, or will get the other
 * 3 less 5= 3
 * 3 less 2= 2
 * @param other The other threshold number
 * @return The number that is smaller than the other one
 */
infix fun <T : Comparable<T>> T.orMaximum(other:T) = if (this < other) this else other
