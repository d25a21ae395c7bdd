/*
 * A FrameLayout that switches between a label-only buy button and a quantity stepper, with minus
 * and plus sides around a middle count, all tinted with the store theme's buy-button color. Each
 * click changes the local quantity at once and redraws through processViewByQuantity. The
 * onQuantityChanged listener hears about it only after changeDelayMillis with no further clicks,
 * through a debounced Runnable that compares the count with the value captured when the burst
 * began. A login requirement and a saved default-seller preference both block changes, and in
 * either case the listener receives 0.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.visible

class MutableQuantityButton @JvmOverloads constructor(context: Context,
													  attrs: AttributeSet? = null,
													  def: Int = 0) : FrameLayout(context, attrs, def) {

	private val leftButton: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mutable_quantity_button_left) }
	private val rightButton: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mutable_quantity_button_right) }
	private val middle: TextView by lazy { findViewById<TextView>(R.id.mutable_quantity_button_middle) }
	private val loading: ProgressBar by lazy { findViewById<ProgressBar>(R.id.mutable_quantity_button_loading) }

	private var onModeChanged: OnModeChanged? = null
	private var onQuantityChanged: OnQuantityChanged? = null
	private var quantity: Int = 0
	private var text: CharSequence = ""
	/**
	 * Quantity at the start of the current debounce window; the updater notifies only when
	 * quantity differs from it.
	 */
	private var delayedStartQuantity: Int = 0
	private var lastState: State = State.NORMAL
	private var changeDelayMillis: Long = 1000
	private var round: Boolean = false
	/**
	 * True while an update is pending, so a burst of side-button clicks keeps its first baseline;
	 * for example, from 2 with three quick plus taps the baseline stays 2 and one callback reports
	 * 5.
	 */
	private var delayedUpdate: Boolean = false

	init {
		View.inflate(context, R.layout.widget_mutable_quantity_button, this)

		if (attrs != null) {
			val array = context.theme.obtainStyledAttributes(attrs, R.styleable.MutableQuantityButton, def, 0)

			try {
				this.text = array.getText(R.styleable.MutableQuantityButton_android_text) ?: ""
				this.round = array.getBoolean(R.styleable.MutableQuantityButton_mqb_round, false)
			} finally {
				array.recycle()
			}
		}

		// Side tints reflect isEnabled only here, since setIsEnabled later rebuilds only the
		// container background.
		this.background = getFormattedBackground()
		formatSidesBackground()

		// Acts only from label mode and is ignored while the spinner shows; from 0 with no block
		// the count jumps to 1 against a baseline of 0, and when blocked the updater still runs
		// and reports 0.
		setOnClickListener {
			if (loading.isVisible()) {
				return@setOnClickListener
			}

			if (quantity <= 0) {
				if (!verifyNecessityLogin() && !hasDefaultSellerWhiteLabel()) {
					delayedStartQuantity = quantity
					quantity = 1
				}

				delayedQuantityUpdate()
				processViewByQuantity()
			}
		}

		rightButton.setOnClickListener {
			if (!delayedUpdate) {
				delayedStartQuantity = quantity
			}

			if (hasDefaultSellerWhiteLabel()) return@setOnClickListener

			// Without the required login the count stays put but an update is still scheduled,
			// which makes the updater report 0.
			if (!verifyNecessityLogin()) {
				quantity++
			}

			delayedQuantityUpdate()
			processViewByQuantity()
		}

		leftButton.setOnClickListener {
			if (!delayedUpdate) {
				delayedStartQuantity = quantity
			}

			if (hasDefaultSellerWhiteLabel()) return@setOnClickListener

			if (!verifyNecessityLogin()) {
				// Going from 1 to 0 here returns the widget to label mode.
				quantity--
			}

			delayedQuantityUpdate()
			processViewByQuantity()
		}
	}

	/**
	 * The pending run is cancelled before reposting, so only the last click of a burst fires the
	 * updater; with no handler, because the view is not attached, nothing is scheduled.
	 */
	private fun delayedQuantityUpdate() {
		delayedUpdate = true
		handler?.removeCallbacks(delayedQuantityUpdater)
		handler?.postDelayed(delayedQuantityUpdater, changeDelayMillis)
	}

	fun getOnModeChanged(): OnModeChanged? {
		return onModeChanged
	}

	fun setOnModeChanged(onModeChanged: OnModeChanged?) {
		this.onModeChanged = onModeChanged
	}

	fun getOnQuantityChanged(): OnQuantityChanged? {
		return onQuantityChanged
	}

	fun setOnQuantityChanged(onQuantityChanged: OnQuantityChanged?) {
		this.onQuantityChanged = onQuantityChanged
	}

	fun getChangeDelayMillis(): Long {
		return changeDelayMillis
	}

	fun setChangeDelayMillis(changeDelayMillis: Long) {
		this.changeDelayMillis = changeDelayMillis
	}

	fun setIsEnabled(enabled: Boolean) {
		this.isEnabled = enabled
		leftButton.isEnabled = enabled
		rightButton.isEnabled = enabled
		this.background = getFormattedBackground()
	}

	/**
	 * Programmatic updates skip the debounce and never call onQuantityChanged, though they can
	 * still fire onModeChanged.
	 */
	fun setQuantity(quantity: Int) {
		this.quantity = quantity
		setIndeterminate(false)
		processViewByQuantity()
	}

	fun getQuantity() : Int = quantity

	@JvmOverloads
	fun setIndeterminate(enabled: Boolean = true) {
		if (enabled) {
			loading.visible()
			middle.gone()
			leftButton.gone()
			rightButton.gone()
			this.background = getFormattedBackground()
		} else {
			loading.gone()
			middle.visible()
		}
	}

	fun setText(text: CharSequence?) {
		this.text = text ?: ""
		processViewByQuantity()
	}

	private fun processViewByQuantity() {
		// Only exactly zero shows the label; any other value, including a negative one, shows the
		// stepper with that number.
		if (quantity == 0) {
			setQuantityMode(false)
			middle.text = this.text
		} else {
			setQuantityMode(true)
			middle.text = quantity.toString()
		}
	}

	private fun setQuantityMode(visible: Boolean) {
		val state = if (visible) State.QUANTITY else State.NORMAL
		// Fires only on a transition, and lastState starts as NORMAL, so the first switch to
		// quantity mode reports true.
		if (lastState != state) {
			onModeChanged?.onModeChanged(visible)
		}

		this.lastState = state

		if (visible) {
			leftButton.visible()
			rightButton.visible()
			middle.setBackgroundColor(getTheme().getBuyButtonColor().formattedColor)
			// The container background is cleared so the tinted side drawables form the ends while
			// the middle gets a flat color.
			this.background = null
		} else {
			leftButton.gone()
			rightButton.gone()
			middle.background = null
			this.background = getFormattedBackground()
		}
	}

	private fun formatSidesBackground() {
		val buttonLeft = if (round)
			// mutate() keeps the color filter from changing other users of the same drawable
			// resource.
			ContextCompat.getDrawable(context, R.drawable.mutable_quantity_background_round_left)!!.mutate()
		else ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()

		val buttonRight = if (round)
			ContextCompat.getDrawable(context, R.drawable.mutable_quantity_background_round_right)!!.mutate()
		else ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()

		if (isEnabled) {
			buttonLeft.setColorFilter(getTheme().getBuyButtonColor().formattedColor, PorterDuff.Mode.SRC_IN)
			buttonRight.setColorFilter(getTheme().getBuyButtonColor().formattedColor, PorterDuff.Mode.SRC_IN)
		} else {
			buttonLeft.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_IN)
			buttonRight.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_IN)
		}

		leftButton.background = buttonLeft
		rightButton.background = buttonRight
	}

	/**
	 * Edit mode uses a mocked theme so the layout preview renders without the store singleton.
	 */
	private fun getTheme(): MibevelTheme = if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().mibevelTheme

	private fun getFormattedBackground(): Drawable {
		val drawable = if (round) ContextCompat.getDrawable(context, R.drawable.radius_button)!!.mutate()
		else ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()

		if (isEnabled) {
			drawable.setColorFilter(getTheme().getBuyButtonColor().formattedColor, PorterDuff.Mode.SRC_IN)
		} else {
			drawable.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN)
		}

		return drawable
	}

	/**
	 * Both checks are repeated at fire time, and either one sends 0 whatever was counted;
	 * otherwise the updater notifies only on a real change and makes the new count the baseline.
	 */
	private val delayedQuantityUpdater = Runnable {
		delayedUpdate = false
		if (verifyNecessityLogin()) {
			onQuantityChanged?.onQuantityChanged(0)
			return@Runnable
		}

		if (hasDefaultSellerWhiteLabel()) {
			onQuantityChanged?.onQuantityChanged(0)
			return@Runnable
		}

		if (delayedStartQuantity != quantity) {
			delayedStartQuantity = quantity
			onQuantityChanged?.onQuantityChanged(quantity)
		}
	}

	private fun verifyNecessityLogin(): Boolean {
		// Login counts as missing only when the config demands it and the "clientData" preference
		// is absent or empty.
		if (StoreConfig.getBoolean(ConfigurationEnum.demandLoginWhenAddToCart)) {
			if ((sharedPreference.getString("clientData", "") ?: "").isEmpty()) {
				return true
			}
		}

		return false
	}

	/**
	 * Any non-empty saved value blocks quantity changes.
	 */
	private fun hasDefaultSellerWhiteLabel() = sharedPreference.getString("DEFAULT_SAVED_SWL_STORE", "").isNullOrEmpty().not()

	/**
	 * Looked up on every access rather than cached.
	 */
	private val sharedPreference: SharedPreferences
		get() = MibevelConfig.getInstance().getSharedPreferences(context)


	interface OnQuantityChanged {
		fun onQuantityChanged(quantity: Int)
	}

	interface OnModeChanged {
		fun onModeChanged(quantityMode: Boolean)
	}

	enum class State {
		QUANTITY, NORMAL
	}
}
