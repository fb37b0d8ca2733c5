/*
 * Shows the signed-in user's coin balance and three prizes. It buys a prize through Api.buyPrize
 * when the local balance covers its price. The User comes from the launching intent, and its token
 * authorises the purchase. processFinish replaces the shown balance with the one the server
 * returns.
 */
package org.norreno;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import org.asdtm.goodweather.R;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnCoinsActivity extends AppCompatActivity implements AsyncResponse {
    User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_coins);

        // The launching intent must carry a User under the key user; without it, the following
        // lines throw.
        user = getIntent().getParcelableExtra("user");
        DownloadImageTask task = new DownloadImageTask(findViewById(R.id.user_prizes_pic));
        task.execute(user.avatar);
        ((TextView) findViewById(R.id.prizes_coins_values)).setText(user.balance.toString());
        ((TextView) findViewById(R.id.prizes_user_name)).setText(user.name);

        findViewById(R.id.prizes_back).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.buy_paypal).setOnClickListener(v -> {
            // Prize ids 1, 2 and 3 cost 1000, 9000 and 20000 coins. Only the id is sent to the
            // server; the price is checked here alone.
            buy(1,1000);
        });
        findViewById(R.id.buy_amazon).setOnClickListener(v -> {
            buy(2,9000);
        });
        findViewById(R.id.buy_google).setOnClickListener(v -> {
            buy(3,20000);
        });
    }

    public void buy(Integer prize_id, Integer balance_required) {
        // Both Integers are unboxed for the comparison. With a balance of 5000, buy(2,9000) only
        // shows the toast, while buy(1,1000) sends the request.
        if (balance_required > user.balance) {
            Toast toast = Toast.makeText(this, "You don't have enough coins.", Toast.LENGTH_SHORT);
            toast.show();
        }
        else {
            Api.buyPrize task = new Api.buyPrize();
            task.delegate = this;
            task.execute(user.token, prize_id.toString());
        }
    }

    @Override
    public void processFinish(JSONObject output, int status) throws JSONException {
        // no answer, or the server refused the purchase and says why
        if (output == null || !output.has("balance")) {
            Toast.makeText(this, output == null ? "Error connecting to server." : output.optString("error"), Toast.LENGTH_SHORT).show();
            return;
        }
       // The server's balance replaces the local value; no price is subtracted here.
       user.balance =  output.getInt("balance");
        ((TextView) findViewById(R.id.prizes_coins_values)).setText(user.balance.toString());
        Toast toast = Toast.makeText(this, "Your purchase has been registered. Soon we will get in touch.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
