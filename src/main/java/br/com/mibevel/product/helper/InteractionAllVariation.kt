/*
 * Picks the SKU of a product whose variation values match the selected default, size and color
 * values for every variation type the product orders. Each SKU gets a match status per type, and
 * the product's ordered type list is counted against those statuses. The last SKU that matches all
 * of them wins.
 */
package br.com.mibevel.product.helper

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

class InteractionAllVariation {

  companion object {
    const val MATCH = "match"

    fun returnSelectedSkuByVariations(product: Product,
                                      variationDefaultValue: String?,
                                      variationSizeValue: String?,
                                      variationColorValue: String?): Sku? {

      // Returned when no SKU matches: a freshly constructed Sku rather than null.
      var selectSku: Sku? = Sku()

      for (currentSku in product.Skus) {

        // Both singular and plural keys are accepted. Only the first value is compared, and the
        // check is a substring check, except for size, which must be equal.
        val hasColor = !currentSku.variations?.get("Cor").isNullOrEmpty() || !currentSku.variations?.get("Cores").isNullOrEmpty()
        val hasSize = !currentSku.variations?.get("Tamanho").isNullOrEmpty() || !currentSku.variations?.get("Tamanhos").isNullOrEmpty()
        val hasDefault = !currentSku.variations?.get("Default").isNullOrEmpty()

        // Null when the SKU has no color or no color was selected, so the color type cannot count
        // toward the match.
        var colorMatch = if(!hasColor || variationColorValue == null) null
        else {
          when {
            currentSku.variations?.get("Cor")?.get(0)?.contains(variationColorValue) == true -> MATCH
            currentSku.variations?.get("Cores")?.get(0)?.contains(variationColorValue) == true -> MATCH
            else -> null
          }
        }

        val sizeMatch = if(!hasSize || variationSizeValue == null) null
        else {
          when {
            currentSku.variations?.get("Tamanho")?.get(0) == variationSizeValue -> MATCH
            currentSku.variations?.get("Tamanhos")?.get(0) == variationSizeValue -> MATCH
            else -> null
          }
        }

        val defaultMatch = if(!hasDefault || variationDefaultValue == null) null
        else {
          when {
            currentSku.variations?.get("Default")?.get(0)?.contains(variationDefaultValue) == true -> MATCH
            else -> null
          }
        }

        // variation types: 2 = color, 1 = size, 0 = default
        var match = 0
        // Example: types [2, 1], an SKU with Cor ["Azul Marinho"] and Tamanho ["M"], and
        // selections of color "Azul" and size "M" give two matches. That equals the list size, so
        // this SKU is selected.
        for(type in product.OrderedVarations) {
          if(type.type == 2 && colorMatch?.contains(MATCH) == true) match++
          if(type.type == 1 && sizeMatch?.contains(MATCH) == true) match++
          if(type.type == 0 && defaultMatch?.contains(MATCH) == true) match++
        }

        // No break follows, so a later matching SKU replaces an earlier one. With an empty type
        // list every SKU matches and the last one is returned.
        if(product.OrderedVarations.size == match) selectSku = currentSku
      }
      return selectSku
    }
  }
}
