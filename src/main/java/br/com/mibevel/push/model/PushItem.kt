/*
 * Mutable push entry; date defaults to its creation time in epoch milliseconds.
 */
package br.com.mibevel.push.model

import br.com.mibevel.provider.model.Push

data class PushItem(
        var title: String,
        var message: String,
        var push: Push?,
        var date: Long = System.currentTimeMillis()
)
