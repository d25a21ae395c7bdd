package br.com.mibevel.provider.model;

/**
 * The "Global" block of the store preferences. Nothing reads its fields, so Gson skips them.
 */
public class StorePreferenceGlobal {
}
