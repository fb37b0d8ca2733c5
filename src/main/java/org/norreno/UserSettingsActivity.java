/*
 * Settings screen that uses the token from the launching Intent to request the user's dashboard
 * and shows the avatar, coin balance and name once the reply arrives. Logging out removes the
 * stored token and signs out of Facebook and of Google. Delete sends a deletion request, and when
 * its reply comes back through processFinishUpdate it runs the same logout. The SharedPreferences
 * file and the key inside it are both named by the R.string.token resource.
 */
package org.norreno;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.asdtm.goodweather.R;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsActivity extends AppCompatActivity implements AsyncResponse, AsyncResponseUpdate {
    /**
     * May be null when the Intent has no "token" extra; it is passed as-is to both requests.
     */
    String token;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        sharedPreferences = getSharedPreferences(getString(R.string.token), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        Intent intent = getIntent();
        try {
            // getStringExtra returns null for a missing extra.
            token = intent.getStringExtra("token");
        } catch(Exception e) {
            e.printStackTrace();
        }
        Api.getUserDashboard getUserDashboard = new Api.getUserDashboard();
        getUserDashboard.delegate = UserSettingsActivity.this;
        // The reply comes back to processFinish because the delegate is this activity.
        getUserDashboard.execute(token);
        ImageButton back = findViewById(R.id.settings_back);
        back.setOnClickListener(v -> finish());
        Button logout = findViewById(R.id.settings_logout);
        logout.setOnClickListener(v -> {
            logoutUser();
        });
        Button delete = findViewById(R.id.settings_delete);
        delete.setOnClickListener(v -> {
            Api.sendDeleteRequest sdr = new Api.sendDeleteRequest();
            sdr.delegate = this;
            sdr.execute(token);
        });
    }

    /**
     * Reads the keys avatar, balance and name; a missing key throws JSONException out of this
     * method, leaving the views that follow it unset.
     */
    @Override
    public void processFinish(JSONObject output, int status_code) throws JSONException {
            // no answer: the screen keeps its buttons without the user's details
            if (output == null) return;
            String avatar = output.getString("avatar");
            ImageView profile_pic = findViewById(R.id.user_settings_pic);
            DownloadImageTask download = new DownloadImageTask(profile_pic);
            download.execute(avatar);
            TextView txt = findViewById(R.id.coins_value);
            // The integer balance becomes its decimal text, for example 250 becomes "250".
            txt.setText(Integer.valueOf(output.getInt("balance")).toString());
            String name = output.getString("name");
            TextView settings_user_name = findViewById(R.id.settings_user_name);
            settings_user_name.setText(name);
    }

    public void logoutUser()
    {
        // Removing this key means helpPage2Activity no longer finishes itself in onResume.
        editor.remove(getString(R.string.token)).apply();
        // The SDK is initialized before LoginManager is used, since this screen does not
        // initialize it elsewhere.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build());
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Google signOut is only called when an account is recorded as signed in on this device.
        if(account != null) {
            mGoogleSignInClient.signOut();
        }
        this.finish();
    }

    @Override
    public void processFinishUpdate(JSONObject output, int status_code) {
        // Runs after the delete request answers, whatever the status code, so the user ends up
        // logged out.
        logoutUser();
    }
}
