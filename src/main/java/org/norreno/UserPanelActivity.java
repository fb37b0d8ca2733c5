package org.norreno;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtevel.sdk.classes.IxteVel;
import com.ixtevel.sdk.network.OnOfferWallLoadFailed;
import com.ixtevel.sdk.network.OnOfferWallLoadSuccess;

import java.util.HashMap;

import org.asdtm.goodweather.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard shown after login. It loads user data by token, fills the panel and builds the User
 * passed to the profile and prize screens.
 */
public class UserPanelActivity extends AppCompatActivity implements AsyncResponse{
  SharedPreferences sharedPreferences;
  SharedPreferences.Editor editor;
  User user;
  String token;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_panel);

    // Store TERMS settings to check if it's the first time we entered the application
    sharedPreferences = getSharedPreferences("terms", MODE_PRIVATE);
    editor = sharedPreferences.edit();

    Intent intent = getIntent();
    final UserPanelActivity self = this;

    try {
      // A missing extra gives null rather than an exception. The request below is then sent with a
      // null token.
      token = intent.getStringExtra("token");
    }catch (Exception e){
      e.printStackTrace();
    }

    // get user dashboard data from api
    Api.getUserDashboard dashboard = new Api.getUserDashboard();
    dashboard.delegate = this;
    // onResume runs right after onCreate and loads the dashboard again, so two requests go out on
    // every start.
    dashboard.execute(token);

    // check if it's the first time we enter, if so tell user to read terms and conditions
    if(getFirstOpen()==null){
      // The flag is written before Terms opens, so the terms screen appears only on the first
      // open, whether accepted or not.
      setFirstOpen();
      Intent i = new Intent();
      i.setClass(getApplicationContext(), Terms.class);
      startActivity(i);
    }

    // back button destroys the activity
    ImageButton back = findViewById(R.id.back);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        self.finish();
      }
    });

    // go to my profile
    Button profile = findViewById(R.id.my_profile);
    profile.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Relies on user, which processFinish sets. Until the first dashboard answer arrives it is
        // still null, and the button does nothing.
        if (self.user == null) return;
        Intent i = new Intent();
        i.setClass(self.getApplicationContext(), UserProfileActivity.class);
        i.putExtra("user",self.user);
        startActivity(i);
      }
    });

    // go to settings
    ImageButton settings = findViewById(R.id.settings_btn);
    settings.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent i = new Intent();
        i.setClass(self.getApplicationContext(), UserSettingsActivity.class);
        i.putExtra("token",self.token);
        startActivity(i);
      }
    });

    // go to prizes
    Button prizes = findViewById(R.id.buy_prizes);
    prizes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (self.user == null) return;
        Intent i = new Intent();
        i.setClass(self.getApplicationContext(), UserPrizesActivity.class);
        i.putExtra("user",self.user);
        startActivity(i);
      }
    });

    // Share application
    Button share = findViewById(R.id.invite_friends);
    share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Browser NAU");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=nau.browser.free&hl=pt_PT");
        self.startActivity(Intent.createChooser(sendIntent, "Share"));
      }
    });


    // open the AdGate Media offer wall
    Button adGate = findViewById(R.id.superrewards);
    adGate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // the wall needs the user, which the dashboard answer gives
        if (self.user == null) return;

        HashMap<String, String> params = new HashMap<>();
        // The offer wall gets the user name as "s2" and the numeric user id as the user
        // identifier.
        params.put("s2", self.user.name);


        final IxteVel adgm = IxteVel.getInstance();
        adgm.setDebugMode(false);
        adgm.loadOfferWall(self,"YOUR_ADGATE_WALL_CODE", self.user.id.toString(),params, new OnOfferWallLoadSuccess() {
          @Override
          public void onOfferWallLoadSuccess() {
            adgm.showOfferWall(self, new IxteVel.OnOfferWallClosed() {
              @Override
              public void onOfferWallClosed() {
                //Called when the operator closes the wall
              }
            });
          }


        }, new OnOfferWallLoadFailed() {
          @Override
          public void onOfferWallLoadFailed(String errorMessage) {
            //AdGate Media offerwall is not available; do nothing
          }
        });
      }
    });

  }




  // fill the panel with the dashboard data
  @SuppressLint("SetTextI18n")
  @Override
  public void processFinish(JSONObject output, int status) {
    if(output!=null){
      // Only an answer carrying "id" is treated as dashboard data; any other object is ignored.
      if(output.has("id")){
        //User details
        try {
          // user photo
          String photo = output.getString("avatar");
          Log.e("Photo: ", photo);
          DownloadImageTask task = new DownloadImageTask(findViewById(R.id.profile_pic));
          task.execute(photo);

          //coins and name
          TextView coins = findViewById(R.id.coins_value);
          Integer value = output.getInt("balance");
          coins.setText(value.toString());
          String name = output.getString("name");
          TextView username = findViewById(R.id.username);
          username.setText(name);

          // create user object and populate it with data
          user = new User(name,token);
          user.id = output.getInt("id");
          user.avatar = photo;
          user.balance = value;

          //profile
          // A missing profile gives null, and the user keeps name, coins and id.
          JSONObject profile = output.optJSONObject("profile");
          if(profile!=null){
            JSONObject country = profile.getJSONObject("country");
            user.country = country.getInt("id");
            user.country_name = country.getString("name");
            user.birthdate = profile.getString("birthdate");
            user.sex = profile.getString("sex");
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }else{
      // A null output means no server answer, and the panel closes.
      Toast.makeText(this,"Error connecting to server.",Toast.LENGTH_SHORT).show();
      this.finish();
    }
  }

  private String getFirstOpen(){
    return sharedPreferences.getString("terms",null);
  }

  private void setFirstOpen(){
    // commit writes synchronously, so the flag is stored before Terms opens.
    editor.putString("terms","OK").commit();
  }

  // get data again every time we get to the menu
  public void onResume(){
    super.onResume();
    // check if we have a session stored
    sharedPreferences = getSharedPreferences(getString(R.string.token), MODE_PRIVATE);
    // Replaces the "terms" preferences field with the token file. getFirstOpen is only called in
    // onCreate, before this runs. A missing token closes the panel; the stored one is the panel's.
    token = sharedPreferences.getString(getString(R.string.token),null);

    if(token==null){
      this.finish();
    }else{
      // get user dashboard data from api
      Api.getUserDashboard dashboard = new Api.getUserDashboard();
      dashboard.delegate = this;
      dashboard.execute(token);
    }
  }


}
