/*
 * Singleton function that, on each invoke, reads the mibevelTheme currently held by the StoreTheme
 * instance instead of keeping its own copy.
 */
package br.com.mibevel.base.adapter

import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme

import kotlin.jvm.functions.Function0

internal object GridProductAdapterTheme : Function0<MibevelTheme> {
    override fun invoke(): MibevelTheme {
        return StoreTheme.getInstance().mibevelTheme
    }
}
