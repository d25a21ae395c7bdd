/*
 * Integer codes for digital payment types, with NONE set to -1.
 */
package br.com.mibevel.provider.enumeration

object DigitalsPaymentType {
    const val NONE = -1
    const val PIX = 21
    const val AME = 24
}
