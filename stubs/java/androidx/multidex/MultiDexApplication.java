/*
 * Stand-in for AndroidX multidex (androidx.multidex:multidex): only the members this app calls.
 * The runtime here loads every class from one class path, so nothing has to be installed and the
 * class is the plain framework Application the app's AppController extends.
 */
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
