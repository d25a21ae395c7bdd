// Stand-in for libphonenumber-android (not served): hands on to Google's libphonenumber (com.googlecode.libphonenumber).
package io.michaelrocks.libphonenumber.android;

import android.content.Context;

public final class PhoneNumberUtil {

    private PhoneNumberUtil() { }

    public static com.google.i18n.phonenumbers.PhoneNumberUtil createInstance(Context context) {
        return com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
    }
}
