package org.norreno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.asdtm.goodweather.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prize shop. It shows the balance of the User passed by the panel and sends purchase requests.
 */
public class UserPrizesActivity extends AppCompatActivity implements AsyncResponse  {

  User user;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_prizes);
    Intent intent = getIntent();
    // Needs the "user" extra. UserPanelActivity opens this screen only once the dashboard has
    // given it a User.
    user = intent.getParcelableExtra("user");
    final UserPrizesActivity self = this;
    DownloadImageTask task = new DownloadImageTask(findViewById(R.id.user_prizes_pic));
    task.execute(user.avatar);
    ((TextView) findViewById(R.id.prizes_coins_values)).setText(user.balance.toString());
    ((TextView) findViewById(R.id.prizes_user_name)).setText(user.name);

    // back to user panel
    ImageButton back = findViewById(R.id.prizes_back);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        self.finish();
      }
    });

    // Buy paypal
    Button paypal = findViewById(R.id.buy_paypal);
    paypal.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Arguments are prize id and price in coins. The price is checked only locally, against
        // the cached balance.
        self.buy(1,3000);
      }
    });

    // Buy amazon gift card
    Button amazon = findViewById(R.id.buy_amazon);
    amazon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        self.buy(2,30000);
      }
    });

    // Buy google play gift card
    Button google = findViewById(R.id.buy_google);
    google.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        self.buy(3,60000);
      }
    });


  }

  // prizeId 1 for paypal 2 for amazon 3 for google
  public void buy(Integer prizeId, Integer price){
    // An equal balance is enough: with 3000 coins the 3000 prize can be bought.
    if(price > user.balance) {
      Toast.makeText(this, "You don't have enough coins.", Toast.LENGTH_SHORT).show();
    } else {

      Api.buyPrize task = new Api.buyPrize();
      task.delegate = this;
      task.execute(user.token, prizeId.toString());

    }
  }

  @Override
  public void processFinish(JSONObject output, int status) throws JSONException {
    // The new balance comes from the server answer, not from subtracting the price. Without an
    // answer, or with a refusal that carries no balance, the user is told why.
    if (output == null || !output.has("balance")) {
      Toast.makeText(this, output == null ? "Error connecting to server." : output.optString("error"), Toast.LENGTH_SHORT).show();
      return;
    }
    user.balance = output.getInt("balance");
    ((TextView) findViewById(R.id.prizes_coins_values)).setText(user.balance.toString());
    Toast.makeText(this, "Your purchase has been registered. Soon we will get in touch.", Toast.LENGTH_SHORT).show();

  }
}
