package br.com.mibevel.provider.model;

/**
 * Reply of the PIN authentication. Nothing reads its fields, so Gson skips them.
 */
public class ClientToken {
}
