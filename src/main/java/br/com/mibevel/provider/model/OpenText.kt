package br.com.mibevel.provider.model

import java.io.Serializable

/**
 * A free-text entry of the cart (Cart.OpenText). No caller reads its fields; it is only handed to
 * CartOpenText and DTOOpenText.fromOpenText. Serializable because Cart is.
 */
class OpenText : Serializable
