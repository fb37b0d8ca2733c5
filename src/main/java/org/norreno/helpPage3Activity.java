/*
 * Last help page, offering login by password, by Facebook or by Google. The Facebook callback and
 * the Google sign-in result both send the account details to the backend through Api tasks whose
 * delegate is loginDelegate, this activity. processFinish then stores the returned token in
 * SharedPreferences and opens UserPanelActivity with it. The loader is shown while a backend
 * request is pending and hidden when the request fails or is refused. onActivityResult handles the
 * Google result itself and then forwards every result to the Facebook CallbackManager, so both
 * flows can finish.
 */
package org.norreno;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import org.asdtm.goodweather.R;
import org.json.JSONException;
import org.json.JSONObject;

public class helpPage3Activity extends AppCompatActivity implements AsyncResponse,
        GoogleApiClient.OnConnectionFailedListener{
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RelativeLayout loader;
    /**
     * Set to this in onCreate before any login callback can run; both login tasks report to it.
     */
    public AsyncResponse loginDelegate = null;
    //GOOGLE
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from other
     * results.
     */
    int RC_SIGN_IN = 123;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, which inflates the Facebook LoginButton looked up below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_help_page3);
        sharedPreferences = getSharedPreferences(getString(R.string.token), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        callbackManager = CallbackManager.Factory.create();
        ImageView background = findViewById(R.id.background);
        background.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                helpPage3Activity.this.finish();
            }

            // Left empty because there is no page after this one.
            @Override
            public void onSwipeLeft() {
            }
        });
        Button PasswordLogin = findViewById(R.id.password_login_button2);
        PasswordLogin.setOnClickListener(v -> {
            Intent login = new Intent();
            login.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(login);
            // Finishing keeps this help page from staying under the login screen.
            finish();
        });
        loginButton = findViewById(R.id.login_button2);
        // The Facebook login asks for the "email" permission.
        loginButton.setReadPermissions("email");
        loginDelegate = this;
        loader = findViewById(R.id.loader2);
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loader.setVisibility(View.VISIBLE);
                Log.v("norreNo","retornou sucesso");
                Api.doFacebookLogin loginFB = new Api.doFacebookLogin();
                loginFB.delegate = loginDelegate;
                // Sends the Facebook access token string and then the Facebook user id.
                loginFB.execute(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                Log.v("norreNo","retornou cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.v("norreNo",exception.toString());
            }
        });
        configureSignIn();
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build());
        SignInButton signInButton = this.findViewById(R.id.sign_in_button2);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        this.findViewById(R.id.sign_in_button2).setOnClickListener(v -> signIn());
    }
    private void configureSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void signIn() {
        // The sign-in intent comes from the auto-managed client, and its result returns to
        // onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // Signed in successfully, log in to the backend with the Google account.
                final GoogleSignInAccount acct = result.getSignInAccount();
                final String id = acct.getId();
                final String name = acct.getDisplayName();
                final String email = acct.getEmail();
                // an account may have no photo: null is sent, as on the entry screen
                final String avatar = (acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null);

                loader.setVisibility(View.VISIBLE);
                Api.doGoogleLogin loginGoogle = new Api.doGoogleLogin();
                loginGoogle.delegate = loginDelegate;
                // Argument order is email, id, display name, avatar; the reply arrives in
                // processFinish like the Facebook one.
                loginGoogle.execute(email,id,name,avatar);

            }
            else {
                // Sign-in failed.
                Log.e("norreNo","Login Unsuccessful.");
                Log.e("norreNo",result.getStatus().toString());
                Toast.makeText(this, "Login Unsuccessful", Toast.LENGTH_SHORT).show();

            }
        }
        // Forwarded for every request code, so that the Facebook LoginButton callbacks registered
        // above can fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the token on as the "token" extra and finishes this page so that it is not left under
     * the panel.
     */
    public void loadUserPanel(String token) {
        Intent UserPanel = new Intent();
        UserPanel.setClass(getApplicationContext(), UserPanelActivity.class);
        UserPanel.putExtra("token", token);
        startActivity(UserPanel);
        this.finish();
    }

    @Override
    public void processFinish(JSONObject output, int status_code) {
        try {
            if(output!=null) {
                // Expects a reply shaped like {"success": true, "data": {"token": "..."}}; a false
                // success just hides the loader.
                if (output.getBoolean("success")) {
                    JSONObject data = (JSONObject) output.get("data");
                    String token = data.getString("token");
                    Log.e("norreNo", "Login Successful.");
                    // Stored under the same key as the preferences file name, the key that
                    // helpPage2Activity and UserSettingsActivity use.
                    editor.putString(getString(R.string.token), token);
                    editor.apply();
                    loadUserPanel(token);
                } else {
                    loader.setVisibility(View.GONE);
                }
            } else {
                // With no reply at all, the Facebook session is cleared and the loader is hidden.
                LoginManager.getInstance().logOut();
                loader.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
