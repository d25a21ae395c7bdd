/*
 * Contract for reading the current push and its stream; the companion instance always resolves to
 * PushRepository.
 */
package br.com.mibevel.push.manager

import android.content.Intent

import br.com.mibevel.provider.model.Push

import io.reactivex.Observable

interface PushManager {
    val push: Push?
    val pushObservable: Observable<Push>
    fun hasPush(): Boolean
    fun init(intent: Intent)

    companion object {
        val instance: PushManager
            get() = PushRepository
    }
}
