package br.com.mibevel.provider.model

/**
 * Reply of /storepreference/checkpostalcode.
 */
class PostalCodeRangeResponse
