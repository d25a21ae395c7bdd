/*
 * Keeps the device's last known location in a process-wide object and notifies waiters of the
 * first fix. A post on the default EventBus lets registerForRealLocation either answer at once or
 * hold a one-shot subscriber. That subscriber unregisters itself on the main thread when the first
 * location event arrives.
 */
package br.com.mibevel.utils.base

import android.location.Location
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object MyLocation {

  var location: Location? = null
    set(value) {
      if (value == null) {
        return
      }

      // Only the first non-null location posts the event; later values replace it silently, and
      // null assignments are ignored.
      val callback = field == null
      field = value

      if (callback) {
        EventBus.getDefault().post(ListenerForEventBus(value))
      }

    }

  internal open class ListenerForEventBus(val location : Location? = null) {
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: ListenerForEventBus) {
      EventBus.getDefault().unregister(this)
    }
  }

  /**
   * Until a location is known these return fixed coordinates; isRealLocation tells the two cases
   * apart.
   */
  val latitude: Double
    get() = location?.latitude ?: -22.8704839

  val longitude: Double
    get() = location?.longitude ?: -43.4315625

  val isRealLocation: Boolean
    get() = location != null

  fun getDistanceTo(location: Location?): Float? {
    return if (location != null && this.location != null) {
      this.location?.distanceTo(location)
    } else null
  }

  fun getDistanceFormatted(location: Location?): String? {
    return getDistanceFormatted(getDistanceTo(location))
  }

  fun getDistanceFormatted(distance: Float?): String? {
    if (distance == null) {
      return null
    }

    // Below 1000 the raw float is shown, such as 523.4 m, while 2500 metres gives 2.50 Km.
    return if (distance < 1000) {
      "$distance m"
    } else {
      String.format(Locale.US, "%.02f", distance / 1000) + " Km"
    }
  }

  fun registerForRealLocation(listener: Listener?) {
    if (isRealLocation) {
      listener?.onLocation(location)
    } else {
      EventBus.getDefault().register(object : ListenerForEventBus(null) {
        override fun onEvent(event: ListenerForEventBus) {
          super.onEvent(event)
          listener?.onLocation(event.location)
        }
      })
    }
  }

  interface Listener {
    fun onLocation(location: Location?)
  }
}
