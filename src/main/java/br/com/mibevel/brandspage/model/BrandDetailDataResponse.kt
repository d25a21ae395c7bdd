/*
 * Brand detail with title and meta description; every field may be null.
 */
package br.com.mibevel.brandspage.model

class BrandDetailDataResponse(
        val Id: Int?,
        val Name: String?,
        val Active: Boolean?,
        val Title: String?,
        val MetaTagDescription: String?,
        val ImageURL: String?
)
