/*
 * Builds a bottom sheet menu of subscription actions whose entries depend on the current state. It
 * always holds three items: skip or undo-skip, depending on the skipped flag; pause or resume,
 * depending on whether the status is ACTIVE; and cancel, drawn in the error color. Each entry only
 * forwards its click to the Listener, and the caller decides what to do with it.
 */
package br.com.mibevel.subscription.presentation.details

import android.content.Context

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.dialog.BottomSheetMenuDialog

class SubscriptionDetailsDialog
(context: Context, private val mListener: Listener, status: DTOSubscriptionGroup.Status, skipped: Boolean) : BottomSheetMenuDialog(context) {

    init {
        // When the next purchase is already skipped, the menu offers undoing the skip instead of
        // skipping again.
        if (skipped) {
            items.add(MenuItem.Builder(context)
                    .setIcon(R.drawable.ic_outline_undo)
                    .setTitle(R.string.dlg_manage_subscription_unskip_purchase)
                    .setListener { mListener.onUnSkipNextPurchaseClick() }
                    .build())
        } else {
            items.add(MenuItem.Builder(context)
                    .setIcon(R.drawable.ic_outline_redo)
                    .setTitle(R.string.dlg_manage_subscription_skip_purchase)
                    .setListener { mListener.onSkipNextPurchaseClick() }
                    .build())

        }

        // Any status other than ACTIVE gets the resume entry in place of pause.
        if (status == DTOSubscriptionGroup.Status.ACTIVE) {
            items.add(MenuItem.Builder(context)
                    .setIcon(R.drawable.ic_outline_pause_circle_outline)
                    .setTitle(R.string.dlg_manage_subscription_stop_subscription)
                    .setListener { mListener.onPauseSubscriptionClick() }
                    .build())
        } else {
            items.add(MenuItem.Builder(context)
                    .setIcon(R.drawable.ic_outline_play_circle_outline)
                    .setTitle(R.string.dlg_manage_subscription_return_subscription)
                    .setListener { mListener.onResumeSubscriptionClick() }
                    .build())

        }

        // The cancel entry is added in every state and is always the last item.
        items.add(MenuItem.Builder(context)
                .setIcon(R.drawable.ic_outline_cancel)
                .setTitle(R.string.dlg_manage_subscription_cancel_signature)
                .setColorRes(R.color.toast_notification_error)
                .setListener { mListener.onCancelSubscriptionClick() }
                .build())
    }

    // The caller implements this; each method matches one menu entry. A single dialog exposes only
    // three of the five, chosen by skipped and status.
    interface Listener {
        fun onCancelSubscriptionClick()
        fun onSkipNextPurchaseClick()
        fun onUnSkipNextPurchaseClick()
        fun onPauseSubscriptionClick()
        fun onResumeSubscriptionClick()
    }
}
