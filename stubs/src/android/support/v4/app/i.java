package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;

/**
 * Stand-in for the support library's FragmentActivity (shrunk name i), handing on to the
 * platform Activity and its FragmentManager.
 */
public class i extends Activity {

    /** The fragment manager; a(id) finds a fragment by its id. */
    public Manager f() {
        return new Manager();
    }

    public class Manager {
        public Fragment a(int id) {
            return getFragmentManager().findFragmentById(id);
        }
    }
}
