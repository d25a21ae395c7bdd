package br.com.mibevel.provider.model

/**
 * Body of /cart/getstores (CartService.getStores).
 */
class State
