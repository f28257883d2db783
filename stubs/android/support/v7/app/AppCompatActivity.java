/*
 * Stand-in for the Android support library's AppCompatActivity (com.android.support:appcompat-v7),
 * which no reachable registry serves: an Activity, nothing more.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
