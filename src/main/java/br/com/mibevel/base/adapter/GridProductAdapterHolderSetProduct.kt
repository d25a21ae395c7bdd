package br.com.mibevel.base.adapter

import android.os.Handler
import android.os.Looper

import br.com.mibevel.provider.model.Product

internal class GridProductAdapterHolderSetProduct(private val holder: GridProductAdapter.Holder,
                                                  private val product: Product) : Runnable {
    override fun run() {
        // Looks up the cart quantity, then applies it to the button on the main thread
        val quantity = holder.adapter.listener.getProductQuantityInCart(product)
        // Posted to the main looper because run may execute on another thread, and views need the
        // UI thread.
        Handler(Looper.getMainLooper()).post { holder.mutableQuantityButton.setQuantity(quantity) }
    }
}
