// Stand-in for AndroidX AppCompat's AppCompatActivity, which Cordova 10 names as its activity type.
// The real library's resources can't be built here (see README), and Cordova calls only
// android.app.Activity methods on it, so this plain Activity takes its place.
package androidx.appcompat.app;

/**
 * The real class extends FragmentActivity, not Activity.
 */
public class AppCompatActivity extends android.app.Activity {
}
