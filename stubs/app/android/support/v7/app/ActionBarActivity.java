// Stand-in for appcompat-v7's ActionBarActivity, which the registries here do not serve:
// a plain android.app.Activity, so that the screens that extend it run as activities.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike appcompat's class, this has no getSupportActionBar or support fragments.
 */
public class ActionBarActivity extends Activity {
}
