/*
 * Builds the concrete forced-upgrade dialog for UpgradeFragment. It is an alert that cannot be
 * cancelled, and its one button opens the store page named by the current configuration's store
 * URL.
 */
package app.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.resources2.StringResources;
import app.config.AppConfiguration;
import app.kit.AppKit;

public class UpgradeDialogFragment extends UpgradeFragment {

    @Override
    protected Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        builder.setTitle(StringResources.appkit_force_upgrade_title);
        builder.setMessage(StringResources.appkit_force_upgrade_text);

        builder.setPositiveButton(StringResources.appkit_force_upgrade_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                openStore();

            }
        });

        // Back presses and outside touches cannot close it, so the button is the way out.
        builder.setCancelable(false);

        return builder.create();
    }

    public void openStore() {
        try {
            // Any failure is caught and logged instead of crashing: an uninitialized AppKit throws
            // IllegalStateException, a null store URL makes Uri.parse throw, and no matching store
            // activity makes startActivity throw.
            AppConfiguration appConfiguration = AppKit.getInstance().getConfiguration(this.getActivity());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appConfiguration.getStoreUrl()));

            this.startActivity(intent);
        } catch (Exception e) {
            Log.e("ForceUpgrade", "Unable to launch application store page.", e);
        }
    }
}
