// Stand-in for the support library's AppCompatActivity, which the package registries here don't serve:
// a plain Activity, so that the app's activities run on the framework alone.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the real class, this requires no AppCompat theme.
 */
public class AppCompatActivity extends Activity {
}
