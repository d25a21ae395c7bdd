package br.com.mibevel.push.manager

import android.content.Intent
import br.com.mibevel.provider.model.Push
import br.com.mibevel.push.model.PushItem
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object PushRepository : PushManager {

    const val EXTRA_PUSH = "PushRepositoryPushExtra"
    private const val KEY_PUSH_ITEMS = "PushRepositoryPushItems"

    private var pendingPush: Push? = null
    private val pushNotifier = PublishSubject.create<Push>()

    /**
     * The opened push waiting to be handled. Reading it hands it over once, so a recreated screen
     * does not follow the same push again.
     */
    override var push: Push?
        get() = pendingPush.also { pendingPush = null }
        set(value) {
            pendingPush = value
            value?.let { pushNotifier.onNext(it) }
        }

    override val pushObservable: Observable<Push>
        get() = pushNotifier

    /**
     * Received pushes, oldest first, kept for the push inbox.
     */
    val pushItems: List<PushItem>
        get() {
            val json = preferences().getString(KEY_PUSH_ITEMS, null) ?: return emptyList()
            return Gson().fromJson(json, object : TypeToken<List<PushItem>>() {}.type)
        }

    override fun hasPush(): Boolean = pendingPush != null

    /**
     * Takes the push a launching intent carries as JSON in [EXTRA_PUSH], if any.
     */
    override fun init(intent: Intent) {
        val json = intent.getStringExtra(EXTRA_PUSH) ?: return
        push = Gson().fromJson(json, Push::class.java)
    }

    fun onReceivedPush(title: String?, body: String?, push: Push?) {
        val items = pushItems + PushItem(title ?: "", body ?: "", push)
        preferences().edit().putString(KEY_PUSH_ITEMS, Gson().toJson(items)).apply()
    }

    private fun preferences() = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance())
}
