/*
 * Carries shared-element transition data from one screen to the next. Callers register views with
 * addView. They then call appendIntent to copy each view's transition name into the Intent under a
 * prefixed key, and toBundle to build scene-transition ActivityOptions for starting the activity.
 * On the receiving side, configureView reads the same prefixed key and gives the matching view
 * that transition name, so both screens share it. addView must come before the other two calls,
 * since both read the same views map.
 */
package br.com.mibevel.redirect.model

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View

import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat

class RedirectWithAnimation @JvmOverloads constructor(var params: Any? = null) {

    companion object {
        private const val EXTRA_ANIMATION_PREFIX: String = "ExtraAnimationPrefix"

        /**
         * Builds the extra key: key "avatar" gives "ExtraAnimationPrefixavatar". The sender and
         * the receiver must pass the same key string.
         */
        fun getName(key: String): String = "$EXTRA_ANIMATION_PREFIX$key"

        fun configureView(intent: Intent, key: String, view: View) {
            // A missing extra or an empty name leaves the view untouched, so it keeps whatever
            // transition name it already had.
            intent.getStringExtra(getName(key))?.let {
                if (it.isNotEmpty())
                    ViewCompat.setTransitionName(view, it)
            }
        }
    }

    /**
     * mutableMapOf keeps insertion order, so the pairs later follow the order of addView calls;
     * adding an existing key replaces the earlier view.
     */
    private val views: MutableMap<String, View> by lazy { mutableMapOf<String, View>() }

    fun addView(key: String, view: View) {
        views.put(key, view)
    }

    /**
     * Returns the same Intent after adding the extras, so the call can be chained.
     */
    fun appendIntent(intent: Intent): Intent {
        views.forEach {
            // A view without a transition name stores a null extra, which configureView then
            // skips.
            intent.putExtra(getName(it.key), ViewCompat.getTransitionName(it.value))
        }

        return intent
    }

    /**
     * Returns null below Lollipop, where scene transitions are unavailable. It also returns null
     * when the named views number 0 or more than 9, since no branch below matches those counts.
     */
    fun toBundle(activity: Activity): Bundle? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null
        }

        var optionsBuilder: ActivityOptions? = null

        // Views lacking a transition name are dropped. With three views of which one is unnamed,
        // pairs has two entries and create2 is used.
        val pairs = views.mapNotNull { view ->
            ViewCompat.getTransitionName(view.value)?.let { Pair(view.value, it) }
        }

        // makeSceneTransitionAnimation takes the pairs as varargs; each createN passes exactly N
        // list entries, in list order, into that call.
        when (pairs.size) {
            1 -> optionsBuilder = create1(activity, pairs)
            2 -> optionsBuilder = create2(activity, pairs)
            3 -> optionsBuilder = create3(activity, pairs)
            4 -> optionsBuilder = create4(activity, pairs)
            5 -> optionsBuilder = create5(activity, pairs)
            6 -> optionsBuilder = create6(activity, pairs)
            7 -> optionsBuilder = create7(activity, pairs)
            8 -> optionsBuilder = create8(activity, pairs)
            9 -> optionsBuilder = create9(activity, pairs)
        }

        return optionsBuilder?.toBundle()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun create1(activity: Activity, pairs: List<Pair<View, String>>) =
            ActivityOptions.makeSceneTransitionAnimation(
                    activity,

                    //first
                    pairs[0]
            )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun create2(activity: Activity, pairs: List<Pair<View, String>>) =
            ActivityOptions.makeSceneTransitionAnimation(
                    activity,

                    //first
                    pairs[0],

                    //second
                    pairs[1]
            )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun create3(activity: Activity, pairs: List<Pair<View, String>>) =
            ActivityOptions.makeSceneTransitionAnimation(
                    activity,

                    //first
                    pairs[0],

                    //second
                    pairs[1],

                    //third
                    pairs[2]
            )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun create4(activity: Activity, pairs: List<Pair<View, String>>) =
            ActivityOptions.makeSceneTransitionAnimation(
                    activity,

                    //first
                    pairs[0],

                    //second
                    pairs[1],

                    //third
                    pairs[2],

                    //fourth
                    pairs[3]
            )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun create5(activity: Activity, pairs: List<Pair<View, String>>) =
            ActivityOptions.makeSceneTransitionAnimation(
                    activity,

                    //first
                    pairs[0],

                    //second
                    pairs[1],

                    //third
                    pairs[2],

                    //fourth
                    pairs[3],

                    //fifth
                    pairs[4]
            )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun create6(activity: Activity, pairs: List<Pair<View, String>>) =
            ActivityOptions.makeSceneTransitionAnimation(
                    activity,

                    //first
                    pairs[0],

                    //second
                    pairs[1],

                    //third
                    pairs[2],

                    //fourth
                    pairs[3],

                    //fifth
                    pairs[4],

                    //sixth
                    pairs[5]
            )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun create7(activity: Activity, pairs: List<Pair<View, String>>) =
            ActivityOptions.makeSceneTransitionAnimation(
                    activity,

                    //first
                    pairs[0],

                    //second
                    pairs[1],

                    //third
                    pairs[2],

                    //fourth
                    pairs[3],

                    //fifth
                    pairs[4],

                    //sixth
                    pairs[5],

                    //seventh
                    pairs[6]
            )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun create8(activity: Activity, pairs: List<Pair<View, String>>) =
            ActivityOptions.makeSceneTransitionAnimation(
                    activity,

                    //first
                    pairs[0],

                    //second
                    pairs[1],

                    //third
                    pairs[2],

                    //fourth
                    pairs[3],

                    //fifth
                    pairs[4],

                    //sixth
                    pairs[5],

                    //seventh
                    pairs[6],

                    //eighth
                    pairs[7]
            )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun create9(activity: Activity, pairs: List<Pair<View, String>>) =
            ActivityOptions.makeSceneTransitionAnimation(
                    activity,

                    //first
                    pairs[0],

                    //second
                    pairs[1],

                    //third
                    pairs[2],

                    //fourth
                    pairs[3],

                    //fifth
                    pairs[4],

                    //sixth
                    pairs[5],

                    //seventh
                    pairs[6],

                    //eighth
                    pairs[7],

                    //ninth
                    pairs[8]
            )
}
