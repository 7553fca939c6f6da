/*
 * Stand-in for AndroidX fragment (androidx.fragment:fragment) FragmentActivity: only the members this
 * app calls. Fragments are hosted by the framework's own fragment manager of the Activity.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
