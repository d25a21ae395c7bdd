/*
 * Keeps one lazily created theme holder and derives the button shape from store configuration,
 * falling back to ROUNDED. Its MibevelTheme is filled from a Cache on first access through
 * getInstance. init only creates the holder, so the theme is loaded by the first getInstance call,
 * not by init.
 */
package br.com.mibevel.service.singleton;

import android.content.Context;

import androidx.annotation.NonNull;

import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.MibevelColor;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.utils.UIFormat;

public class StoreTheme {

  private static StoreTheme instance;

  private MibevelTheme mibevelTheme;

  public static void init(Context context){
    if (instance == null) {
      instance = new StoreTheme();
    }
  }

  @Deprecated
  public static StoreTheme getInstance(Context context) {
    return getInstance();
  }

  public static StoreTheme getInstance() {
    if (instance == null) {
      instance = new StoreTheme();
    }

    // Runs on every call while the theme is null, so a cache that returns null is asked again next
    // time.
    if (instance.mibevelTheme == null) {
      Cache cache = new Cache();
      instance.setMibevelTheme(cache.getTheme());
    }

    return instance;
  }

  public MibevelTheme getMibevelTheme() {
    return mibevelTheme;
  }

  public void setMibevelTheme(MibevelTheme mibevelTheme) {
    this.mibevelTheme = mibevelTheme;
  }

  public UIFormat getUIFormat() {

      String buttonFormat = StoreConfig.getString(ConfigurationEnum.buttonsDefaultFormat);

      // Null, empty or unmatched values all give ROUNDED; e.g. "rounded" is upper-cased to
      // "ROUNDED" and matches, while an unknown name makes valueOf throw and lands in the catch.
      if (buttonFormat != null && !buttonFormat.isEmpty()) {
          try {
              return UIFormat.valueOf(buttonFormat.toUpperCase());
          } catch (Exception e) {
              return UIFormat.ROUNDED;
          }
      }


      return UIFormat.ROUNDED;
  }

  public UIFormat getMockedUIFormat() {
    return UIFormat.ROUNDED;
  }

  @NonNull
  public static MibevelTheme getMockedTheme() {
    MibevelTheme mibevelTheme = new MibevelTheme();
    mibevelTheme.setNavigationBarCartBadgeColor(new MibevelColor(6, 82, 221, 1.0f));
    mibevelTheme.setPlaceOrderLoadingColor(new MibevelColor(0, 148, 50, 1.0f));
    return mibevelTheme;
  }
}
