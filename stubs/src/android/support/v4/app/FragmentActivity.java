package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;

/**
 * Stand-in for the support library's FragmentActivity, handing on to the platform Activity and
 * its FragmentManager.
 */
public class FragmentActivity extends Activity {

    public Manager getSupportFragmentManager() {
        return new Manager();
    }

    public class Manager {
        public Fragment findFragmentById(int id) {
            return getFragmentManager().findFragmentById(id);
        }
    }
}
