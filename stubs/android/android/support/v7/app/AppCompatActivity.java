/*
 * Stand-in for the support library's AppCompatActivity, which is served only as an AAR. The
 * screens use nothing beyond a plain Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
