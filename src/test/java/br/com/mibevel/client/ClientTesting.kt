package br.com.mibevel.client

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StoreBackend

/** What the account tests share: signing in, the client's mail and the dialogs. */
object ClientTesting {

    /** Logs the client in through the login screen, as the drawer's header opens it. */
    fun signIn(email: String, password: String) {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RedirectEvaluator.evaluate(host, Redirect(1002))
        val login = AppTest.next(host, LoginActivity::class.java)
        setText(login, R.id.username, email)
        setText(login, R.id.password, password)
        click(login, R.id.user_pass_login)
        AppTest.waitUntil { login.isFinishing }
    }

    /** The client as the stand-in keeps it. */
    fun client(backend: StoreBackend, email: String): JsonObject =
            backend.doc("clients").getAsJsonArray("Clients").map { it.asJsonObject }.first { it["Email"].asString == email }

    /** The PIN last e-mailed to the client. */
    fun pin(backend: StoreBackend, email: String): String = client(backend, email)["Pin"].asString

    fun paths(backend: StoreBackend) = backend.requests().map { it.path() }

    /** The last MibevelDialog showing, once one is. */
    fun dialog(): MibevelDialog {
        var dialog: MibevelDialog? = null
        AppTest.waitUntil { dialog = ShadowDialog.getShownDialogs().filterIsInstance<MibevelDialog>().lastOrNull { it.isShowing }; dialog != null }
        return dialog!!
    }

    fun dialogText(): String = dialog().description.toString()

    /** Taps the OK button of the dialog showing. */
    fun confirmDialog() {
        val dialog = dialog()
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == dialog.okText.toString() -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        check(find(dialog.window!!.decorView)!!.performClick())
    }

    /** Hands what FINISHED set as its result back to CALLER, which started it for a result. */
    fun returnResult(caller: Activity, finished: Activity) {
        val result = shadowOf(finished)
        shadowOf(caller).receiveResult(finished.intent, result.resultCode, result.resultIntent)
    }

    /** The activity FROM starts once the replies it waits for arrive, driven to RESUMED; screens started before it stay below it. */
    fun <T : Activity> nextWhenStarted(from: Activity, cls: Class<T>): T {
        AppTest.waitUntil { shadowOf(from).peekNextStartedActivity()?.component?.className == cls.name }
        return AppTest.next(from, cls)
    }

    fun setText(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) = check(activity.findViewById<View>(id).performClick())
}
