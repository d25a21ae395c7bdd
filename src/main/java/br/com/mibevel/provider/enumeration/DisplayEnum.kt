package br.com.mibevel.provider.enumeration

/**
 * How a product list is laid out.
 */
enum class DisplayEnum {
    Grid,
    List
}
