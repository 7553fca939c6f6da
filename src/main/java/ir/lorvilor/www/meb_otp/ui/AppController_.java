/*
 * Subclass that records itself as the static instance and creates the SessionPrefs store before
 * calling AppController.onCreate, which passes that store to both keystore helpers.
 */
package ir.lorvilor.www.meb_otp.ui;

import app.session.SessionPrefs;

public final class AppController_
    extends AppController
{

    private static AppController INSTANCE_;

    public static AppController getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // Set first so getInstance returns this object from here on; before onCreate runs it
        // returns null.
        INSTANCE_ = this;
        initDataStore();
        super.onCreate();
    }

    private void initDataStore() {
        dataStore = new SessionPrefs(this);
    }

}
