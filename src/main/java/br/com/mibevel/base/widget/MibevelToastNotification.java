/*
 * Shows MibevelError messages as a stack of cards in a popup at the top of the screen through one
 * shared instance. Callers set messages with setMessages or setMessage, then call show. show
 * cancels any current popup and adds one card per message while they fit in 250dp. It then
 * consumes the messages and posts taskOpen. taskOpen shows the popup, retries every 200 ms while
 * the window token is not ready, and schedules taskCancel after a delay that grows with the
 * popup's height. cancel drops both pending tasks and dismisses the popup.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.MibevelError;

import java.util.ArrayList;
import java.util.List;

/**
 * UI para exibir mensagens de erro, aviso etc para o usuario
 */
@Deprecated
public class MibevelToastNotification {

    /**
     * Status values are compared ignoring case in show. Fatal and error share the error colour.
     */
    public static String TYPE_FATAL = "fatal";
    public static String TYPE_ERROR = "error";
    public static String TYPE_WARNING = "warning";
    public static String TYPE_INFO = "info";

    /**
     * Lower bound in milliseconds on how long the popup stays visible.
     */
    private final static long MINIMUM_TIME = 2 * 1000;
    /**
     * Created when the class initialises. The no-argument Handler constructors bind both handlers
     * to the Looper of the thread that first loads this class.
     */
    private static MibevelToastNotification singleton = new MibevelToastNotification();

    /**
     * Replaced on every getInstance call. show does nothing while it is null.
     */
    private Context context = null;

    /**
     * Pending messages. show sets this to null after building the cards, so a second show with no
     * new messages does nothing.
     */
    private List<MibevelError> messages = null;

    private final Handler handlerCancel = new Handler();
    private final Handler handlerOpen = new Handler();

    private Runnable taskCancel = null;
    private Runnable taskOpen = null;

    private PopupWindow popupWindow = null;
    private View layout;
    /**
     * Number of BadTokenException retries. show resets it to 0 before each new popup.
     */
    private int count = 0;

    public MibevelToastNotification() {
        super();

        this.taskCancel = new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        };
        this.taskOpen = new Runnable() {

            @Override
            public void run() {

                // After 7 failed attempts, 7 * 200 ms = 1.4 s of retrying, the popup is abandoned.
                if (count >= 7) return;

                try {
                    popupWindow.showAtLocation(layout, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                    // Measuring with 0, 0 (UNSPECIFIED) gives the natural height. The display time
                    // is 16 ms per pixel with a 2000 ms floor: 100 px gives max(1600, 2000) = 2000
                    // ms, and 200 px gives 3200 ms.
                    layout.measure(0, 0);
                    handlerCancel.postDelayed(taskCancel, Math.max(layout.getMeasuredHeight() * 16, MINIMUM_TIME));

                } catch (WindowManager.BadTokenException e) {
                    // The window is not ready yet, try again shortly
                    count++;
                    // Re-posts the same task, so each retry runs on the handler's thread 200 ms
                    // later.
                    handlerOpen.postDelayed(taskOpen, (long) (200));
                } catch (Exception e) {
                    Log.e(MibevelToastNotification.class.getSimpleName(), "Falha ao tentar exibir a toast. " + e.getMessage());
                }
            }
        };
    }

    @Deprecated
    public static MibevelToastNotification getInstance(Context context) {
        // Swaps the context on the shared instance, so show uses whatever context the last caller
        // passed.
        singleton.setContext(context);
        return singleton;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Deprecated
    public void show() {
        if (context == null) {
            return;
        }
        if (messages != null && messages.size() > 0) {
            // Clears any popup still showing and any pending open or close task before a new one
            // is built.
            cancel();

            // 250dp converted to pixels, e.g. 500 px at density 2.0. This caps the total height of
            // the cards.
            final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());
            layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null, false);

            final LinearLayout linear = (LinearLayout) layout.findViewById(R.id.linear);
            // Tapping anywhere on the popup dismisses it early.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });

            for (MibevelError message : messages) {
                View cardView = LayoutInflater.from(context).inflate(R.layout.item_custom_toast, linear, false);

                cardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                TextView text = (TextView) cardView.findViewById(R.id.text);
                View barColor = cardView.findViewById(R.id.color_bar);
                text.setText(message.getMessage());

                // Colour by status: empty or null means info, fatal or error means error, warning
                // means warning, and any other value means info.
                if (TextUtils.isEmpty(message.getStatus())) {
                    barColor.setBackgroundColor(context.getResources().getColor(R.color.toast_notification_info));
                } else if (message.getStatus().equalsIgnoreCase(MibevelToastNotification.TYPE_FATAL)) {
                    barColor.setBackgroundColor(context.getResources().getColor(R.color.toast_notification_error));
                } else if (message.getStatus().equalsIgnoreCase(MibevelToastNotification.TYPE_ERROR)) {
                    barColor.setBackgroundColor(context.getResources().getColor(R.color.toast_notification_error));
                } else if (message.getStatus().equalsIgnoreCase(MibevelToastNotification.TYPE_WARNING)) {
                    barColor.setBackgroundColor(context.getResources().getColor(R.color.toast_notification_warning));
                } else {
                    barColor.setBackgroundColor(context.getResources().getColor(R.color.toast_notification_info));
                }

                // A card is added only if its height plus the layout's current height stays within
                // the cap. The loop continues after a skip, so a later, shorter card can still
                // fit: with a 500 px cap and 300 px already used, a 250 px card is skipped but a
                // 150 px one is added.
                cardView.measure(0, 0);
                layout.measure(0, 0);

                if (cardView.getMeasuredHeight() + layout.getMeasuredHeight() <= size) linear.addView(cardView);
            }

            messages = null;

            // Created non-focusable (last argument false), so it does not take focus from the
            // screen beneath.
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setAnimationStyle(android.R.style.Animation_Toast);

            this.count = 0;
            // Showing is posted, not done inline, so it runs through taskOpen with its retry
            // logic.
            handlerOpen.post(taskOpen);
        }
    }

    /**
     * The popup is set to null only when it is showing. An existing popup that is not showing is
     * kept.
     */
    public synchronized void cancel() {
        handlerOpen.removeCallbacks(taskOpen);
        handlerCancel.removeCallbacks(taskCancel);

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Seta uma lista de mensagens
     *
     * @param messages
     */
    @Deprecated
    public void setMessages(List<MibevelError> messages) {
        this.messages = messages;
    }

    /**
     * Seta uma mensagem
     *
     * @param messages
     */
    @Deprecated
    public void setMessage(MibevelError messages) {
        this.messages = new ArrayList<>();
        this.messages.add(messages);
    }

    public void setMessage(String message, String type) {
        this.messages = new ArrayList<>();
        MibevelError error = new MibevelError();
        error.setMessage(message);
        error.setStatus(type);
        this.messages.add(error);
    }

    /**
     * False when no popup has been created or after cancel has dismissed one.
     */
    public boolean isShow() {
        if (this.popupWindow == null) return false;
        return this.popupWindow.isShowing();
    }
}
