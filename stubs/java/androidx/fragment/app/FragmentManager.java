/*
 * Stand-in for AndroidX fragment (androidx.fragment:fragment) FragmentManager: only the members this
 * app calls, over the framework's android.app.FragmentManager of the hosting Activity.
 */
package androidx.fragment.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
