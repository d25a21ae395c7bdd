package br.com.mibevel.provider.model;

/**
 * Reply of the coupon list request. Nothing reads its fields, so Gson skips them.
 */
public class CouponsOrderList {
}
