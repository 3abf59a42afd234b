// Stand-in for AndroidX AppCompat's AppCompatActivity (served only as an AAR with resources to link): a
// plain framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * The real AppCompatActivity extends FragmentActivity and adds getSupportActionBar and
 * getSupportFragmentManager; neither exists here.
 */
public class AppCompatActivity extends Activity {
}
