/*
 * Plain Throwable subtype that carries only a message, nothing more.
 */
package br.com.mibevel.brandspage.throwables

class NoSpotlightedBrandThrowable(message: String) : Throwable(message)
