/*
 * Gets a backend session token by one of several routes and hands it to the user panel. A token
 * already stored in private preferences skips this screen entirely. Otherwise it wires Facebook
 * and Google sign-in buttons, a password-login button and a swipe to a help page. It also starts a
 * backend login at once if Facebook or Google still hold a session from an earlier run. Every
 * backend login is an Api task whose delegate is this activity, so each one ends in processFinish,
 * which stores the token and opens the panel through loadUserPanel.
 */
package org.norreno;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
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

public class MainLoginActivity extends AppCompatActivity implements AsyncResponse, GoogleApiClient.OnConnectionFailedListener {
  /**
   * Preferences file named by the R.string.token string, which also holds the token under that
   * same key; the editor writes into it in processFinish.
   */
  SharedPreferences sharedPreferences;
  SharedPreferences.Editor editor;

  public void onPointerCaptureChanged(boolean hasCapture) {
  }

  CallbackManager mCallbackManager;
  private LoginButton loginButton;
  private CallbackManager callbackManager;
  TextView result;
  GoogleSignInClient mGoogleSignInClient;
  /**
   * Set to this activity in onCreate so the anonymous Facebook callback and the Google result
   * handler can give it to each Api task as delegate.
   */
  public AsyncResponse loginDelegate = null;
  RelativeLayout loader;
  private GoogleApiClient mGoogleApiClient;
  /**
   * Request code that tells the Google chooser's result apart from the Facebook result, which also
   * arrives through onActivityResult.
   */
  int RC_SIGN_IN = 123;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FacebookSdk.sdkInitialize(getApplicationContext());
    setContentView(R.layout.activity_main_login);
    final MainLoginActivity self = this;

    // check if we have a session stored
    sharedPreferences = getSharedPreferences(getString(R.string.token), MODE_PRIVATE);
    editor = sharedPreferences.edit();
    // A token saved by an earlier processFinish means the session is known, so loadUserPanel opens
    // the panel and finishes this activity; the return skips all button and sign-in setup below.
    String token = sharedPreferences.getString(getString(R.string.token), null);
    Log.v("norreNo", "MainLoginActivity: " + token);
    if(token!=null){
      self.loadUserPanel(token);
      return;
    }

    // This is the manager given to the login button and fed in onActivityResult, so Facebook's
    // result reaches the callback registered below.
    callbackManager = CallbackManager.Factory.create();

    final ImageView bg = findViewById(R.id.background);
    bg.setOnTouchListener(new OnSwipeTouchListener(MainLoginActivity.this){
      @Override
      public void onSwipeRight() {
      }

      @Override
      public void onSwipeLeft() {
        // Swiping left opens the help page; swiping right does nothing.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), helpPage2Activity.class);
        startActivity(intent);
      }
    });


