package br.com.mibevel.provider.model

/**
 * An external reference code of a SKU (Sku.referenceId).
 */
class ReferenceId
