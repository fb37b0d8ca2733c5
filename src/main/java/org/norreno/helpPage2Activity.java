/*
 * Second page of a swipe-through help: a right swipe finishes it to go back, and a left swipe
 * opens the third page. In onResume it finishes itself once a login token is stored, so after a
 * sign-in on a later page this page does not reappear.
 */
package org.norreno;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import org.asdtm.goodweather.R;

public class helpPage2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page2);
        ImageView iv = findViewById(R.id.background);
        iv.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                helpPage2Activity.this.finish();
            }

            @Override
            public void onSwipeLeft() {
                // This page is not finished here, so it stays beneath page 3 and relies on the
                // onResume check after a login.
                Intent login = new Intent();
                login.setClass(helpPage2Activity.this.getApplicationContext(), helpPage3Activity.class);
                helpPage2Activity.this.startActivity(login);
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token), MODE_PRIVATE);
        String token_str = sharedPreferences.getString(getString(R.string.token), null);
        if(token_str != null) {
            this.finish();
        }
    }
}
