package br.com.mibevel.provider.model

/**
 * Overall rating of a product (/search/product/rating/overall).
 */
class ProductRatingResume
