/*
 * Lets the user confirm that an external sign-in belongs to an existing client, by entering a PIN
 * sent to that client's email. The client arrives as JSON in the launching intent and is parsed
 * once in onCreate; if it is missing or does not parse, the screen shows an error and closes
 * before any listener is set. Both the validate and resend actions read the email from that parsed
 * client and call ClientService with a loading dialog shown until the callback returns. On
 * successful validation the returned ClientData is sent back as JSON under the same key with
 * RESULT_OK, and the activity finishes.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

public class BindExternalUserActivity extends ToolbarActivityHelper {

    /**
     * Intent extra keys; KEY_CLIENT carries the client JSON both into this screen and back out in
     * the result intent.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_CLIENT = "client";

    /**
     * Values expected under KEY_TYPE; only these two select an icon and a title.
     */
    public static final int TYPE_GOOGLE = 0;
    public static final int TYPE_FACEBOOK = 1;

    /**
     * Parsed from the launching intent; only its email is read, by both the validate and the
     * resend requests.
     */
    private ClientData client;
    private MibevelEditText pin;

    public BindExternalUserActivity() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_external_user);
        setDisplayHomeAsUpEnabled(true);

        // Without a client there is no email to send or check a PIN against, so setup stops here
        // after closing the screen.
        if (getIntent() == null || !getIntent().hasExtra(KEY_CLIENT)) {
            Toast.makeText(BindExternalUserActivity.this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Gson can yield null here, for example when the extra holds a null string, so the result
        // is checked before use.
        client = new Gson().fromJson(getIntent().getStringExtra(KEY_CLIENT), ClientData.class);

        if (client == null) {
            Toast.makeText(BindExternalUserActivity.this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A missing type falls back to 0, which is TYPE_GOOGLE; any value other than 0 or 1
        // matches no case and leaves the layout's default icon and title.
        int type = getIntent().getIntExtra(KEY_TYPE, 0);

        switch (type) {
            case TYPE_GOOGLE:
                ((ImageView) findViewById(R.id.bind_external_user_type)).setImageResource(R.drawable.google_icon);
                setTitle(R.string.label_login_with_google_account);
                break;
            case TYPE_FACEBOOK:
                ((ImageView) findViewById(R.id.bind_external_user_type)).setImageResource(R.drawable.ic_facebook_bind);
                setTitle(R.string.title_activity_bind_external);
                break;
        }

        findViewById(R.id.bind_external_user_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSendPin();
            }
        });
        findViewById(R.id.bind_external_user_go).setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());

        findViewById(R.id.bind_external_user_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePin();
            }
        });

        pin = (MibevelEditText) findViewById(R.id.bind_external_user_code);

        // The keyboard's Done action runs the same validation as the button; returning false
        // leaves the editor's own handling of the action in place.
        pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePin();
                }

                return false;
            }
        });

        ImageView iconProfile = (ImageView) findViewById(R.id.bind_external_user_profile);

        // mutate() gives this drawable its own state, so the theme tint below does not spread to
        // other users of the same icon resource.
        Drawable icon = getResources().getDrawable(R.drawable.user_icon).mutate();

        icon.setColorFilter(
                StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor(),
                PorterDuff.Mode.SRC_IN);

        iconProfile.setImageDrawable(icon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, this.getString(R.string.screen_name_bind_external));
    }

    @Override
    protected void onPause() {
        ExternalApis.INSTANCE.dispose(this);
        super.onPause();
    }

    /**
     * An empty PIN only marks the field and sends nothing; otherwise the error is cleared and the
     * email plus PIN go to validateClient.
     */
    private void validatePin() {
        if (this.pin.getText().toString().isEmpty()) {
            this.pin.setError(getString(R.string.error_invalid_verification_code));
            return;
        }

        this.pin.setError(null);
        showLoadingDialog();

        LoginBody body = new LoginBody();
        body.setEmail(this.client.getEmail());
        body.setPin(this.pin.getText().toString());

        ClientService.getInstance(this).validateClient(body, new ClientCallback.ClientReturn() {

            @Override
            public void returnSuccess(@NotNull ClientData data) {
                Methods.hideKeyboard(BindExternalUserActivity.this, pin);
                dismissLoadingDialog();
                Intent intent = new Intent();
                intent.putExtra(KEY_CLIENT, new Gson().toJson(data));
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                // A negative error code is turned into text by MibevelErrorMessage; otherwise only
                // HTTP 400 shows anything, using the server message in a dialog or a generic toast
                // when that message is empty. Other errors just dismiss the loading dialog.
                if (error.getCode() < 0) {
                    Toast.makeText(BindExternalUserActivity.this, MibevelErrorMessage.getMessage(BindExternalUserActivity.this, error), Toast.LENGTH_LONG).show();
                    return;
                }
                if (error.getHttpCode() == 400) {
                    if (TextUtils.isEmpty(error.getMessage())) {
                        Toast.makeText(BindExternalUserActivity.this, R.string.message_generic_error_try_again, Toast.LENGTH_LONG).show();
                    } else {
                        final MibevelDialog dialog = new MibevelDialog(BindExternalUserActivity.this, MibevelDialog.Type.ERROR);
                        dialog.setTitle(R.string.login_fail_title);
                        dialog.setDescription(error.getMessage());
                        dialog.setOkText(R.string.login_fail_positive_button);
                        dialog.show();
                    }
                }
            }
        });
    }


    /**
     * Sends only the client's email to request a new PIN; a successful reply shows the server's
     * message, and an empty one is replaced by the generic unexpected-error text.
     */
    private void reSendPin() {
        showLoadingDialog();

        LoginBody body = new LoginBody();
        body.setEmail(this.client.getEmail());

        ClientService.getInstance(this).sendPin(body, new ClientCallback.StringReturn() {

            @Override
            public void returnSuccess(@NotNull String message) {
                dismissLoadingDialog();
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(BindExternalUserActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BindExternalUserActivity.this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(BindExternalUserActivity.this, MibevelErrorMessage.getMessage(BindExternalUserActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }

}
