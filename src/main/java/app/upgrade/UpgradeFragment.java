/*
 * Shows a subclass-built dialog when the stored configuration forces an upgrade and the running
 * version is below its minimum. While resumed, it listens for local broadcasts from the
 * configuration fetch service. A successful fetch runs refreshConfiguration again.
 * refreshConfiguration either evaluates the stored configuration or starts a fetch. The choice
 * depends on recreation state and on a static ResumeTracker updated in onStart and onStop.
 */
package app.upgrade;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.AppConfiguration;
import app.kit.AppKit;

import com.dorvofen.appkit.service.PWAppKitConfigurationService;

public abstract class UpgradeFragment extends Fragment {

	/**
	 * Static, so the start/stop depth is counted across every UpgradeFragment instance in the
	 * process.
	 */
	private static ResumeTracker tracker = new ResumeTracker();
	private Dialog dialog = null;
	private boolean recreating = false;
	
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
				
			if ("com.dorvofen.appkit.service.action.DONE".equals(action)) {
				// Handle response
				if (intent.getBooleanExtra("com.dorvofen.service.action.fetch.extra.success", false)) {
					// Failed fetches change nothing; the dialog state stays as it was.
					refreshConfiguration();
				}
			}
		}
	};
	
	private void handleConfiguration(AppConfiguration configuration) {
		// A null configuration or a disabled force upgrade shows nothing, and the minimum version
		// is not read at all.
		if (configuration != null && configuration.isForceUpgradeEnabled()) {
			boolean isOlderThanMinimum = isBelowVersion(configuration.getMinimumVersion());
			boolean shouldUpgrade = true;
			
			// If the activity implements UpgradeCheck it can veto the dialog; otherwise it shows whenever
			// required.
			if (getActivity() instanceof UpgradeCheck) {
				shouldUpgrade = ((UpgradeCheck) getActivity()).shouldUpgrade();
			}
			
			// isAdded is checked because createDialog needs a live activity.
			if (isOlderThanMinimum && isAdded() && shouldUpgrade) {
				this.showDialog();
			}
		}
	}
	
	// Stops listening for configuration results.
	@Override
	public void onPause() {
		super.onPause();
		
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.resultReceiver);
	}
	
	// Listens for configuration results and checks the current configuration.
	@Override
	public void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter("com.dorvofen.appkit.service.action.DONE");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.resultReceiver, filter);
		
		this.refreshConfiguration();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		tracker.enter();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A non-null saved state means recreation, such as after rotation, so the next refresh
		// uses the stored config rather than fetching.
		recreating = savedInstanceState != null;
	}
	
	protected boolean isBelowVersion(String minimumVersion) {
		return AppKit.getInstance().getVersionComparator().isVersionOlderThan(this.getActivity(), minimumVersion);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		tracker.exit();
		
		// Dropping the dialog at stop ties it to the visible activity; a later refresh can show it
		// again.
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		
		this.dialog = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("recreating", true);
	}
	
	
	public void refreshConfiguration() {
		AppKit kit = AppKit.getInstance();
		String suffix = kit.getEnvironment().getValue();
		final AppConfiguration configuration = AppConfiguration.loadForSuffix(this.getActivity(), suffix);
		
		// Handle a stored config on recreation or when not resuming; otherwise fetch a new one
		if (configuration != null && (recreating || !tracker.isResumed())) {
			handleConfiguration(configuration);
		} else {
			PWAppKitConfigurationService.startFetch(getActivity());
		}
		
		// Clearing both flags means only the first refresh after a start or recreation can skip a
		// stored config. Later refreshes use it when one exists.
		recreating = false;
		tracker.reset();
	}
	
	protected abstract Dialog createDialog();	
	
	public void showDialog() {
		// Dismissing any earlier dialog keeps repeated checks from stacking two dialogs.
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		
		this.dialog = this.createDialog();
		this.dialog.show();
	}

	// Helper class to help track when a fragment is resumed based on when it's started.
	public static class ResumeTracker {
		private int depth = 0;
		private boolean resumed = false;
		
		protected void reset() {
			resumed = false;
		}
		
		protected void exit() {
			depth--;
		}
		
		/**
		 * resumed becomes true only when entering from depth 0. A start that overlaps another
		 * started fragment sets it to false; for example, a new activity starts before the old one
		 * stops.
		 */
		protected void enter() {
			if (depth == 0) {
				resumed = true;
			} else {
				resumed = false;
			}
			
			depth++;
		}
		
		protected boolean isResumed() {
			return resumed;
		}
	}
}
