/*
 * Holds process-wide app settings in one eagerly created instance: int ids for the store icon,
 * logo, tutorial images and cart icons, the cart menu item, and a static client email, all set and
 * read through plain accessors with no checks. It also opens the app's shared preferences file
 * under a fixed name. A static helper rescales a color's brightness, and NavigationValuesMap pairs
 * an icon id with a target class.
 */
package br.com.mibevel.service.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MenuItem;

public class MibevelConfig {

  public static final String SHARED_PREFERENCE_FILE_NAME = "MibevelPrefs";
  public static final String KEY_NATURE_OPERATION_CONFIG = "NatureOperationConfig";
  /**
   * Created when the class loads, so getInstance and getOurInstance return an instance unless
   * setOurInstance is given null. Both return this same field, so a replacement set there is seen
   * by every later caller.
   */
  private static MibevelConfig ourInstance = new MibevelConfig();
  private int storeIcon;
  /**
   * The tutorial and cart icon ids start at -1 until set, while storeIcon and storeLogoId start at
   * 0, so a check for -1 tells unset from set only for these four fields.
   */
  private int tutorialImage = -1;
  private int tutorialImage1 = -1;
  private int tutorialImage2 = -1;
  int storeLogoId;
  /**
   * Static and public, so it is shared regardless of which instance a caller holds, and it is kept
   * when setOurInstance swaps the instance.
   */
  public static String clientEmail;
  private int cartIcon = -1;
  private int cartIconAdapter = -1;
  private MenuItem cartItem;

  private MibevelConfig() {
  }

  public static MibevelConfig getInstance() {
    return ourInstance;
  }

  public SharedPreferences getSharedPreferences(Context context) {
      return context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_APPEND);
  }

  public int getStoreIcon() {
    return storeIcon;
  }

  public void setStoreIcon(int storeIcon) {
    this.storeIcon = storeIcon;
  }

  public static MibevelConfig getOurInstance() {
    return ourInstance;
  }

  public static void setOurInstance(MibevelConfig ourInstance) {
    MibevelConfig.ourInstance = ourInstance;
  }

  public int getTutorialImage() {
    return tutorialImage;
  }

  public void setTutorialImage(int tutorialImage) {
    this.tutorialImage = tutorialImage;
  }

  public int getTutorialImage1() {
    return tutorialImage1;
  }

  public void setTutorialImage1(int tutorialImage1) {
    this.tutorialImage1 = tutorialImage1;
  }

  public int getTutorialImage2() {
    return tutorialImage2;
  }

  public void setTutorialImage2(int tutorialImage2) {
    this.tutorialImage2 = tutorialImage2;
  }

  public int getStoreLogoId() {
    return storeLogoId;
  }

  public void setStoreLogoId(int storeLogoId) {
    this.storeLogoId = storeLogoId;
  }

  public int getCartIcon() {
    return cartIcon;
  }

  public void setCartIcon(int cartIcon) {
    this.cartIcon = cartIcon;
  }

  public int getCartIconAdapter() {
    return cartIconAdapter;
  }

  public void setCartIconAdapter(int cartIconAdapter) {
    this.cartIconAdapter = cartIconAdapter;
  }

  public static class NavigationValuesMap {

    int icon;
    Class<?> navigationTargetClass;

    public NavigationValuesMap(int icon, Class<?> navigationTargetClass) {
      this.icon = icon;
      this.navigationTargetClass = navigationTargetClass;
    }

    public int getIcon() {
      return icon;
    }

    public void setIcon(int icon) {
      this.icon = icon;
    }

    public Class<?> getNavigationTargetClass() {
      return navigationTargetClass;
    }

    public void setNavigationTargetClass(Class<?> navigationTargetClass) {
      this.navigationTargetClass = navigationTargetClass;
    }
  }

  public MenuItem getCartItem() {
    return cartItem;
  }

  public void setCartItem(MenuItem cartItem) {
    this.cartItem = cartItem;
  }

  /**
   * Scales the HSV value (brightness) by the factor and keeps hue and saturation; e.g. pure red
   * with value 0.5 gives a red at about half brightness. The single-array HSVToColor returns an
   * opaque color, so any alpha in the input is dropped.
   */
  public static int changeColorValue(int color, float value) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hsv[2] *= value; // value component
    return Color.HSVToColor(hsv);
  }

}
