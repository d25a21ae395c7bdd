/*
 * Presents the store's sign-in screen and carries each login route it offers (email and password,
 * PIN, Google and Facebook) to one end: attaching the signed-in client to the cart. Each route
 * yields a ClientData, either straight from ClientService or from a child activity read back in
 * onActivityResult, and passes it to setClient. setClient stores the token, fetches a cart when
 * none is held, and asks CartService to add the client to it. addClientReturn then saves cart and
 * client, records the device, sends the analytics event chosen by the type field and finishes with
 * RESULT_OK. Its failure path runs through removeClientReturn, which may open the blocked-client
 * screen; store configuration flags decide which buttons appear.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.client.presentation.password.ClientResetPasswordActivity;
import br.com.mibevel.base.push.OneSignal;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelAccountManager;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.cart.manager.CartClientManager;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.client.presentation.block.BlockedClientActivity;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.FacebookGraphUser;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.RegisterClientBody;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.base.DeviceUtil;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;
import br.com.mibevel.utils.ui.widget.MibevelButton;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class LoginActivity extends NavigationMenuActivity {
    /**
     * Intent extra; when true, createView makes the username field focusable and focusable in
     * touch mode.
     */
    public static final String HAS_EXTERNAL_REGISTER = "HAS_EXTERNAL_REGISTER";
    /**
     * Intent extra; when true, the superclass's toolbar and drawer are left untouched and menu
     * items go to the superclass.
     */
    public static final String REQUEST_ACTIVATE_MENU = "hasMenu";
    /**
     * Request code for ConfirmClientActivity; its OK result must carry the client JSON under
     * KEY_RESPONSE_CLIENT, like the other client-returning codes.
     */
    public static final int RESPONSE_CONFIRM_CLIENT = 93;
    /**
     * Extra key for a Gson JSON ClientData, read in onActivityResult for every client-returning
     * request code.
     */
    public static final String KEY_RESPONSE_CLIENT = "client";
    /**
     * Read in this class only when logging a missing cart after the blocked-client screen.
     */
    public static final String KEY_RESPONSE_CART = "cart";
    private final static String LOG_TAG = "LoginActivity";
    /**
     * Label sent with the recover-password analytics event.
     */
    private static final String FORGET_PASSWORD = "forget";
    private static final String CHANGE_PASSWORD = "change";
    /**
     * Request codes 90, 91, 92, 93 and 95 are handled alike in onActivityResult (client JSON
     * expected), 94 as the blocked-client answer and 79 as the Google sign-in result.
     */
    private static final int RESPONSE_EXTERNAL_BIND = 90;
    private static final int RESPONSE_RECOVERY_PASSWORD = 91;
    private static final int RESPONSE_REGISTER_CLIENT = 92;
    private static final int RESPONSE_ACCESS_DENIED = 94;
    private static final int RESPONSE_PIN_LOGIN = 95;
    private static final int RESPONSE_LOGIN_FROM_GOOGLE = 79;
    /**
     * Field list for the Graph API /me request, including a 320 by 320 profile picture.
     */
    private static final String requestFieldsFB = "id,first_name,middle_name,last_name,email,gender,birthday,picture.width(320).height(320)";
    private boolean hasMenu = false;
    /**
     * Built lazily on the first Google button tap and reused afterwards.
     */
    private GoogleApiClient gApi;
    protected View contentView;
    private CartManager cartManager;
    private CallbackManager callbackManager;
    /**
     * Client held between setClient and the asynchronous cart callbacks; onCartReturnSuccess and
     * the 4xx branch of removeClientReturn read it, and performExternalLogin resets it to null.
     */
    private ClientData userToLogin = null;
    /**
     * True while the password is shown as plain text; toggled only by showPassword().
     */
    private boolean showPassword;
    private MibevelEditText username;
    private MibevelEditText password;
    private ImageButton btnShowPassword;
    private ProfileTracker profileTracker;
    /**
     * Store config map read with the keys ButtonLabel, HelpText and ExternalURL; null when the
     * config is absent or not a Map.
     */
    private Map<String, String> externalRegisterLogin = null;
    private FacebookGraphUser fbgu;
    /**
     * 0 after Google, 1 after Facebook; forwarded as the "type" extra to BindExternalUserActivity.
     */
    private int loginSocialType;
    /**
     * Chooses which success event onCartReturnSuccess sends; each login button sets it before
     * starting its flow.
     */
    private LoginType type = LoginType.EMAIL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When login is disabled by resource, the activity closes before inflating anything, and
        // the return keeps the rest of setup from running.
        if (getResources().getBoolean(R.bool.MIBEVEL_DISABLE_LOGIN)) {
            finish();
            return;
        }

        // The Facebook SDK is set up here only when nothing has initialised it and the store has a
        // Facebook app id; the tracker created here is stopped in onDestroy.
        if (!FacebookSdk.isInitialized() && !TextUtils.isEmpty(StoreConfig.getKey(ConfigurationEnum.facebookId))) {
            FacebookSdk.setApplicationId(StoreConfig.getKey(ConfigurationEnum.facebookId));
            FacebookSdk.sdkInitialize(this);
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                }
            };
        }

        // The login layout is inflated into the superclass's activity_container and added at index
        // 0, ahead of that frame's existing children.
        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_container);
        contentView = inflater.inflate(R.layout.activity_login, frameLayout, false);
        frameLayout.addView(contentView, 0);

        // callbackManager must exist before createView, which registers the Facebook callback
        // against it.
        this.cartManager = new CartManager(this);
        this.callbackManager = CallbackManager.Factory.create();

        if (getIntent() != null && getIntent().getExtras() != null) {
            hasMenu = getIntent().getBooleanExtra(REQUEST_ACTIVATE_MENU, false);
        }

        // createToolbar reads hasMenu, so the intent extra has to be parsed first.
        createToolbar();
        createView();

        ExternalApis.INSTANCE.sendOpenLoginScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen as soon as a client is already logged in, for example after
        // LoginExternalActivity, which is started without a result.
        if (ClientUtils.isLogged()) {
            finish();
            return;
        }

        // Clears any Facebook session so that a Facebook tap starts a new login.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }

        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_login));
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard using the toolbar as the anchor view before the activity pauses.
        KeyboardHelper.hide(this, toolbar);
        super.onPause();
        // Releases what initialize(this) set up in onResume, keeping the two calls paired.
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first handed to Facebook's callback manager; this is how the
        // FacebookCallback registered in createView gets the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // All five of these codes return a client as JSON; a missing intent or extra shows a
        // generic error toast and stops.
        if (resultCode == Activity.RESULT_OK && (requestCode == RESPONSE_CONFIRM_CLIENT || requestCode == RESPONSE_RECOVERY_PASSWORD || requestCode == RESPONSE_REGISTER_CLIENT || requestCode == RESPONSE_PIN_LOGIN || requestCode == RESPONSE_EXTERNAL_BIND)) {
            if (data == null || !data.hasExtra(KEY_RESPONSE_CLIENT)) {
                Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                Log.wtf(LOG_TAG, "ActivityResult sem Intent. Code #" + requestCode);
                return;
            }

            // Gson yields null for a null or empty extra, which the next check catches.
            ClientData clientData = new Gson().fromJson(data.getStringExtra(KEY_RESPONSE_CLIENT), ClientData.class);
            if (clientData == null) {
                Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();

                Log.e(LOG_TAG, "ActivityResult com Intent incorreta");
                Log.i(LOG_TAG, data.getStringExtra(KEY_RESPONSE_CLIENT));
                return;
            }

            // false keeps the app on this screen instead of redirecting home after the client is
            // added.
            setClient(clientData, false);
        } else if (requestCode == RESPONSE_ACCESS_DENIED) {
            // RESULT_OK from the blocked-client screen feeds the repository's current cart into
            // addClientReturn as if addClient had succeeded; any other result removes the client
            // from the cart and lets removeClientReturn clear the token.
            if (resultCode == Activity.RESULT_OK) {
                Cart cart = CartRepository.Companion.getInstance().getCart();
                if (cart == null) {
                    Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();

                    Log.e(LOG_TAG, "ActivityResult com Intent incorreta");
                    Log.i(LOG_TAG, data.getStringExtra(KEY_RESPONSE_CART));
                    return;
                }

                this.addClientReturn.returnSuccess(cart);
            } else {
                showLoadingDialog();
                CartService.getInstance(this).removeClient(cartManager.getCart(), this.removeClientReturn);
            }
        } else if (requestCode == RESPONSE_LOGIN_FROM_GOOGLE) {
            // The sign-in result is parsed here and handed to registerGoogle, which itself returns
            // early on cancellation.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            registerGoogle(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // profileTracker exists only when onCreate initialised the Facebook SDK.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    protected void createToolbar() {
        // Without the menu, the screen shows its own title, disables the drawer and shows an up
        // arrow.
        if (hasMenu) return;

        setTitle(getResources().getString(R.string.title_activity_login));
        setNavigationDrawerEnabled(false);
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen only when the menu is off; every other item, and every
        // item with the menu on, goes to the superclass.
        if (hasMenu) {
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        finish();
        return true;
    }

    @Override
    public boolean isOpenByThatRedirect(@NotNull Redirect redirect) {
        return redirect.getType() == 10;
    }

    private void createView() {
        // The config is read as a raw object and cast; a value that is not a Map throws and is
        // caught, leaving null, which makes account creation use the native register module.
        try {
            externalRegisterLogin = (Map<String, String>) StoreConfig.getObjectAny(ConfigurationEnum.externalRegisterLogin);
        } catch (Exception e) {
            externalRegisterLogin = null;
        }

        // Pin login
        MibevelButton pinLoginButton = (MibevelButton) findViewById(R.id.pin_login_button);
        // When the flag is off, the PIN button keeps the visibility set in the layout.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasPinLogin)) {
            pinLoginButton.setVisibility(View.VISIBLE);
            pinLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExternalApis.INSTANCE.sendLoginWithPIN();
                    type = LoginType.PIN;
                    startLoginPin();
                }
            });
        }

        // Login Google
        Button googleLoginButton = (Button) findViewById(R.id.google_login_button);
        if (StoreConfig.getBoolean(ConfigurationEnum.hasGoogleLoginForAndroidOnly)) {
            // The squared UI format swaps in a flat Google icon.
            if (StoreTheme.getInstance().getUIFormat() == UIFormat.SQUARED) {
                googleLoginButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_google_flat), null, null, null);
            }
            googleLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The client is built once with enableAutoManage, which ties its connection to
                    // this activity's lifecycle.
                    if (gApi == null) {

                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestProfile().requestEmail().build();

                        gApi = new GoogleApiClient.Builder(LoginActivity.this).enableAutoManage(LoginActivity.this , null).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
                    }

                    // Set before the sign-in intent starts so onCartReturnSuccess reports a Google
                    // login.
                    type = LoginType.GOOGLE;

                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(gApi);
                    startActivityForResult(signInIntent, RESPONSE_LOGIN_FROM_GOOGLE);
                }
            });
        } else {
            googleLoginButton.setVisibility(View.GONE);
        }

        // Login Facebook
        Button fbLoginButton = (Button) findViewById(R.id.fb_login_button);
        // Facebook login needs both the flag and the same app id that onCreate used to initialise
        // the SDK.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasFacebookLoginForAndroidOnly) && !TextUtils.isEmpty(StoreConfig.getKey(ConfigurationEnum.facebookId))) {
            fbLoginButton.setVisibility(View.VISIBLE);
            fbLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExternalApis.INSTANCE.sendLoginWithFacebook();
                    type = LoginType.FACEBOOK;
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Collections.singletonList("public_profile, email"));
                }
            });

            fbLoginButton.setTextLocale(new Locale("pt", "BR"));
            // The result arrives through callbackManager, fed from onActivityResult; cancelling
            // does nothing and errors show a toast.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    registerFacebook(loginResult);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d(LOG_TAG, "FBException: " + exception.getMessage());
                    Toast.makeText(getApplicationContext(), R.string.error_facebook_connection, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            fbLoginButton.setVisibility(View.GONE);
        }

        // Hide the social login container when no social login is enabled
        if (!StoreConfig.getBoolean(ConfigurationEnum.hasFacebookLoginForAndroidOnly) && !StoreConfig.getBoolean(ConfigurationEnum.hasPinLogin) && !StoreConfig.getBoolean(ConfigurationEnum.hasGoogleLoginForAndroidOnly)) {
            findViewById(R.id.facebook_login_container).setVisibility(View.GONE);
        }

        // Create user account
        final MibevelButton createAccount = findViewById(R.id.create_account);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCreateAccount();
            }
        });

        LinearLayout layoutRemeberParam = findViewById(R.id.layout_info_param);
        TextView txtInfoParam = findViewById(R.id.txt_info_param);
        // With external register config, ButtonLabel relabels the create-account button and
        // HelpText fills a hint row; without config both keep their layout defaults.
        if (externalRegisterLogin != null) {
            if (!TextUtils.isEmpty(externalRegisterLogin.get("ButtonLabel"))) {
                createAccount.setText(externalRegisterLogin.get("ButtonLabel"));
            }
            if (!TextUtils.isEmpty(externalRegisterLogin.get("HelpText"))) {
                layoutRemeberParam.setVisibility(View.VISIBLE);
                txtInfoParam.setText(externalRegisterLogin.get("HelpText"));
            } else {
                layoutRemeberParam.setVisibility(View.GONE);
            }
        }

        // Forgot password
        if (!StoreConfig.getBoolean(ConfigurationEnum.hasForgetPassword)) {
            findViewById(R.id.container_forget_password).setVisibility(View.GONE);
        }

        //Esqueci a senha
        TextView forgotPasswordText = (TextView) findViewById(R.id.forgot_password);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExternalApis.INSTANCE.sendRecoverPassword(FORGET_PASSWORD);
                startForgetPassword(false);
            }
        });

        //Redefinir senha
        if (StoreConfig.getBoolean(ConfigurationEnum.redefineMessageChangePassword)) {
            findViewById(R.id.layout_remember_change_password).setVisibility(View.VISIBLE);
            TextView redefinePasswordText = (TextView) findViewById(R.id.text_redefine_password);
            redefinePasswordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startForgetPassword(true);
                }
            });
        }

        // MibevelEditText
        username = (MibevelEditText) findViewById(R.id.username);
        password = (MibevelEditText) findViewById(R.id.password);

        // Makes the username field focusable when the caller passes HAS_EXTERNAL_REGISTER.
        if (getIntent().getBooleanExtra(HAS_EXTERNAL_REGISTER, false)) {
            username.setFocusable(true);
            username.setFocusableInTouchMode(true);
        }

        //OnClick Button
        final MibevelButton loginUserPassword = (MibevelButton) findViewById(R.id.user_pass_login);
        loginUserPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = LoginType.EMAIL;

                if (!TextUtils.isEmpty(username.getText()) && Patterns.EMAIL_ADDRESS.matcher(username.getText()).matches()) {

                    username.setError(null);

                    if (TextUtils.isEmpty(password.getText())) {
                        password.setError(getString(R.string.error_password_not_informed));
                    } else {
                        password.setError(null);
                        doNormalLogin();
                    }

                } else {
                    username.setError(getString(R.string.error_invalid_email_format));
                }

            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 6 is EditorInfo.IME_ACTION_DONE, so the keyboard's Done key triggers the login
                // button; returning false lets default handling continue.
                if (i == 6) {
                    loginUserPassword.performClick();
                }

                return false;
            }
        });

        // A resource flag switches the login button to a different colour style.
        if (getResources().getBoolean(R.bool.MIBEVEL_USE_BUY_COLOR_IN_LOGIN_BUTTON)) {
            loginUserPassword.setColor(3);
        }

        // Show password
        btnShowPassword = findViewById(R.id.show_password);
        btnShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPassword();
            }
        });
    }

    private void registerFacebook(LoginResult loginResult) {
        // Marks the flow as Facebook for the bind screen, then runs an asynchronous Graph /me
        // request with the field list above.
        showLoadingDialog(getResources().getString(R.string.message_retrieving_data));
        loginSocialType = 1;
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Gson gson = new Gson();
                // The raw response body is parsed with Gson into FacebookGraphUser instead of
                // using the JSONObject argument.
                fbgu = gson.fromJson(response.getRawResponse(), FacebookGraphUser.class);

                // Without an email the account cannot be matched or created, so the flow stops
                // with a toast.
                if (fbgu == null || TextUtils.isEmpty(fbgu.getEmail())) {
                    // Erro não conseguiu pegar o email, não podemos cadastrar por email nulo!
                    dismissLoadingDialog();
                    Toast.makeText(LoginActivity.this, R.string.facebook_email_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // The picture URL is saved in shared preferences under a key derived from the
                // user's email, so it can be looked up later by that email.
                String urlPicture = fbgu.getFacebookPicture().getFacebookData().getUrl();
                if (!TextUtils.isEmpty(urlPicture)) {
                    MibevelConfig.getInstance().getSharedPreferences(getApplicationContext()).edit().putString(Methods.returnKeyProfilePicture(fbgu.getEmail()), urlPicture).apply();
                }

                bindExternalUser(fbgu);
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", requestFieldsFB);
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void registerGoogle(GoogleSignInResult result) {
        // A cancelled status, or the SIGN_IN_CANCELLED code, ends the flow with no message.
        if (result.getStatus().isCanceled()) {
            return;
        }

        if (result.getStatus().getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            if (result.isSuccess()) {
                loginSocialType = 0;
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct == null) {
                    Toast.makeText(LoginActivity.this, R.string.login_google_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                showLoadingDialog(getString(R.string.message_retrieving_data));
                // The Google account data is already in acct, so signing out here does not affect
                // this login.
                if (gApi != null) {
                    Auth.GoogleSignInApi.signOut(gApi);
                }

                if (acct.getPhotoUrl() != null) {
                    MibevelConfig.getInstance().getSharedPreferences(this).edit().putString(Methods.returnKeyProfilePicture(acct.getEmail()), acct.getPhotoUrl().toString()).apply();
                }

                // The body carries only the Google profile fields and id; unlike the Facebook
                // path, no existing client token is attached.
                RegisterClientBody registerClientBody = new RegisterClientBody();
                registerClientBody.setEmail(acct.getEmail());
                registerClientBody.setFirstName(acct.getGivenName());
                registerClientBody.setLastName(acct.getFamilyName());
                registerClientBody.setGoogleId(acct.getId());

                performExternalLogin(registerClientBody);

            } else {
                // Mostrar erro para o usuário.
                Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void bindExternalUser(FacebookGraphUser socialUserObject) {
        ClientData clientData = ClientUtils.get();

        RegisterClientBody body = new RegisterClientBody();

        // With a stored client token, the Facebook id is linked to that account by email and
        // token; otherwise a new-account body is built from the Graph fields.
        if (clientData != null && !TextUtils.isEmpty(clientData.getToken())) {
            // Client already logged in
            body.setEmail(clientData.getEmail());
            body.setFacebookId(socialUserObject.getId());
            body.setToken(clientData.getToken());
        } else {
            // User not logged in
            if (TextUtils.isEmpty(socialUserObject.getEmail())) {
                return;
            }

            body.setEmail(socialUserObject.getEmail());
            body.setFirstName(socialUserObject.getFirstName());
            body.setLastName(socialUserObject.getLastName());
            body.setBirthDate(socialUserObject.getBirthday());
            body.setGender(socialUserObject.getGender());
            body.setFacebookId(socialUserObject.getId());
        }

        performExternalLogin(body);
    }

    private void performExternalLogin(RegisterClientBody body) {
        // Cleared so that a client from an earlier attempt cannot be used by the cart callbacks.
        userToLogin = null;
        ClientService.getInstance(this).performExternalLogin(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData clientData) {
                LoginManager.getInstance().logOut();
                // Validated clients go straight to setClient; others go to
                // BindExternalUserActivity, whose result returns through RESPONSE_EXTERNAL_BIND.
                if (clientData.isValidated()) {
                    setClient(clientData, false);
                } else {
                    startTinder(clientData);
                }
            }

            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                dismissLoadingDialog();
                showError(mibevelError);
            }
        });
    }

    protected void setClient(final ClientData clientData, boolean showCart) {
        showLoadingDialog();
        userToLogin = clientData;
        // The token is set on the service config before any cart call, so those calls run as this
        // client.
        MibevelServiceConfig.setClientToken(clientData.getToken());

        // With no cart held, the cart is fetched and setClient re-enters with the same client; the
        // retry only moves past this branch once cartManager.getCart() is non-null.
        if (this.cartManager.getCart() == null) {
            br.com.mibevel.cart.manager.CartManager.INSTANCE.forceGetCart(new ServiceObserver<Cart>(Cart.class) {
                @Override
                public void onSuccess(Cart cart) {
                    ExternalApis.INSTANCE.sendAddAddress(cart.getShipping().getAvailableAddresses());
                    setClient(clientData, false);
                }

                @Override
                public void onError(@NotNull MibevelError mibevelError) {
                    dismissLoadingDialog();
                    showError(mibevelError);
                }
            });

            return;
        }

        AddClient addClient = new AddClient();
        addClient.setCartId(cartManager.getCartId());
        addClient.setToken(clientData.getToken());

        // Client validation is skipped during addClient, and both branches of addClientReturn set
        // it back to false.
        CartClientManager.Companion.getInstance().setSkipClientValidation(true);
        CartService.getInstance(this).addClient(addClient, addClientReturn);

        // Calls inside this class always pass false, so this redirect runs only when a caller asks
        // for it.
        if (showCart) {
            RedirectController.redirect(LoginActivity.this, ModuleName.HOME);
        }
    }

    private void showPassword() {
        // Changing the transformation method resets the cursor, so the selection end is saved and
        // restored afterwards.
        int position = password.getSelectionEnd();
        if (showPassword) {
            showPassword = false;
            btnShowPassword.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mostrar_senha_on, null));
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showPassword = true;
            btnShowPassword.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mostrar_senha_off, null));
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

        password.setSelection(position);
    }

    private void doNormalLogin() {
        LoginBody loginBody = new LoginBody();
        loginBody.setEmail(username.getText().toString());
        loginBody.setPassword(password.getText().toString());

        // The typed email is recorded globally and in the account manager before the request,
        // whatever its outcome.
        MibevelConfig.clientEmail = username.getText().toString();

        new MibevelAccountManager(this).addEmail(username.getText().toString());
        showLoadingDialog();
        KeyboardHelper.hide(this, toolbar);

        ClientService.getInstance(this).userLogin(loginBody, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData clientData) {
                // Only this email path sets the push external user id; unvalidated clients go to
                // ConfirmClientActivity and come back through RESPONSE_CONFIRM_CLIENT.
                if (clientData.isValidated()) {
                    OneSignal.setExternalUserId(clientData);
                    setClient(clientData, false);
                } else {
                    startConfirmClientActivity(clientData);
                }
            }

            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                dismissLoadingDialog();
                // The error is turned into a readable message and shown in the login-failure
                // dialog instead of a toast.
                showDialogError(MibevelErrorMessage.getMessage(LoginActivity.this, mibevelError));
            }
        });
    }

    private void startLoginPin() {
        Intent intent = new Intent(this, LoginPinActivity.class);
        // LoginPinActivity returns the client JSON under RESPONSE_PIN_LOGIN.
        startActivityForResult(intent, RESPONSE_PIN_LOGIN);
    }

    private void startCreateAccount() {
        // External config with a valid ExternalURL opens LoginExternalActivity without a result
        // (onResume closes this screen if that logs in), an invalid URL only shows a toast, and no
        // config opens the register module with RESPONSE_REGISTER_CLIENT.
        if (externalRegisterLogin != null) {
            if (externalRegisterLogin.get("ExternalURL") != null && URLUtil.isValidUrl(externalRegisterLogin.get("ExternalURL"))) {
                startActivity(new Intent(this, LoginExternalActivity.class));
            } else {
                Toast.makeText(this, getContext().getString(R.string.activity_login_activity_error_external_url), Toast.LENGTH_LONG).show();
            }
        } else {
            RedirectController.redirect(this, ModuleName.REGISTER_CLIENT, RESPONSE_REGISTER_CLIENT, null);
        }
    }

    private void startForgetPassword(Boolean changePassword) {

        // The resource flag picks ClientResetPasswordActivity, started without a result, or
        // RecoveryPasswordActivity, whose result comes back under RESPONSE_RECOVERY_PASSWORD; in
        // both cases changePassword adds the reset flag.
        if (getResources().getBoolean(R.bool.MIBEVEL_ENABLE_RESET_PASSWORD)) {
            Intent intent = new Intent(this, ClientResetPasswordActivity.class);

            if (changePassword) {
                intent.putExtra("RESETPASS", true);
            }

            startActivity(intent);
        } else {

            Intent intent = new Intent(this, RecoveryPasswordActivity.class);
            if (changePassword) {
                intent.putExtra(RecoveryPasswordActivity.RESETPASS, true);
            }

            startActivityForResult(intent, RESPONSE_RECOVERY_PASSWORD);
        }
    }

    private void startConfirmClientActivity(ClientData clientData) {
        Intent intent = new Intent(getApplicationContext(), ConfirmClientActivity.class);
        intent.putExtra("SP_CONFIRM_FROM_LOGIN", true);
        intent.putExtra("clientData", new Gson().toJson(clientData));

        // The loading dialog is dismissed here because the login continues in the launched screen.
        dismissLoadingDialog();
        startActivityForResult(intent, RESPONSE_CONFIRM_CLIENT);
    }

    private void startTinder(ClientData client) {
        Intent activity = new Intent(this, BindExternalUserActivity.class);
        // loginSocialType tells the bind screen whether the client came from Google (0) or
        // Facebook (1).
        activity.putExtra("type", loginSocialType);
        activity.putExtra("client", new Gson().toJson(client));

        dismissLoadingDialog();
        startActivityForResult(activity, RESPONSE_EXTERNAL_BIND);
    }

    private void startUnlockUser(ClientData client) {
        Intent activity = new Intent(this, BlockedClientActivity.class);
        activity.putExtra("client", new Gson().toJson(client));

        // No dialog dismissal here: removeClientReturn has already dismissed it before calling
        // this.
        startActivityForResult(activity, RESPONSE_ACCESS_DENIED);
    }

    private void showDialogError(String message) {
        MibevelDialog mibevelDialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
        mibevelDialog.setTitle(R.string.login_fail_title);
        mibevelDialog.setDescription(message);
        mibevelDialog.setOkText(R.string.login_fail_positive_button);
        mibevelDialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Handles the result of adding the client to the cart; onActivityResult also calls
     * returnSuccess directly after the client is unblocked.
     */
    final CartCallback.CartReturn addClientReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NotNull Cart cart) {
            onCartReturnSuccess(cart);
            CartClientManager.Companion.getInstance().setSkipClientValidation(false);
            ExternalApis.INSTANCE.sendAddAddress(cart.getShipping().getAvailableAddresses());
        }

        @Override
        public void returnError(@NotNull MibevelError mibevelError) {
            CartClientManager.Companion.getInstance().setSkipClientValidation(false);
            // A failed add is handled like a failed removal, so the error tiers in
            // removeClientReturn apply.
            removeClientReturn.returnError(mibevelError);
        }
    };

    /**
     * Success clears the client token and saves the returned cart, leaving the session anonymous.
     */
    final CartCallback.CartReturn removeClientReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(@NotNull Cart cart) {
            MibevelServiceConfig.setClientToken(null);
            cartManager.saveCart(cart);
            dismissLoadingDialog();
        }

        @Override
        public void returnError(@NotNull MibevelError mibevelError) {
            dismissLoadingDialog();
            // Errors are checked in order: a negative code shows the error, an HTTP 4xx (say 403)
            // opens the blocked-client screen for userToLogin, and any other error (say a 500)
            // with a message shows a toast; an error with neither shows nothing.
            if (mibevelError.getCode() < 0) {
                showError(mibevelError);
            } else if (mibevelError.getHttpCode() >= 400 && mibevelError.getHttpCode() < 500) {
                startUnlockUser(userToLogin);
            } else if (!TextUtils.isEmpty(mibevelError.getMessage())) {
                showToast(mibevelError);
            }
        }
    };

    protected void onCartReturnSuccess(Cart cart) {
        // Both card slots in the CardController singleton are cleared before the new client's cart
        // is stored.
        CardController.getInstance().setCreditCard1(null);
        CardController.getInstance().setCreditCard2(null);

        cartManager.saveCart(cart);

        // Saves the client and registers the device; userToLogin must have been set by setClient
        // before this runs.
        ClientUtils.save(userToLogin);
        DeviceUtil.addDevice(this, userToLogin);

        // EMAIL and any other value fall to the default branch and send the email success event.
        switch (type) {
            case PIN: {
                ExternalApis.INSTANCE.sendLoginWithPinSuccess(userToLogin.getEmail());
                break;
            }
            case FACEBOOK: {
                ExternalApis.INSTANCE.sendLoginWithFacebookSuccess(userToLogin.getEmail());
                break;
            }
            case GOOGLE: {
                ExternalApis.INSTANCE.sendLoginWithGoogleSuccess(userToLogin.getEmail());
                break;
            }
            default:
                ExternalApis.INSTANCE.sendLoginWithEmailSuccess(userToLogin.getEmail());
        }

        if (cart.getClient() != null) {
            ExternalApis.INSTANCE.sendAddClient(cart.getClient());
        }

        dismissLoadingDialog();

        // The welcome toast uses the first name and falls back to the email only when the first
        // name is null, not when it is empty.
        if (userToLogin.getFirstName() == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_welcome, userToLogin.getEmail()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_welcome, userToLogin.getFirstName()), Toast.LENGTH_LONG).show();
        }

        // RESULT_OK tells the caller the login finished before the screen closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Login route chosen by the last button pressed; it only affects which success event is sent.
     */
    private enum LoginType {EMAIL, PIN, FACEBOOK, GOOGLE}

}
