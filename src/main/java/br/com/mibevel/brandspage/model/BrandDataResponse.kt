/*
 * Brand summary with an image URL; every field may be null.
 */
package br.com.mibevel.brandspage.model

class BrandDataResponse(
        val Id: Int?,
        val Name: String?,
        val Active: Boolean?,
        val IsSpotlight: Boolean?,
        val ImageUrl: String?
)
