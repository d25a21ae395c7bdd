/*
 * Checks three content screens opened from home: the call center, the bug report dialog, and
 * settings with its hidden module list. The call center is reached through a deep link, while the
 * report dialog and settings are reached by evaluating a redirect from home. settings() also
 * appends a menu section to the backend configuration and saves a logged-in client. Afterwards the
 * backend is read for stored reports and requests, and the started-activity queue shows what a tap
 * opened.
 */
package br.com.mibevel.base

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.dialog.ReportBugDialog
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StoreBackend

/** Customer service, report a bug and the module list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class ContentScreensTest {

    /**
     * Replaced in setUp before each test and read after the app acts.
     */
    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
    }

    @Test
    fun callCenterLinkListsTheStoresTelephonesFirstThenItsOtherContacts() {
        // AppStart.home with a URI opens home on that link, which must lead on to CustomerService.
        val service = AppStart.opened(AppStart.home("eletrum://callcenter"), CustomerService::class.java)
        val contacts = service.findViewById<View>(R.id.contact_list)

        // The list's texts are read in screen order. First comes the localized telephone header
        // with each phone's label, number and hours, then the localized header for the other
        // contacts with their entries.
        assertEquals(listOf(
                service.getString(R.string.contact_info_type_telefone),
                "Central de atendimento", "0800 000 1234", "Segunda a sábado, das 8h às 20h",
                "Capitais e regiões metropolitanas", "(11) 4000-1234",
                service.getString(R.string.contact_info_type_others),
                "E-mail", "atendimento@eletrum.example", "Respondemos em até 24 horas",
                "WhatsApp", "+55 11 90000-1234"), AppStart.texts(contacts))

        // Tapping the number opens the dialer with ACTION_DIAL, which only prefills it. The number
        // keeps its spaces inside the tel: URI.
        AppStart.click(contacts, "0800 000 1234")
        val dial = shadowOf(service).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:0800 000 1234"), dial.data)
    }

    private fun reportBug(): ReportBugDialog {
        val home = AppStart.home()
        RedirectEvaluator.evaluate(home, Redirect(24))
        // This redirect shows a dialog instead of starting an activity, so the dialog is taken as
        // the latest one. The cast fails if another dialog was shown last.
        return ShadowDialog.getLatestDialog() as ReportBugDialog
    }

    @Test
    fun reportBugSendsTheDescriptionWithTheAppsDetails() {
        val dialog = reportBug()
        dialog.findViewById<EditText>(R.id.report_bug_email)!!.setText("ana@example.com")
        dialog.findViewById<EditText>(R.id.report_bug_text)!!.setText("O total do carrinho não muda")
        // The send button is found by its localized label rather than by id.
        AppStart.click(dialog.window!!.decorView, dialog.context.getString(R.string.label_send))
        AppTest.waitUntil { !dialog.isShowing }

        // single() also requires that exactly one report was stored.
        val report = (backend.data("bugreports") as JsonArray).single().asJsonObject
        assertEquals("ana@example.com", report["Email"].asString)
        assertEquals(dialog.context.getString(R.string.label_report_bug), report["Subject"].asString)
        // Only the start of the store field is fixed to the app name, so more may follow it.
        assertTrue(report["Store"].asString.startsWith(dialog.context.getString(R.string.app_name)))
        val message = report["Message"].asString
        assertTrue(message.contains("**Device Id: ** robolectric-device"))
        // The typed description must come last in the message, after the app's details.
        assertTrue(message.endsWith("O total do carrinho não muda"))
        // The success message appears in a newer dialog, which is now the latest one.
        assertTrue(AppStart.texts(ShadowDialog.getLatestDialog().window!!.decorView)
                .contains(dialog.context.getString(R.string.message_bug_report_success)))
    }

    @Test
    fun aReportWithoutAValidEmailIsNotSent() {
        val dialog = reportBug()
        val email = dialog.findViewById<EditText>(R.id.report_bug_email)!!
        email.setText("ana@")
        dialog.findViewById<EditText>(R.id.report_bug_text)!!.setText("O total do carrinho não muda")
        AppStart.click(dialog.window!!.decorView, dialog.context.getString(R.string.label_send))

        // An incomplete address is rejected on the field itself. The dialog stays open and no
        // /bugreport request is sent.
        assertEquals(dialog.context.getString(R.string.error_invalid_email_format), email.error)
        assertTrue(dialog.isShowing)
        assertFalse(backend.requests().any { it.path() == "/bugreport" })
    }

    /** Settings as its menu item opens it, with a user of [email] logged in. */
    private fun settings(email: String): CustomMenuSectionActivity {
        // The NavigationMenu entry of the config document holds the menu as a JSON object, and
        // single() fails unless exactly one such entry exists. A section titled for settings, of
        // Type 1 and with no items, is appended before home is opened.
        val menu = backend.doc("config").getAsJsonArray("Configuration")
                .map { it.asJsonObject }.single { it["Key"].asString == "NavigationMenu" }["Value"].asJsonObject
        menu.getAsJsonArray("Sections").add(JsonObject().apply {
            addProperty("Title", "Configurações"); addProperty("Type", 1); add("Items", JsonArray())
        })
        val home = AppStart.home()
        // The client is saved after home opens but before the redirect, so the settings screen
        // starts with this email logged in.
        ClientUtils.save(ClientData().apply { this.email = email })
        RedirectEvaluator.evaluate(home, Redirect(17))
        return AppStart.opened(home, CustomMenuSectionActivity::class.java)
    }

    @Test
    fun fourTapsOnTheVersionByACompanyUserOpenTheModuleList() {
        val settings = settings("dev@company.example")
        // Four clicks on the version block are the trigger. For the company address in this test
        // they must open ModulesListActivity.
        repeat(4) { settings.findViewById<View>(R.id.settings_app_version_block).performClick() }
        val modules = AppStart.opened(settings, ModulesListActivity::class.java)
        val list = modules.findViewById<RecyclerView>(R.id.modules_list)
        AppTest.waitUntil { list.childCount > 1 }

        // The adapter has one row per ModuleName value plus one. The loop below starts at child 1,
        // skipping the first row.
        assertEquals(ModuleName.values().size + 1, list.adapter!!.itemCount)
        val rows = (1 until list.childCount).associate {
            list.getChildAt(it).findViewById<TextView>(R.id.module_name).text.toString() to
                    list.getChildAt(it).findViewById<android.widget.Switch>(R.id.module_state).isChecked
        }
        // A name missing from the laid-out rows maps to null, which fails these checks just like a
        // wrong state.
        assertEquals(true, rows["BRANDS_LIST"])
        assertEquals(true, rows["ALBUM_LOOK_BOOK"])
        assertEquals(false, rows["ALBUM_EVENT"])
    }

    @Test
    fun otherUsersTappingTheVersionOpenNothing() {
        val settings = settings("ana@example.com")
        repeat(4) { settings.findViewById<View>(R.id.settings_app_version_block).performClick() }
        // Intents without a component are skipped. A null result means the taps started no screen
        // of the app.
        assertNull(generateSequence { shadowOf(settings).nextStartedActivity }.firstOrNull { it.component != null })
    }
}
