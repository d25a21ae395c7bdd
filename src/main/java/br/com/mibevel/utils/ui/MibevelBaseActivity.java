/*
 * Base for the app's screens: it adds a reusable loading dialog, error toasts, toolbar setup and
 * tinting, activity-result listeners and window transition setup. setContentView(int) must run
 * before the toolbar features work. It finds the toolbar, installs it as the action bar, shows the
 * store logo and colors the toolbar from the current theme, which every tint helper reads through
 * getMibevelTheme. The loading dialog and the toast are created on first use, reused afterwards
 * and cancelled in onDestroy. Static helpers let code that holds a plain Activity reach these
 * instance methods.
 */
package br.com.mibevel.utils.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.dialog.MibevelProgressDialog;
import br.com.mibevel.utils.ui.dialog.MibevelToastNotification;
import br.com.mibevel.utils.ui.helper.LifeCycleActivity;
import br.com.mibevel.utils.ui.interfaces.ActivityForResultListener;
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface;
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface;
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class MibevelBaseActivity extends LifeCycleActivity
        implements  LoadingDialogInterface,
                ErrorHandlerInterface, MibevelToastInterface {

    private static final String LOG_TAG = "MibevelBaseActivity";

    /**
     * Created by the first showLoadingDialog and kept for reuse; dismissing cancels it without
     * discarding it.
     */
    private MibevelProgressDialog loading = null;
    /**
     * One toast shared by both showToast overloads, cancelled before each new message.
     */
    private MibevelToastNotification toast = null;

    /**
     * Consulted in registration order by onActivityResult; entries are never removed.
     */
    private final ArrayList<ActivityForResultListener> resultListener = new ArrayList<>();
    /**
     * Set by setContentView(int). It stays null when the layout has no toolbar view, and then the
     * toolbar helpers return without doing anything.
     */
    protected Toolbar toolbar;

    /**
     * The static helpers accept any Activity but act only on MibevelBaseActivity subclasses. Other
     * activities are logged with a stack trace and otherwise ignored, with nothing thrown.
     */
    public static void showLoadingDialog(Activity context) {
        if (context instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) context).showLoadingDialog();
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

    public static void showLoadingDialog(Activity context, String message) {
        if (context instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) context).showLoadingDialog(message);
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

    public static void dissmissLoadingDialog(Activity context) {
        if (context instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) context).dismissLoadingDialog();
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

    /**
     * The dialog is built once as a non-cancelable spinner with a transparent window background.
     * Later calls change the text if it is showing, or show it again with the new text. A null or
     * empty message becomes the default loading string: showLoadingDialog("") shows the default
     * text.
     */
    public void showLoadingDialog(String message) {
        if (loading == null) {
            loading = new MibevelProgressDialog(this, message);
            loading.setCancelable(false);
            loading.setIndeterminate(true);
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if (loading.getWindow() != null)
                loading.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        if (loading.isShowing()) {
            loading.setText(TextUtils.isEmpty(message) ?
                    getString(R.string.default_loading_message) : message);
        } else {
            loading.show(
                    TextUtils.isEmpty(message) ? getString(R.string.default_loading_message) : message);
        }
    }

    protected void showLoadingDialog() {
        showLoadingDialog(getResources().getString(R.string.default_loading_message));
    }

    /**
     * Does nothing before the first show, and any exception thrown by cancel is swallowed.
     */
    public void dismissLoadingDialog() {
        if (loading != null) {
            try {
                loading.cancel();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancelled before super so neither the dialog nor the toast is left open once the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (loading != null) {
            loading.cancel();
        }
        if (toast != null) {
            toast.cancel();
        }
        super.onDestroy();
    }

    /**
     * Only this int overload sets up the toolbar. A store logo id of zero or less falls back to
     * R.drawable.logo.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ImageView toolbarLogo = getLogo();
            if (toolbarLogo != null) {

                int logoId = MibevelConfig.getInstance().getStoreLogoId();

                if (logoId <= 0) {
                    toolbarLogo.setImageResource(R.drawable.logo);
                } else {
                    toolbarLogo.setImageResource(logoId);
                }

                toolbarLogo.setVisibility(View.VISIBLE);
            }

            updateColor();
        }
    }

    /**
     * Listeners are tried in registration order. The first one that returns true consumes the
     * result, so later listeners and super never see it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        for (ActivityForResultListener listener : resultListener) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    private ImageView getLogo() {
        if (toolbar == null) return null;

        return toolbar.findViewById(R.id.toolbar_logo);
    }

    /**
     * mutate gives this drawable its own state, so the color filter does not spread to other
     * drawables from the same resource. SRC_IN keeps the icon's shape and paints it in the theme's
     * navigation bar item color.
     */
    @Nullable
    protected Drawable tintNavigationIcon(@Nullable Drawable navigationIcon) {
        if (navigationIcon == null) {
            return null;
        }

        Drawable wrapped = navigationIcon.mutate();
        wrapped.setColorFilter(getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                PorterDuff.Mode.SRC_IN);

        return wrapped;
    }

    /**
     * Same tint as the Drawable overload, starting from a resource id; returns null when the
     * resource cannot be loaded.
     */
    protected Drawable tintNavigationIcon(@DrawableRes int drawable) {
        Drawable navigationIcon = ContextCompat.getDrawable(this, drawable);

        if (navigationIcon == null) {
            return null;
        }

        Drawable wrapped = navigationIcon.mutate();
        wrapped.setColorFilter(getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                PorterDuff.Mode.SRC_IN);

        return wrapped;
    }

    /**
     * A null item is ignored. An item without an icon gets null back from the Drawable overload.
     */
    public void tintNavigationIcon(@Nullable MenuItem item) {
        if (item == null) {
            return;
        }
        item.setIcon(tintNavigationIcon(item.getIcon()));
    }

    /**
     * Hands the toolbar and the theme's navigation bar item color to ToolbarColorizeHelper; it is
     * rerun after the toolbar's content changes, as setDisplayHomeAsUpEnabled does.
     */
    protected void updateColor() {
        if (toolbar == null) return;

        ToolbarColorizeHelper.colorizeToolbar(toolbar,
                getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
    }

    protected void updateActionTextColor() {
        if (toolbar == null) return;

        // Posted so it runs after the toolbar has laid out, when its ActionMenuView holds the item
        // views. Only TextView children, the items shown as text, are recolored.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View view = toolbar.getChildAt(i);

                    if (view instanceof ActionMenuView) {
                        for (int j = 0; j < ((ActionMenuView) view).getChildCount(); j++) {
                            //Aqui estão os itens (com texto) do menu de ação

                            final View innerView = ((ActionMenuView) view).getChildAt(j);
                            if (innerView instanceof TextView) {
                                ((TextView) innerView).setTextColor(getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike updateActionTextColor, this runs at once and tints only ImageButtons that are direct
     * children of the toolbar.
     */
    public void updateToolbarBackButtonColor() {
        if (toolbar == null) return;

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);

            if (v instanceof ImageButton) {
                ((ImageButton) v).setColorFilter(
                        getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
            }
        }
    }


    /**
     * A non-empty title hides the logo; a null or empty title shows it, so the logo stands in for
     * a missing title.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        ImageView toolbarLogo = getLogo();

        if (toolbarLogo == null) return;

        if (title != null && !title.toString().isEmpty()) {
            toolbarLogo.setVisibility(View.GONE);
        } else {
            toolbarLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the logo first. Activity's setTitle(int) then passes the resolved text to the
     * CharSequence override, which decides the final visibility: an empty string resource shows
     * the logo again.
     */
    @Override
    public void setTitle(int titleId) {
        ImageView toolbarLogo = getLogo();
        if (toolbarLogo != null) {
            toolbarLogo.setVisibility(View.GONE);
        }

        super.setTitle(titleId);
    }

    /**
     * Recolors after the change so the newly added up arrow gets the theme color; does nothing
     * when there is no support action bar.
     */
    public void setDisplayHomeAsUpEnabled(boolean enable) {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enable);
            updateColor();
        }
    }

    /**
     * The home (up) button acts as back and is reported as handled; other items go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * A non-empty message always wins. Otherwise codes above -1000 pick a string: -2 gives no
     * connection, -6 gives not implemented, and any other code gives unexpected. Codes of -1000 or
     * below with no message show nothing; for example, code -1500 stays silent.
     */
    @Override
    public void showError(@NonNull MibevelError error) {

        if (!TextUtils.isEmpty(error.getMessage())) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (error.getCode() > -1000) {
            switch (error.getCode()) {
                case -2:
                    Toast.makeText(this, getString(R.string.error_message_no_connection),
                            Toast.LENGTH_SHORT).show();
                    break;
                case -6:
                    Toast.makeText(this, getString(R.string.error_message_not_implemented),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, getString(R.string.error_message_unexpected),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Cancelling first replaces a toast still on screen instead of stacking a second one.
     */
    @Override
    public void showToast(@NonNull MibevelError error) {
        if (toast == null) {
            toast = new MibevelToastNotification(MibevelBaseActivity.this);
        } else {
            toast.cancel();
        }

        toast.setMessage(error);
        toast.show();
    }

    @Override
    public void showToast(@NonNull List<? extends MibevelError> errors) {
        if (toast == null) {
            toast = new MibevelToastNotification(MibevelBaseActivity.this);
        } else {
            toast.cancel();
        }

        // Copied into a new list, so later changes to the caller's list do not reach the toast.
        final ArrayList<MibevelError> copy = new ArrayList<>(errors);
        toast.setMessages(copy);
        toast.show();
    }

    public static void showToast(Activity context, MibevelError error) {
        if (context instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) context).showToast(error);
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

    public static void showToast(Activity context, List<MibevelError> errors) {
        if (context instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) context).showToast(errors);
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }


    /**
     * Returns the same listener for chaining; it stays registered for the activity's lifetime.
     */
    protected ActivityForResultListener registerListener(ActivityForResultListener listener) {
        resultListener.add(listener);
        return listener;
    }

    /**
     * Same as registerListener, but first builds the listener from this activity and the request
     * code.
     */
    protected ActivityForResultListener createListener(int requestCode) {
        ActivityForResultListener listener = new ActivityForResultListener(this, requestCode);
        resultListener.add(listener);
        return listener;
    }

    /**
     * Falls back to the mocked theme when StoreTheme has none, so tint code reads colors without a
     * null check.
     */
    @NonNull
    protected MibevelTheme getMibevelTheme() {
        MibevelTheme theme = StoreTheme.getInstance().getMibevelTheme();

        if (theme == null) {
            theme = StoreTheme.getMockedTheme();
        }

        return theme;
    }

    protected Context getContext() {
        return this;
    }

    /**
     * Does nothing below Lollipop, where window transitions are not available.
     */
    protected void configureTransition() {
        // not compatible
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        final Transition enter = getWindow().getEnterTransition();
        final Transition exit = getWindow().getExitTransition();

        getWindow().setEnterTransition(configureTransition(enter));
        getWindow().setExitTransition(configureTransition(exit));
    }

    /**
     * Excludes the status and navigation bar backgrounds and the toolbar, so they stay in place
     * while the rest of the screen animates. A null transition is passed back as null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Transition configureTransition(@Nullable Transition transition) {
        if (transition == null) return null;

        transition.excludeTarget(android.R.id.navigationBarBackground, true);
        transition.excludeTarget(android.R.id.statusBarBackground,     true);
        transition.excludeTarget(R.id.toolbar, true);

        return transition;
    }
}
