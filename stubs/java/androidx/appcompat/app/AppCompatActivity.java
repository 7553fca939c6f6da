/*
 * Stand-in for AndroidX appcompat (androidx.appcompat:appcompat) AppCompatActivity: only the members
 * this app calls. The toolbar becomes the framework action bar of the activity (the app theme has
 * no window action bar), and getSupportActionBar wraps that one.
 */
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
