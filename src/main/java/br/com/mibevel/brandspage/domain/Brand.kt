package br.com.mibevel.brandspage.domain

import br.com.mibevel.brandspage.utils.unaccent

open class Brand (
    val id: Int,
    var name: String,
    val isActive: Boolean,
    val isSpotlight: Boolean,
    val imageUrl: String
) {
    // Sort key: letters by their unaccented uppercase code, anything else after 'z'
    fun comparator(): Int {
        // An empty name makes first() throw NoSuchElementException.
        return if (Character.isLetter(name.unaccent().first().uppercaseChar())) {
            name.unaccent().first().uppercaseChar().code
        } else {
            // Uses the raw first char; '3' gives 51 + 122 = 173, past 'Z' (90).
            name.first().code + 'z'.code
        }
    }

    fun clone() = Brand(id, name, isActive, isSpotlight, imageUrl)
}
