package org.norreno;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.asdtm.goodweather.R;
import org.json.JSONException;
import org.json.JSONObject;

///Activity that manages user entry, login or registry

public class LoginActivity extends AppCompatActivity implements AsyncResponse {

    EditText email;
    EditText password;
    ProgressBar mProgressView;
    TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        VideoView videoView = findViewById(R.id.background);

        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        videoView.start();


        email = findViewById(R.id.email);//Find corresponding widget
        password = findViewById(R.id.password);//Find corresponding widget

        findViewById(R.id.email_sign_in_button)
                .setOnClickListener( v -> attemptLogin(email.getText().toString(), password.getText().toString()) );

        findViewById(R.id.registryBtn).setOnClickListener( v -> {
                //TODO: create animation to look like google.
                Intent registryIntent = new Intent();
                registryIntent.setClass(getApplicationContext(), RegistryActivity.class);
                startActivity( registryIntent );
                } );

        mProgressView = findViewById(R.id.login_progress);//Get progress bar

        result = findViewById(R.id.result);//Find corresponding widget
    }

    private void attemptLogin( String email, String password) {

        if (isEmailValid(email) && isPasswordValid(password)) {
            //show progress bar
            mProgressView.setVisibility(View.VISIBLE);
            Api.doLoginTask task = new Api.doLoginTask();
            task.delegate = this;//Set interface
            task.execute(email, password);//Launch login method of API
        }
    }

    @Override
    public void processFinish(JSONObject output, int status ) {
        mProgressView.setVisibility(View.GONE); //progress bar end
        // no response body, e.g. when the request failed
        if (output == null) {
            this.result.setText( "An error ocurred, pleae try again in a few seconds... if the problem persist please contact us through our website rewards.example" );
            return;
        }
        try {
            if( output.getBoolean("success")==true ){
                String token = ((JSONObject)output.get("data")).getString("token");
                // store the token for auto login, as the user panel reads it from there
                getSharedPreferences(getString(R.string.token), MODE_PRIVATE).edit().putString(getString(R.string.token), token).apply();

                // Create intent to set activity
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), UserPanelActivity.class);
                //DataTransfer
                intent.putExtra("token", token);
                this.startActivity(intent);
                this.finish();//Close activity
            }
            else
            {
                String error = output.getString("error");
                this.result.setText( error );
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.result.setText( "An error ocurred, pleae try again in a few seconds... if the problem persist please contact us through our website rewards.example" );
        }
    }

    private boolean isEmailValid(String email) {
        //This is a simple verification:
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }
}
