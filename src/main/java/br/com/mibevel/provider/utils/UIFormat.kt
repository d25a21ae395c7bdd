package br.com.mibevel.provider.utils

/**
 * Button corner style. StoreTheme looks the constants up by upper-cased name.
 */
enum class UIFormat {
    ROUNDED,
    SQUARED
}
