/*
 * Lists every ModuleName with a switch showing whether Controller reports it as present, under a
 * header row with the build hash, cart id and a homolog flag. Adapter position 0 is the header,
 * and position n shows ModuleName.values()[n - 1]. Tapping the build or cart-id text copies it to
 * the clipboard. A "Crash" menu item asks for confirmation and then throws a RuntimeException to
 * crash the app on purpose.
 */
package br.com.mibevel.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.helper.KeyboardHelper

class ModulesListActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_modules_list)

        findViewById<RecyclerView>(R.id.modules_list).apply {
            layoutManager = LinearLayoutManager(this@ModulesListActivity)
            // The activity is passed as the Context that the adapter uses to inflate its rows.
            adapter = Adapter(this@ModulesListActivity)
        }

        setDisplayHomeAsUpEnabled(true)
        title = "App Modules"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.run {
            val crash: MenuItem? = add("Crash")
            if (crash != null) {
                crash.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                crash.setIcon(tintNavigationIcon(R.drawable.ic_danger_crash))
                crash.setOnMenuItemClickListener {
                    onCrashClick()
                    return@setOnMenuItemClickListener true
                }
            }
        }
        // Returning true lets the menu, with its Crash item, be shown.
        return true
    }

    private fun onCrashClick() {
        val dialog = MibevelDialog(context, MibevelDialog.Type.WARNING)
        dialog.setTitle("Quebrar o aplicativo?")
        dialog.setDescription("Essa operação é irreversível")
        dialog.setOkText(R.string.label_yes)
        // The exception is thrown inside a click listener on the main thread and is not caught
        // here, so confirming ends the process.
        dialog.setOnOkClickListener( View.OnClickListener { throw RuntimeException("This is a planned crash") } )
        dialog.setCancelText(R.string.label_no)
        dialog.setOnCancelClickListener( View.OnClickListener {
                    // Declining only logs through ExternalLog and closes the dialog.
                    ExternalLog.i(this, "Someone try to crash app, but refused")
                    dialog.dismiss()
        })
        dialog.show()
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the screen goes to the background.
        KeyboardHelper.hide(this, toolbar)
    }

    // RecyclerView Adapter

    private class Adapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * One extra row for the header; with 5 module names there are 6 rows, positions 0 to 5.
         */
        override fun getItemCount(): Int {
            return ModuleName.values().size + 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is Header) {
                holder.build.setPrettyText(MibevelServiceConfig.buildHash)
                holder.cartId.setPrettyText(CartRepository.getInstance().getCartId())
                // The switch is checked only when the service URL contains "homolog"; a null URL
                // leaves it unchecked. No listener is attached, so it only displays the state.
                holder.isHomolog.isChecked = MibevelServiceConfig.url?.contains("homolog") ?: false
            }
            else if (holder is Holder) {
                // Subtracting 1 skips the header, so position 1 shows the first enum constant.
                val name = ModuleName.values()[position - 1]

                // The "MIBEVEL_" prefix is dropped for display. For example, a type "MIBEVEL_ABC"
                // would show as "ABC".
                if ( name.type.startsWith("MIBEVEL_") ) {
                    holder.name.text = name.type.substring("MIBEVEL_".length)
                }
                else {
                    holder.name.text = name.type
                }

                // Switch state is read from Controller on every bind; toggling it here is not
                // passed back.
                holder.state.isChecked = Controller.hasModule(name)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_HEADER) {
                Header(LayoutInflater.from(context).inflate(R.layout.adapter_module_header, parent, false))
            } else {
                Holder(LayoutInflater.from(context).inflate(R.layout.adapter_module, parent, false))
            }
        }

        /**
         * Underlines the whole text; a null text gives a span end of 0.
         */
        private fun TextView.setPrettyText(text: CharSequence?) {
            val spannable = SpannableString(text)
            spannable.setSpan(UnderlineSpan(), 0, text?.length ?: 0, 0)
            this.text = spannable
        }

        /**
         * Only position 0 is the header; every other position uses the module row layout.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> TYPE_HEADER
                else -> TYPE_CONTENT
            }
        }

        companion object {
            const val TYPE_HEADER = 0
            const val TYPE_CONTENT = 1
        }

        class Header(view: View): RecyclerView.ViewHolder(view) {
            /**
             * The !! means the header layout must contain all three ids, or creating the holder
             * throws.
             */
            val build: TextView = view.findViewById<TextView>(R.id.module_header_commit_hash)!!
            val cartId: TextView = view.findViewById<TextView>(R.id.module_header_cart_id)!!
            val isHomolog: Switch = view.findViewById<Switch>(R.id.module_header_is_homolog)!!

            init {
                build.copyOnClick()
                cartId.copyOnClick()
            }

            /**
             * The text is read when the click happens, so the value copied is whatever
             * setPrettyText set last.
             */
            private fun TextView.copyOnClick() {
                setOnClickListener(View.OnClickListener {
                        val clipboard = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        // The clip label is a fixed placeholder; only the text matters for
                        // pasting.
                        val data = ClipData.newPlainText("nothing", this@copyOnClick.text)

                        if (data != null) {
                            clipboard?.setPrimaryClip(data)
                            Toast.makeText(it.context, "Copiado para a área de transferência", Toast.LENGTH_SHORT).show()
                        }
                })
            }
        }
        /**
         * Row holder for a single module; the layout must provide both ids, or the !! throws.
         */
        private class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById<TextView>(R.id.module_name)!!
            val state: Switch = itemView.findViewById<Switch>(R.id.module_state)!!
        }
    }
}
