/*
 * Lets a new user create an email account. The form fields are checked locally, then sent as an
 * Api registry task whose answer comes back to processFinish. A looping background video plays
 * behind the form. On success the sign-up button is hidden and the back button shown, and back
 * finishes this activity to return to login.
 */
package org.norreno;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.asdtm.goodweather.R;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistryActivity extends AppCompatActivity implements AsyncResponse {

  EditText name, email,password;
  Button SignUpButton, BackButton;
  ProgressBar mProgressView ; // loading cicle
  TextView result;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_registry);
    final RegistryActivity self = this;

    // set background video
    VideoView videoView = findViewById(R.id.background);
    // The raw video is addressed by an android.resource URI built from the package name and
    // resource id.
    Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.background);
    videoView.setVideoURI(uri);
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Looping is set in onPrepared because the MediaPlayer only exists once the video is
        // prepared.
        mp.setLooping(true);
      }
    });
    videoView.start();

    name = findViewById(R.id.reg_name);
    email = findViewById(R.id.reg_email);
    password = findViewById(R.id.reg_password);
    mProgressView = findViewById(R.id.login_progress);
    result = findViewById(R.id.result);

    SignUpButton = findViewById(R.id.email_sign_up_button);
    SignUpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The previous message is cleared so an old error is not left beside a new attempt.
        self.result.setText("");
        self.attemptRegistry(self.name.getText().toString(),self.email.getText().toString(),self.password.getText().toString());
      }
    });

    BackButton = findViewById(R.id.email_back_button);
    BackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        self.finish(); //back to login
      }
    });

  }

  /**
   * The task starts only when all three checks pass, with arguments in the order name, email,
   * password; otherwise only the first failing check, in the order email, password, name, is
   * reported.
   */
  private void attemptRegistry(String name, String email, String password) {

    //check email, password and name
    if (isEmailValid(email) && isPasswordValid(password) && isNameValid(name)) {
      // start loading
      mProgressView.setVisibility(View.VISIBLE);
      // Attempts registration
      Api.doRegistryTask task = new Api.doRegistryTask();
      task.delegate = this;
      task.execute(name,email,password);
    }else{
      if(!isEmailValid(email)){
        result.setText("Please verify your e-mail.");
      }else if(!isPasswordValid(password)){
        result.setText("Your password must have at least 4 characters.");
      }else if(!isNameValid(name)){
        result.setText("Your name must have at least 3 characters.");
      }else{
        result.setText("A strange error occured!");
      }
    }

  }

  @Override
  public void processFinish(JSONObject output, int status) {
    // stop loading
    mProgressView.setVisibility(View.GONE);
    // no response body, e.g. when the request failed
    if (output == null) {
      result.setText("An error ocurred, pleae try again in a few seconds... if the problem persist please contact us through our website rewards-app.example");
      return;
    }

    try {
      // The server message is shown whether or not the registration succeeded; a missing message
      // or success field throws and falls to the catch.
      String m = output.get("message").toString();
      result.setText(m);
      if (output.getBoolean("success")) {
        SignUpButton.setVisibility(View.GONE);
        BackButton.setVisibility(View.VISIBLE);
      }

    } catch (JSONException e) {
      e.printStackTrace();
      result.setText("An error ocurred, pleae try again in a few seconds... if the problem persist please contact us through our website rewards-app.example");
    }
  }

  private boolean isEmailValid(String email) {
    // Only the presence of an @ is checked, so "a@" passes.
    return email.contains("@");
  }

  private boolean isPasswordValid(String password) {
    // Length must be above 4, so "abcde" passes and "abcd" does not.
    return password.length() > 4;
  }

  private boolean isNameValid(String name) {
    // Length must be above 3, so "Anna" passes and "Ann" does not.
    return name.length() > 3;
  }


}
