package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.telephony.PhoneNumberFormattingTextWatcher

/**
 * Formats a phone number while it is typed, in the style of [region] (an ISO country code such
 * as "BR").
 */
class PhoneNumberTextWatcher(context: Context, region: String) : PhoneNumberFormattingTextWatcher(region)
