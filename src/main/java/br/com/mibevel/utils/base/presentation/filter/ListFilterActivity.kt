/*
 * Provides a base search screen that lists items of T, filters them through a presenter and
 * returns the chosen item to the caller as an activity result. Subclasses supply the list from the
 * launching intent, the presenter, the adapter and the result intent. The presenter drives the
 * screen through the ListFilterContract.View callbacks, while the toolbar search field and
 * optional voice input feed it queries.
 */
package br.com.mibevel.utils.base.presentation.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.utils.base.R
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import java.util.Locale

abstract class ListFilterActivity<T> : MibevelBaseActivity(), ListFilterContract.View<T>, ListFilterAdapter.Listener<T> {

  private var loading                                    : ProgressBar?            = null
  private var placeHolder                                : MibevelPlaceHolder?      = null
  private var recycler                                   : RecyclerView?           = null
  private var search                                     : SearchViewToolbarTint?  = null
  /**
   * This is built during construction, so createPresenter runs before onCreate and before any
   * subclass property initializers.
   */
  private var presenter: ListFilterContract.Presenter<T> = createPresenter()
  private val adapter   : ListFilterAdapter<T> by lazy {
    createAdapter()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_list_filter)
    setDisplayHomeAsUpEnabled(true)
    title = " "

    recycler = findViewById(R.id.list_filter_list)
    loading = findViewById(R.id.list_filter_list_loading)
    placeHolder = findViewById(R.id.list_filter_empty_list)

    recycler?.adapter = adapter
    recycler?.layoutManager = LinearLayoutManager(context)

    val intent = intent
    // When getList returns null the screen closes without initializing the presenter, so no view
    // callbacks fire.
    val list = getList(intent)
    if (list == null) {
      finish()
      return
    }

    presenter.init(list)
  }

  override fun onPause() {
    KeyboardHelper.hide(this, toolbar)
    super.onPause()
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_search_filter, menu)

    search = SearchViewToolbarTint(this, menu?.findItem(R.id.action_search))
    // The search field starts expanded and collapsing it finishes the activity; the collapse
    // listener returns false, so the view itself is not collapsed.
    search?.expand()
    search?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
      override fun onMenuItemActionExpand(item: MenuItem?): Boolean = true
      override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        finish()
        return false
      }
    })
    search?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextChange(newText: String?): Boolean {
        // Typing "ab" does nothing, "abc" runs an autocomplete search, and clearing the field
        // calls reset.
        when {
          newText != null && newText.length >= 3 -> presenter.search(newText, true)
          newText.isNullOrEmpty()                -> presenter.reset()
        }
        return true
      }

      override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting searches at any length as a non-autocomplete search, with a null query
        // treated as an empty string.
        presenter.search(query ?: "", false)
        KeyboardHelper.hide(context, toolbar)
        return true
      }
    })

    val toSearch = menu?.findItem(R.id.voice_search)

    // The voice item is hidden when the subclass disables voice search; otherwise its icon is
    // tinted and a tap starts recognition.
    when {
      !hasVoiceSearch() -> toSearch?.isVisible = false
      else              -> toSearch?.let {
        tintNavigationIcon(it)
        it.setOnMenuItemClickListener {
          startVoiceRecognize()
          true
        }
      }
    }

    return true
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      REQUEST_VOICE_RECOGNIZE -> {
        // Only the first recognized phrase goes into the field, without submitting; the text
        // change still reaches onQueryTextChange, so three or more characters start an
        // autocomplete search.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
          val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
          if (result != null && !result.isEmpty()) {
            search?.view?.setQuery(result[0], false)
          }
        }
      }
      else                    -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun showItemList(items: List<T>) {
    // Assigning items refreshes the whole adapter before the list replaces the placeholder.
    adapter.items = items
    placeHolder?.gone()
    recycler?.visible()
  }

  override fun showEmptyItemList() {
    placeHolder?.visible()
    recycler?.gone()
  }

  override fun showAutoCompleteLoading() {
    loading?.visible()
  }

  override fun dismissAutoCompleteLoading() {
    loading?.gone()
  }

  override fun onItemClick(item: T) {
    // The intent built by onSelectItem becomes the result handed back to the caller.
    setResult(Activity.RESULT_OK, onSelectItem(item))
    finish()
  }

  private fun startVoiceRecognize() {
    val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
    voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
    voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getVoiceSearchHint())

    // If no speech recognizer can handle the intent, the exception is swallowed and nothing
    // happens.
    try {
      startActivityForResult(voiceIntent, REQUEST_VOICE_RECOGNIZE)
    } catch (e: Exception) {
    }
  }

  protected fun getVoiceSearchHint(): String = getString(R.string.list_filter_voice_hint)

  protected abstract fun hasVoiceSearch(): Boolean
  protected abstract fun createPresenter(): ListFilterContract.Presenter<T>
  protected abstract fun createAdapter(): ListFilterAdapter<T>
  protected abstract fun getList(intent: Intent): List<T>?

  protected abstract fun onSelectItem(item: T): Intent

  companion object {

    /**
     * This code identifies the voice result in onActivityResult; other codes go to the superclass.
     */
    private const val REQUEST_VOICE_RECOGNIZE = 243
  }
}
