/*
 * Adds a headless force-upgrade fragment of the given class to an activity unless one already
 * exists under a fixed tag. The class must extend UpgradeFragment and have an accessible
 * no-argument constructor. Instantiation failures are logged and nothing is added.
 */
package app.upgrade;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class UpgradeFragmentLauncher {
    public static void show(FragmentActivity activity, Class fragmentClass) {
        if (!UpgradeFragment.class.isAssignableFrom(fragmentClass)) {
            throw new IllegalArgumentException("fragmentClass is not a subclass of AbsForceUpgradeFragment");
        }

        // The tag lookup keeps repeated calls, such as from each onCreate, from adding a second
        // fragment.
        UpgradeFragment fragment = (UpgradeFragment) activity.getSupportFragmentManager().findFragmentByTag("com.dorvofen.appkit.forceupgrade");

        if (fragment == null) {
            try {
                fragment = (UpgradeFragment) fragmentClass.newInstance();

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(fragment, "com.dorvofen.appkit.forceupgrade");
                // commit is asynchronous, so findFragmentByTag may not see this fragment until the
                // transaction runs.
                transaction.commit();
            } catch (IllegalAccessException e) {
                Log.e("ForceUpgrade", "Unable to instantiate Force Upgrade fragment", e);
            } catch (InstantiationException e) {
                Log.e("ForceUpgrade", "Unable to instantiate Force Upgrade fragment", e);
            }
        }
    }
}