    Button goToLogin = findViewById(R.id.password_login_button);
    goToLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(self.getApplicationContext(), LoginActivity.class);
        self.startActivity(intent);
      }
    });

    result = findViewById(R.id.result);
    loader = findViewById(R.id.loader);

    // check if there is a FB session
    mCallbackManager = CallbackManager.Factory.create();
    loginButton = findViewById(R.id.login_button);
    // Facebook is asked for the email permission, but the backend login sends only the access
    // token and user id.
    loginButton.setReadPermissions("email");

    loginDelegate = this;
    // Callback registration
    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        // The loader stays visible until processFinish hides it or leaves the screen.
        loader.setVisibility(View.VISIBLE);
        Log.e("norreNo", "retornou sucesso");
        Api.doFacebookLogin login = new Api.doFacebookLogin();
        login.delegate = loginDelegate;
        login.execute(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
      }

      @Override
      public void onCancel() {
        // Cancel and error only log; the loader was never shown, so there is nothing to hide.
        Log.e("norreNo", "retornou cancel");
      }

      @Override
      public void onError(FacebookException exception) {
        Log.e("norreNo", exception.toString());
      }
    });

    // A Facebook token cached from an earlier run starts the backend login right away, without a
    // tap on the button.
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if(accessToken!=null){
      // user already logged in. Proceed.
      loader.setVisibility(View.VISIBLE);
      Api.doFacebookLogin login = new Api.doFacebookLogin();
      login.delegate = loginDelegate;
      login.execute(accessToken.getToken(), accessToken.getUserId());
    }

    // Check if there is a google session running
    configureSignIn();
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
    mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    // Null when no Google account has signed in to this app before; otherwise its details go to
    // the backend just as after a fresh sign-in.
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

    //Go to user panel if account not null
    if(account!=null){
      loader.setVisibility(View.VISIBLE);

      //do login
      Api.doGoogleLogin gLogin = new Api.doGoogleLogin();
      gLogin.delegate = loginDelegate;
      String email = account.getEmail();
      String id = account.getId();
      String name = account.getDisplayName();
      // getPhotoUrl is null for accounts without a photo, so the avatar is sent as null instead of
      // failing on toString.
      String avatar = (account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
      gLogin.execute(email,id,name,avatar);
    }

    SignInButton signInButton = findViewById(R.id.sign_in_button);
    signInButton.setSize(SignInButton.SIZE_STANDARD);
    findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        self.signIn();
      }
    });

  }



  /**
   * enableAutoManage ties the client's connection to this activity's lifecycle and reports
   * unresolvable failures to onConnectionFailed; signIn builds its intent from this client, so
   * this must run before the button can be tapped.
   */
  private void configureSignIn() {
    // Configure sign-in to request the user's ID, email address, and basic
    // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build();

    // Build a GoogleApiClient with access to GoogleSignIn.API and the options above.
    mGoogleApiClient = new GoogleApiClient.Builder(this)
            .enableAutoManage(this, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build();
  }

  private void signIn() {
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
    // The chooser's answer comes back to onActivityResult under RC_SIGN_IN.
    startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Each result is first handed to the Facebook manager so the login button's callback runs; the
    // Google branch below handles only RC_SIGN_IN.
    callbackManager.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == RC_SIGN_IN) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

      if (result.isSuccess()) {
        // Google Sign In was successful, authenticate with your backend.
        GoogleSignInAccount account = result.getSignInAccount();
        String oID, oName, oEmail, oAvatar;

        oID = account.getId();
        oName = account.getDisplayName();
        oEmail = account.getEmail();
        oAvatar = (account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
        loader.setVisibility(View.VISIBLE);
        Api.doGoogleLogin lg = new Api.doGoogleLogin();
        lg.delegate = loginDelegate;
        lg.execute(oEmail, oID, oName, oAvatar);
      } else {
        // A failed Google sign-in logs the status and shows a toast; the loader is not touched
        // because it was never shown.
        Log.e("norreNo", "Login Unsuccessful.");
        Log.e("norreNo", result.getStatus().toString());
        Toast.makeText(this, "Login Unsuccessful", Toast.LENGTH_SHORT).show();
      }
    }

  }

  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // An unresolvable error has occurred and Google APIs (including Sign-In) will not
    // be available.
  }


  /**
   * The token travels as the "token" extra, and finish removes this screen so going back from the
   * panel does not return here.
   */
  public void loadUserPanel(String token){
    Intent intent = new Intent();
    intent.setClass(getApplicationContext(), UserPanelActivity.class);
    intent.putExtra("token",token); // send the token to the user panel
    startActivity(intent);
    finish(); // destroys Login Activity

  }

  @SuppressLint("SetTextI18n")
  @Override
  public void processFinish(JSONObject output, int status) {
    try {
      if (output != null) {
        // The answer is expected as success true with data.token, or success false with an error
        // string that is shown under the buttons.
        if (output.getBoolean("success")) { // user data is valid
          JSONObject d = (JSONObject) output.get("data");
          String token = d.getString("token");

          // store the token for auto login
          editor.putString(getString(R.string.token), token);
          editor.apply();

          loadUserPanel(token);
        } else {
          String error = output.getString("error");
          result.setText(error);
          loader.setVisibility(View.GONE);
        }
      } else {
        result.setText("Your login is not valid, please try again!");
        // A null answer means no usable response; logging out of Facebook clears its cached token,
        // so the next onCreate does not retry it on its own.
        LoginManager.getInstance().logOut();
        loader.setVisibility(View.GONE);
      }
    } catch (JSONException e) {
      // A malformed answer is only printed: the loader stays visible and no message appears.
      e.printStackTrace();
    }
  }

  public void onResume(){
    super.onResume();
    // The same name gives the same preferences file, so the editor made in onCreate still writes
    // to it.
    sharedPreferences = getSharedPreferences(getString(R.string.token), MODE_PRIVATE);
  }

}
