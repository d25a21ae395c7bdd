package br.com.mibevel.provider.model;

/**
 * The seller whose pickup stores are listed; it travels between screens as JSON. Nothing reads
 * its fields.
 */
public class FreightBySeller {
}
