package com.dorvofen.mapping.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.SharedModule;
import com.dorvofen.core.exception.CoreException;
import com.dorvofen.core.internal.JWTAuthInterceptor;
import com.dorvofen.location_core.CompassDebugInfo;
import com.dorvofen.location_core.LocationDebugInfo;
import com.dorvofen.location_core.PwLocationProvider;
import com.dorvofen.mapping.LoadedBuildingCache;
import com.dorvofen.mapping.MappingAnalytics;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.bluedot.LocationManager;
import com.dorvofen.mapping.bluedot.SharedLocationCallback;
import com.dorvofen.mapping.model.Building;
import com.dorvofen.mapping.model.BuildingOptions;
import com.dorvofen.mapping.model.Floor;
import com.dorvofen.mapping.model.FloorOptions;
import com.dorvofen.mapping.model.PoiType;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteConfig;
import com.dorvofen.mapping.model.RouteOptions;
import com.dorvofen.mapping.model.VenueOptions;
import com.dorvofen.mapping.util.AnimatorPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;

/**
 * Map Manager is the interface used for managing maps and building data.
 */
public class DorvofenMapManager implements LocationDebugInfoReceiver.DebugInfoListener {

	private static final String TAG = DorvofenMapManager.class.getSimpleName();

	/**
	 * No tracking at all
	 */
	public static final int MODE_NORMAL = 0;

	/**
	 * This mode keeps the user location centered on the map
	 */
	public static final int MODE_LOCATE_ME = 1;

	/**
	 * In this mode the map camera moves as the user moves, centering on the user
	 * icon and snapping into the direction the user is moving.
	 */
	public static final int MODE_FOLLOW_ME = 3;

	/**
	 * The value of the chosen level is handed to every Navigator built by navigate or
	 * navigateWithoutMap. NORMAL (1.5) is the default.
	 */
	public enum Tolerance {
		OFF(0.00d),
		LOW(1.0d),
		NORMAL(1.5d),
		HIGH(2.0d);

		private final double tolerance;

		Tolerance(double value) {
			tolerance = value;
		}

		public double getValue() {
			return tolerance;
		}
	}

	private final List<NetworkBuilding> buildings = new ArrayList<>();
	private final LongSparseArray<Building> buildingsById = new LongSparseArray<>();
	private final LongSparseArray<BuildingOptions> buildingOptionsById = new LongSparseArray<>();
	private final List<PoiType> allPoiTypes = new LinkedList<>();
	private boolean landmarksEnabled = false;
	private boolean onewayRoutingEnabled = false;
	private long buildingBundleStartTime = -1;

	private Building currentBuilding;
	private LocationManager locationManager;
	private PwLocationProvider locationProvider;

	private DorvofenMap map;
	private NavigationHelper navigationModule;
	private Context context;
	private AnimatorPool animatorPool = AnimatorPool.getSharedInstance();
	private float currentBearing = 0f;
	private Tolerance currentToleranceLevel = Tolerance.NORMAL;
	private boolean managedCompassEnabled = false;

	private List<LocationManager.LocationListener> locationListeners = new ArrayList<>();
	private List<Building.OnFloorChangedListener> floorChangeListeners = new ArrayList<>();

	private final JWTAuthInterceptor jwtAuthInterceptor;
	private String rootDir;
	private Handler handler;

	private final LocalBroadcastManager broadcastMgr;
	private LocationDebugInfoReceiver debugInfoReceiver;
	private DebugDotManager debugDotManager;
	private boolean showDebugDots;

	private final BuildingDownloader downloader;

	DorvofenMapManager(@NonNull Context context, JWTAuthInterceptor jwtAuthInterceptor, SharedPreferenceCache spc, String rootDir) {
		this.context = context;
		this.jwtAuthInterceptor = jwtAuthInterceptor;
		// The Handler binds to the Looper of the thread that builds this manager, so create() must
		// run on a thread with a Looper. Every building result from onBuilding is posted back to
		// that thread.
		handler = new Handler();

		this.rootDir = rootDir;
		navigationModule = new NavigationHelper();
		downloader = new BuildingDownloader(this.rootDir, jwtAuthInterceptor, spc);
		// This pushes the default (landmarks off) to the navigation helper.
		navigationModule.enableLandmarks(landmarksEnabled);
		broadcastMgr = LocalBroadcastManager.getInstance(context);
		debugInfoReceiver = new LocationDebugInfoReceiver();
		debugInfoReceiver.setListener(this);
	}

	private void addBuildingFromResource(final String filename, final Callback<Building> callback) {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The name is split on literal dots and the first part is lower-cased to match the
				// raw resource name; for example, "Mall.bndl" looks up raw resource "mall".
				String[] filenameParts = filename.split("\\.");
				if (null == context || null == context.getResources()) {
					return;
				}

				int id = context.getResources().getIdentifier(filenameParts[0].toLowerCase(), "raw",
						context.getPackageName());

				// An id of 0 means no matching resource, and in that case the callback is not
				// invoked.
				if (0 != id) {
					InputStream inputStream = context.getResources().openRawResource(id);
					File downloads = new File(rootDir, "/bundles/downloads/");
					File destination = new File(downloads, filename);

					FileUtils.copyFile(inputStream, new File(downloads, filename));
					BuildingBundleManager manager = new BuildingBundleManager(context, rootDir);
					String s = manager.addBundleWithoutValidation(filenameParts[0].toLowerCase(), destination);

					// An empty result from the bundle manager means the bundle could not be added.
					if (s.isEmpty()) {
						String message = "Failed to load building from resource : " + filename;
						PwLog.warnDebug(TAG, message);
						callback.onFailure(new Exception(message));
					} else {
						onBuilding(s, callback, false);
					}
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	private void clearCurrentBuildingData() {
		deleteTileCache();
		if (null != currentBuilding) {
			final long id = currentBuilding.getId();
			map.removeBuilding(id);
			buildingOptionsById.remove(id);
			buildingsById.remove(id);
			// Map and lookup entries are removed at once, but the Building object is torn down
			// later on the handler thread. currentBuilding is checked again there because it may
			// have been replaced or cleared by then.
			handler.post(() -> {
				if (null != currentBuilding) {
					Floor selectedFloor = currentBuilding.getSelectedFloor();
					if (null != selectedFloor) {
						selectedFloor.remove();
					}
					currentBuilding.setVisible(false);
					currentBuilding.detach();
					currentBuilding.onRecycle();
					currentBuilding = null;
				}
			});
		}
	}

	private String constructUrl(long buildingId) {
		// Any environment other than STAGE or PROD uses "dev".
		String env = "dev";
		switch (SharedModule.getSharedInstance().getEnvironment()) {
			case STAGE:
				env = "stage";
				break;
			case PROD:
				env = "prod";
				break;
			default:
				break;
		}
		// %s takes the environment name and {buildingId} takes the decimal id. For example, STAGE
		// and 42 put "stage" in the host and "42" in the path before building.bndl. The braces are
		// escaped because replaceAll takes a regex.
		return String.format(Locale.US, com.dravovo.americafirst.BuildConfig.BUILDING_BUNDLE_URL_FORMAT, env).replaceAll(
				"\\{buildingId\\}", String.valueOf(buildingId));
	}

	@NonNull
	public static DorvofenMapManager create(@NonNull Context context) {
		return new DorvofenMapManager(context, new JWTAuthInterceptor(context), new SharedPreferenceCache(context), context.getFilesDir().toString());
	}

	private void deleteTileCache() {
		File tileCacheDir = new File(context.getCacheDir(), "tile");
		// The internal cache directory is checked first. The external one is used only when the
		// write-storage permission is granted and the directory exists.
		if (!tileCacheDir.exists()) {
			// Fall back to the external cache directory if the tile cache is not in internal storage
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			tileCacheDir = new File(context.getExternalCacheDir(), "tile");
			if (!tileCacheDir.exists()) {
				return;
			}
		}
		FileUtils.deleteRecursive(tileCacheDir);
	}

	private void loadBuildingInternal(final long buildingId, final Callback<Building> callback, final boolean stayVisible) {

		String url = constructUrl(buildingId);
		HttpUrl httpUrl = HttpUrl.parse(url);

		downloader.downloadBuilding(buildingId, httpUrl, new BuildingDownloader.DownloadCallback() {
			@Override
			public void onFailure(Throwable e) {
				// A failed download falls back to the bundle already cached on disk for the same
				// id.
				loadCachedBuilding(String.valueOf(buildingId), buildingId, callback, stayVisible);
			}

			@Override
			public void alreadyDownloaded(long previousBuildingId) {
				loadCachedBuilding(String.valueOf(previousBuildingId), previousBuildingId, callback, stayVisible);
			}

			@Override
			public void onSuccess(String downloadPath, String decryptionKey) {

				// Unless stayVisible is set, the current building is torn down before the new
				// bundle is added; with it, only the tile cache is cleared. If the key then turns
				// out to be invalid, a torn-down building is already gone.
				if (stayVisible) {
					deleteTileCache();
				} else {
					clearCurrentBuildingData();
				}
				BuildingBundleManager manager = new BuildingBundleManager(context, rootDir);
				File destination = new File(downloadPath);
				String s = manager.addBundle(String.valueOf(buildingId), destination, decryptionKey);

				// An empty result from addBundle is reported as an invalid decryption key.
				if (s.isEmpty()) {
					PwLog.warnDebug(TAG, "Decryption key was invalid");
					callback.onFailure(new Exception("Decryption key was invalid"));
				} else {
					onBuilding(String.valueOf(buildingId), callback, stayVisible);
				}
			}
		});
	}

	private void loadCachedBuilding(String buildingId, long previousBuildingId, Callback<Building> callback, boolean stayVisible) {
		//lookup in the building bundle manager...
		BuildingBundleManager manager = new BuildingBundleManager(context, rootDir);
		try {
			logThread("loadCachedBuilding");
			PwLog.info(TAG, "Checking for previously cached building");
			BuildingOptions options = manager.loadBuilding(buildingId);
			if (null != options) {
				PwLog.info(TAG, "Building ID = " + buildingId + " already cached");
				onBuilding(buildingId, callback, stayVisible);
			} else {
				PwLog.warnDebug(TAG, "Building ID = " + buildingId + " not found in cache-- building download failed");
				callback.onFailure(new Exception("Failed to download building " + buildingId));
			}
		} catch (IOException e) {
			PwLog.warnDebug(TAG, "Exception thrown when attempting to load cachedbuilding -- " + e.getLocalizedMessage());
			callback.onFailure(new Exception("Failed to download building " + e.getLocalizedMessage()));
		}
	}

	private void logThread(String lbl) {

		if (Looper.myLooper() == Looper.getMainLooper()) {
			PwLog.verbose(TAG, lbl + " -- Running on Main Thread");
		} else {
			PwLog.verbose(TAG, lbl + " --  NOT Running on Main Thread; Thread name : " + Thread.currentThread().getName() + " id : " + Thread.currentThread().getId());
		}
	}

	private void onBuilding(final String bldgId, Callback<Building> callback, boolean stayVisible) {

		logThread("onBuilding");
		long endTime = System.currentTimeMillis();
		PwLog.info(TAG, "/// <-- Building bundle downloaded" + " -- " + "Elapsed Time: " + (endTime - buildingBundleStartTime)/1000.0 + " seconds"); //NOTE: This is the partial end-time
		try {

			PwLog.info(TAG, "/// --> Starting to initialized the building");
			long initializeElapsedStartTime = System.currentTimeMillis();
			PwLog.info(TAG, "Creating building object from building bundle");

			BuildingBundleManager manager = new BuildingBundleManager(context, rootDir);
			BuildingOptions buildingOptions = manager.loadBuilding(String.valueOf(bldgId));

			if (null != map && null == context) {
				callback.onFailure(new IllegalArgumentException("Map context was null"));
				return;
			}

			if (null == buildingOptions) {
				callback.onFailure(new IllegalArgumentException("Building returned was null"));
				return;
			}

			// This starts a separate thread and does not wait for it. The callback can fire while
			// the content provider is still being filled.
			saveBundleData(context, manager, buildingOptions);

			// The POI type list is replaced rather than merged, so it always reflects the most
			// recently loaded bundle.
			allPoiTypes.clear();
			allPoiTypes.addAll(manager.getAllPoiTypes());

			navigationModule.setBuildingData(manager.getPointsList(), manager.getAllPoints(), manager.getAllSegments());
			// Paths and accessible paths are always replaced, so a bundle without them leaves the
			// helper with none rather than with an earlier building's paths.
			navigationModule.setPaths(manager.getPaths());
			navigationModule.setAccessiblePaths(manager.getAccessiblePaths());

			if (null != buildingOptions) {
				long actualBuildingId = 0;
				// An id that is not numeric is logged to analytics as building 0.
				try {
					actualBuildingId = Long.parseLong(bldgId);
				} catch (NumberFormatException e) {
				}
				MappingAnalytics.logBuildingLoadedEvent(context, actualBuildingId, buildingOptions.getName(), buildingOptions.getVenueGuid());

				endTime = System.currentTimeMillis();

				// The millisecond difference is divided by 1000.0, so 2500 ms is shown as 2.5
				// seconds.
				PwLog.info(TAG, "/// <-- Building finished initializing" + " -- " + "Elapsed Time: " + (endTime - initializeElapsedStartTime)/1000.0 + " seconds"); //NOTE: This is the partial end-time

				BuildingOptions finalBuildingOptions = buildingOptions;
				boolean finalStayVisible = stayVisible;
				// Only the success path hops to the handler thread. The failure callbacks in this
				// method run on whatever thread called onBuilding, so a callback must accept
				// either thread.
				handler.post(() -> onBuildingOptions(finalBuildingOptions, callback, finalStayVisible));
			} else {
				Exception e = new Exception("Could not load Building id = " + bldgId);
				callback.onFailure(e);
			}
		} catch (IOException e) {
			Exception exception = new Exception("Could not load Building id = " + bldgId + ' ' + "error = " + e.getLocalizedMessage());
			callback.onFailure(exception);
		}
	}

	private void onBuildingOptions(@NonNull BuildingOptions buildingOptions, @Nullable Callback<Building> callback, boolean stayVisible) {

		logThread("onBuildingOptions");
		// The options are stored before the Building is created so that setDorvofenMap can rebuild
		// every loaded building on a new map.
		buildingOptionsById.put(buildingOptions.getId(), buildingOptions);

		Building result;
		LoadedBuildingCache buildingCache = LoadedBuildingCache.getInstance();
		try {
			// When there is no map, or the caller asked to keep the current building
			// (stayVisible), the building comes from LoadedBuildingCache and currentBuilding is
			// left as it is. Only the map path makes the result current and caches it.
			if (null != map && !stayVisible) {

				result = map.getOrCreateBuilding(buildingOptions);
				currentBuilding = result;
				buildingCache.putBuilding(currentBuilding);
			} else {

				result = buildingCache.loadBuilding(context, buildingOptions);
			}
			buildingsById.put(result.getId(), result);
			if (null!= callback) {
				callback.onSuccess(result);
			}
		} catch (CoreException e) {
			if (null!= callback) {
				callback.onFailure(e);
			}
			PwLog.warnDebug(TAG, e.getMessage());
		}
	}

	/**
	 * Saves all {@link com.dorvofen.mapping.manager.NetworkPoint} to mapping provider
	 *
	 * @param networkPoints All incoming {@link com.dorvofen.mapping.manager.NetworkPoint} to save.
	 */

	private void saveAllNetworkPoints(Context context, LongSparseArray<NetworkPoint> networkPoints) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		PwLog.debug(TAG, "took There are " + networkPoints.size() + " network points");

		String contextKey = context
				.getApplicationContext().getPackageName();
		for (int i = 0; i < networkPoints.size(); i++) {
			long key = networkPoints.keyAt(i);
			NetworkPoint point = networkPoints.get(key);
			ops.add(ContentProviderOperation.newInsert(MappingProvider.Companion.getCONTENT_URI_POINTS())
					.withValues(PointContract.INSTANCE.toContentValues(
							NetworkTranslator.toPointOptions(point))).build());
		}
		// A failed batch is logged and swallowed, so the caller is not told when some rows were
		// not stored.
		try {
			context.getContentResolver().applyBatch(contextKey + ".Dorvofen.MappingProvider", ops);
		} catch (RemoteException e) {
			PwLog.warn(TAG, "applyBatch error", e);
		} catch (OperationApplicationException e) {
			PwLog.warn(TAG, "applyBatch OperationApplicationException", e);
		}
	}

	/**
	 * Saves all {@link com.dorvofen.mapping.manager.NetworkSegment} to mapping provider
	 *
	 * @param segments All incoming {@link com.dorvofen.mapping.manager.NetworkSegment} to save
	 */
	private void saveAllNetworkSegments(Context context, List<NetworkSegment> segments) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		PwLog.debug(TAG, "took There are " + segments.size() + " network segments");
		String contextKey = context
				.getApplicationContext().getPackageName();
		for (NetworkSegment segment : segments) {
			if (segment != null) {
				ops.add(ContentProviderOperation.newInsert(MappingProvider.Companion.getCONTENT_URI_SEGMENTS())
						.withValues(SegmentContract.INSTANCE.toContentValues(segment)).build());
			}
		}

		try {
			context.getContentResolver().applyBatch(contextKey + ".Dorvofen.MappingProvider", ops);
		} catch (RemoteException e) {
			PwLog.warn(TAG, "applyBatch error", e);
		} catch (OperationApplicationException e) {
			PwLog.warn(TAG, "applyBatch OperationApplicationException", e);
		}
	}

	/**
	 * Saves all {@link PoiType} to mapping provider
	 *
	 * @param poiTypes All incoming {@link PoiType} to save
	 */
	private void saveAllPoiTypes(Context context, List<PoiType> poiTypes) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		PwLog.debug(TAG, "took There are " + poiTypes.size() + " POI types");

		String contextKey = context
				.getApplicationContext().getPackageName();
		for (PoiType pt : poiTypes) {
			ops.add(ContentProviderOperation.newInsert(MappingProvider.Companion.getCONTENT_URI_POI_TYPES())
					.withValues(PoiTypeContract.INSTANCE.toContentValues(pt)).build());
		}

		try {
			context.getContentResolver().applyBatch(contextKey + ".Dorvofen.MappingProvider", ops);
		} catch (RemoteException e) {
			PwLog.warn(TAG, "applyBatch error", e);
		} catch (OperationApplicationException e) {
			PwLog.warn(TAG, "applyBatch OperationApplicationException", e);
		}
	}

	private void saveBuilding(Context context, BuildingOptions iBuilding) {

		context.getContentResolver().insert(MappingProvider.Companion.getCONTENT_URI_BUILDINGS(), BuildingContract.INSTANCE.toContentValues(iBuilding));
	}

	@SuppressLint("StaticFieldLeak")
	private void saveBundleData(final Context context, final BuildingBundleManager manager, final BuildingOptions buildingOptions) {

		// The steps run in this order on a background thread: building row, POI types, floors with
		// their POIs and metadata, network points, then network segments.
		Runnable r = new Runnable() {
			@Override
			public void run() {

				logThread("saveBundleData");
				PwLog.info(TAG, "Saving bundle data for building id : " + buildingOptions.getId() + " ; Name = " + buildingOptions.getName());
				long startTimeOall = System.currentTimeMillis();

				long startTime = System.currentTimeMillis();

				saveBuilding(context, buildingOptions);

				//POI types
				{
					startTime = System.currentTimeMillis();
					saveAllPoiTypes(context, manager.getAllPoiTypes());
					float elapsedTime = (System.currentTimeMillis() - startTime)/1000.0f;
					PwLog.debug(TAG, "took " + elapsedTime + " secs to save all POI types");
				}

				//Floors AND POIs AND metadata
				{
					startTime = System.currentTimeMillis();
					saveWholeBuilding(context, buildingOptions);
					float elapsedTime = (System.currentTimeMillis() - startTime)/1000.0f;
					PwLog.debug(TAG, "took " + elapsedTime + " secs to save all floors and POIs");
				}
				//Network Points
				{
					startTime = System.currentTimeMillis();
					saveAllNetworkPoints(context, manager.getAllPoints());
					float elapsedTime = (System.currentTimeMillis() - startTime)/1000.0f;
					PwLog.debug(TAG, "took " + elapsedTime + " secs to save all network points");
				}
				//Network Segments
				{
					startTime = System.currentTimeMillis();
					saveAllNetworkSegments(context, manager.getAllSegments());
					float elapsedTime = (System.currentTimeMillis() - startTime)/1000.0f;
					PwLog.debug(TAG, "took " + elapsedTime + " secs to save all network segments");
				}

				long elapsedTime = System.currentTimeMillis() - startTimeOall;
				PwLog.info(TAG, "Saving all bundle data for building id : " + buildingOptions.getId() + " took " + elapsedTime + "ms");
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	private void saveWholeBuilding(Context context, BuildingOptions iBuilding) {

		ArrayList<ContentProviderOperation> floorOps = new ArrayList<>();
		ArrayList<ContentProviderOperation> poiOps = new ArrayList<>();
		ArrayList<ContentProviderOperation> metaDataOps = new ArrayList<>();

		String contextKey = context
				.getApplicationContext().getPackageName();
		for (FloorOptions floorOptions : iBuilding.getFloors()) {
			floorOps.add(ContentProviderOperation.newInsert(MappingProvider.Companion.getCONTENT_URI_FLOORS())
					.withValues(FloorContract.INSTANCE.toContentValues(floorOptions))
					.build());
			List<PointOptions> pointOptions = floorOptions.getPoiOptions();
			for (PointOptions p : pointOptions) {
				poiOps.add(ContentProviderOperation.newInsert(MappingProvider.Companion.getCONTENT_URI_POIS())
						.withValues(PoiContract.INSTANCE.toContentValues(p)).build());
				// Existing metadata rows for each POI are deleted right away, outside the batch.
				// The inserts below therefore replace that POI's metadata instead of adding
				// duplicate rows.
				context.getContentResolver().delete(ContentUris.withAppendedId(MappingProvider.Companion.getCONTENT_URI_METADATA(), p.getId()), null, null);
				List<ContentValues> metaDataContentValues = MetaDataContract.INSTANCE.toContentValues(p);
				for (ContentValues insertValue : metaDataContentValues) {
					metaDataOps.add(ContentProviderOperation.newInsert(MappingProvider.Companion.getCONTENT_URI_METADATA())
							.withValues(insertValue)
							.build());
				}
			}
		}
		// The batches run in order: floors, then POIs, then metadata. If one throws, the later
		// batches are skipped and the failure is only logged.
		try {
			context.getContentResolver().applyBatch(contextKey + ".Dorvofen.MappingProvider", floorOps);
			context.getContentResolver().applyBatch(contextKey + ".Dorvofen.MappingProvider", poiOps);
			context.getContentResolver().applyBatch(contextKey + ".Dorvofen.MappingProvider", metaDataOps);
		} catch (RemoteException e) {
			PwLog.warn(TAG, "applyBatch error", e);
		} catch (OperationApplicationException e) {
			PwLog.warn(TAG, "applyBatch OperationApplicationException", e);
		}
	}

	private void startOrStopBroadcastReceiver(boolean start) {

		if (null != context) {
			if (start) {
				PwLog.info(TAG, "Registering debug info receiver");
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("pw_compass_debug_info_received");
				intentFilter.addAction("pw_debug_location_info_received");
				intentFilter.addAction("pw_raw_compass_debug_info_received");
				broadcastMgr.registerReceiver(debugInfoReceiver, intentFilter);
				debugInfoReceiver.setRegistered(true);
			} else {
				// The registered flag keeps unregisterReceiver from being called for a receiver
				// that was never registered.
				if (debugInfoReceiver.isRegistered()) {
					PwLog.info(TAG, "Unregistering debug info receiver");
					broadcastMgr.unregisterReceiver(debugInfoReceiver);
					debugInfoReceiver.setRegistered(false);
				} else {
					PwLog.info(TAG, "Cannot unregister receiver because it was never registered");
				}
			}
		}
	}


	/**
	 * This method loads the building with the given building id. The callback returns a
	 * {@link Building} object which can be used to add geometry to it.
	 *
	 * @param callback        {@link Callback}
	 * @param buildingId      Building identifier to load
	 */
	public void addBuilding(final long buildingId, Callback<Building> callback) {
		String url = constructUrl(buildingId);
		HttpUrl httpUrl = HttpUrl.parse(url);

		downloader.downloadBuilding(buildingId, httpUrl, new BuildingDownloader.DownloadCallback() {
			@Override
			public void onFailure(Throwable e) {
				loadCachedBuilding(String.valueOf(buildingId), buildingId, callback, false);
			}

			@Override
			public void alreadyDownloaded(long previousBuildingId) {
				loadCachedBuilding(String.valueOf(previousBuildingId), previousBuildingId, callback, false);
			}

			@Override
			public void onSuccess(String downloadPath, String decryptionKey) {

				clearCurrentBuildingData();
				BuildingBundleManager manager = new BuildingBundleManager(context, rootDir);
				File destination = new File(downloadPath);
				String s = manager.addBundle(String.valueOf(buildingId), destination, decryptionKey);

				if (s.isEmpty()) {
					PwLog.warnDebug(TAG, "Decryption key was invalid");
					callback.onFailure(new Exception("Decryption key was invalid"));
				} else {
					onBuilding(String.valueOf(buildingId), callback, false);
				}
			}
		});
	}

	/**
	 * This method loads the building from the given building. The callback returns a
	 * {@link Building} object which can be used to add geometry to it.
	 *
	 * @param building          {@link Building} to load
	 * @param callback        {@link Callback}
	 */
	public void addBuilding(@NonNull Building building, Callback<Building> callback) {

		// Only the building's id is used, so the building is fetched again.
		addBuilding(building.getId(), callback);

	}

	/**
	 * Set a {@link Building.OnFloorChangedListener} to be notified as the {@link LocationManager}
	 * detects and changes in the floor the user is standing on.
	 *
	 * Use {@link #removeFloorChangedListener(Building.OnFloorChangedListener)} to unregister the listener.
	 *
	 * @param listener {@link Building.OnFloorChangedListener} to receive calls
	 */
	public void addFloorChangedListener(Building.OnFloorChangedListener listener) {

		if (null == listener) {
			return;
		}
		// Listeners added before a location manager exists are kept here and handed over in
		// setLocationProvider.
		if (null != locationManager) {
			locationManager.addFloorChangedListener(listener);
		} else {
			floorChangeListeners.add(listener);
		}
	}

	/**
	 * Set a {@link LocationManager.LocationListener} to be notified as the user's location is detected
	 * by the {@link LocationManager} or is outside the building.
	 *
	 * Use {@link #removeLocationUpdateListener(LocationManager.LocationListener)} to unregister the listener
	 *
	 * @param listener {@link LocationManager.LocationListener} to receive callback
	 */
	public void addLocationUpdateListener(LocationManager.LocationListener listener) {

		if (null == listener) {
			return;
		}
		// Listeners added before a location manager exists are buffered until setLocationProvider
		// runs.
		if (null != locationManager) {
			locationManager.addLocationListener(listener);
		} else {
			locationListeners.add(listener);
		}
	}

	/**
	 * Attaches the provided building to the provided map, adds geometry of building to the map overlay
	 *
	 * @param newBuilding building to attach
	 * @param map map to attach the building to
	 * @throws CoreException is thrown if map or building is null, or the building data is incomplete
	 */
	public void attachBuildingToMap(Building newBuilding, DorvofenMap map) throws CoreException {

		if (null == map) {
			throw new CoreException("Cannot attach building to map : map is null ");
		}
		if (null == newBuilding || !newBuilding.getBuildingOptions().areComplete()) {
			throw new CoreException("Cannot attach building to map : building is null or building has incomplete data. ");
		}

		// Moving to a different map drops the id lookup built for the previous map.
		if (null != this.map) {
			this.map = null;
			buildingsById.clear();
		}
		this.map = map;
		newBuilding.setMap(map);

		// Adding to MapCache may evict an older entry. An id other than -1 names the evicted
		// building, which is detached from the map before the new one is added.
		Result cacheAddResult = MapCache.getCache().addToCache(newBuilding.getId());
		Long removedBuildingId = cacheAddResult.getEntryRemoved();
		if (cacheAddResult.getSuccess() && removedBuildingId != -1) {
			detachBuildingFromMap(removedBuildingId, map);
		}

		map.addBuilding(newBuilding);
		// An attached building becomes current only when nothing is current yet.
		if (null == this.currentBuilding) {
			this.currentBuilding = newBuilding;
		}
		buildingsById.put(newBuilding.getId(), newBuilding);
	}

	/**
	 * Detach a building from the Map and remove it from the map cache.
	 *
	 * @param buildingId id of building to remove from mapping SDK
	 * @param map map to detach the building from
	 * @throws CoreException is thrown if map is null
	 */
	public void detachBuildingFromMap(long buildingId, DorvofenMap map) throws CoreException {

		if (null == map) {
			throw new CoreException("Cannot detach building from map : map is null ");
		}
		// The passed map replaces the stored map, even when it is a different instance.
		this.map = map;
		// The current building is fully recycled and cleared. Any other loaded building is only
		// detached, and its object stays in LoadedBuildingCache.
		if (null != currentBuilding && currentBuilding.getId() == buildingId) {
			Floor selectedFloor = currentBuilding.getSelectedFloor();
			if (null != selectedFloor) {
				selectedFloor.remove();
			}
			currentBuilding.detach();
			currentBuilding.onRecycle();
			currentBuilding = null;
		} else {
			Building building = LoadedBuildingCache.getInstance().getBuilding(buildingId);
			if (null != building) {
				Floor selectedFloor = building.getSelectedFloor();
				if (null != selectedFloor) {
					selectedFloor.remove();
				}
				building.detach();
			}
		}
		MapCache.getCache().remove(buildingId);

		this.map.removeBuilding(buildingId);
		buildingsById.remove(buildingId);
		buildingOptionsById.remove(buildingId);
	}

	/**
	 * Method to enable All Landmarks on map
	 *
	 * @param enabled enable or disabled
	 */
	public void enableLandmarks(boolean enabled) {

		// navigationModule is set in the constructor, so the flag and the module stay in step.
		if (null != navigationModule) {
			this.landmarksEnabled = enabled;
			navigationModule.enableLandmarks(enabled);
		}
	}

	/**
	 * Enable the SDK to manage the map camera rotation and map tilt. Provides default behavior of
	 * the SDK before making major changes in camera positions.
	 *
	 * @param enabled true if the mapping SDK should manage the camera
	 */
	public void enableManagedCompass(boolean enabled) {
		// The flag is ignored without a location manager, so call this after setLocationProvider.
		if (null != locationManager) {
			managedCompassEnabled = enabled;
		}
	}

	/**
	 * Method to enable oneway routing behaviour
	 *
	 * @param enabled enable or disabled
	 */
	public void enableOnewayRouting(boolean enabled) {
		if (null != navigationModule) {
			navigationModule.enableOnewayRouting(enabled);
			onewayRoutingEnabled = enabled;
		}
	}

	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1Id     point Id of first point of route
	 * @param point2Id     point Id of second point of route.
	 * @param accessible   Set true if you want only accessible routes.
	 *
	 * @return {@link Router} for the found routes.
	 */
	public Router findRoutes(long point1Id, long point2Id, boolean accessible) {

		return navigationModule.findRoutes(point1Id, point2Id, accessible, null);
	}

	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1Id     point Id of first point of route
	 * @param point2Id     point Id of second point of route.
	 * @param accessible   Set true if you want only accessible routes.
	 * @param landmarks flags the landmarks in path
	 *
	 * @return {@link Router} for the found routes.
	 */
	public Router findRoutes(long point1Id, long point2Id, boolean accessible, LongSparseArray<NetworkPoint> landmarks) {

		return navigationModule.findRoutes(point1Id, point2Id, accessible, landmarks);
	}

	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1Id          network point Id of first point of route.
	 * @param point2LatLng point location of second point of route
	 * @param point2FloorId floor Id of second point of route. See
	 *                     {@link com.dorvofen.mapping.model.PointOptions#getFloorId()}.
	 * @param accessible        Set true if you want only accessible routes.
	 *
	 * @return {@link Router} for the found routes.
	 */
	public Router findRoutes(long point1Id, LatLng point2LatLng, long point2FloorId, boolean accessible) {

		return navigationModule.findRoutes(point1Id, point2LatLng, point2FloorId, accessible, null);
	}

	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1Id          network point Id of first point of route.
	 * @param point2LatLng point location of second point of route
	 * @param point2FloorId floor Id of second point of route. See
	 *                     {@link com.dorvofen.mapping.model.PointOptions#getFloorId()}.
	 * @param accessible        Set true if you want only accessible routes.
	 * @param landmarks flags the landmarks in path
	 *
	 * @return {@link Router} for the found routes.
	 */
	public Router findRoutes(long point1Id, LatLng point2LatLng, long point2FloorId, boolean accessible, LongSparseArray<NetworkPoint> landmarks) {

		return navigationModule.findRoutes(point1Id, point2LatLng, point2FloorId, accessible, landmarks);
	}

	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1LatLng location of first point of route
	 * @param point1FloorId floor Id of first point of route. See
	 *                     {@link com.dorvofen.mapping.model.PointOptions#getFloorId()}.
	 * @param point2Id     point Id of second point of route.
	 * @param accessible   Set true if you want only accessible routes.
	 *
	 * @return {@link Router} for the found routes.
	 */
	public Router findRoutes(LatLng point1LatLng, long point1FloorId, long point2Id, boolean accessible) {

		return navigationModule.findRoutes(point1LatLng, point2Id, point1FloorId, accessible, null);
	}

	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1LatLng location of first point of route
	 * @param point1FloorId floor Id of first point of route. See
	 *                     {@link com.dorvofen.mapping.model.PointOptions#getFloorId()}.
	 * @param point2Id     point Id of second point of route.
	 * @param accessible        Set true if you want only accessible routes.
	 * @param landmarks         flags the landmarks in path
	 *
	 * @return {@link Router} for the found routes.
	 */
	public Router findRoutes(LatLng point1LatLng, long point1FloorId, long point2Id, boolean accessible, LongSparseArray<NetworkPoint> landmarks) {

		return navigationModule.findRoutes(point1LatLng, point2Id, point1FloorId, accessible, landmarks);
	}


	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1LatLng location of first point of route
	 * @param point2LatLng point location of second point of route
	 * @param point1FloorId floor Id of first point of route. See
	 *                     {@link com.dorvofen.mapping.model.PointOptions#getFloorId()}.
	 * @param point2FloorId floor Id of second point of route.
	 * @param accessible        {@code true} if only accessible paths to be considered; else {@code false}.
	 *
	 * @return {@link Router} for the found routes.
	 */
	public Router findRoutes(LatLng point1LatLng, LatLng point2LatLng, long point1FloorId, long point2FloorId, boolean accessible) {

		return navigationModule.findRoutes(point1LatLng, point2LatLng, point1FloorId, point2FloorId, accessible, null);
	}

	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1LatLng location of first point of route
	 * @param point2LatLng point location of second point of route
	 * @param point1FloorId floor Id of first point of route. See
	 *                     {@link com.dorvofen.mapping.model.PointOptions#getFloorId()}.
	 * @param point2FloorId floor Id of second point of route.
	 * @param accessible        Set true if you want only accessible routes.
	 * @param landmarks flags the landmarks in path
	 *
	 * @return {@link Router} for the found routes.
	 */
	public Router findRoutes(LatLng point1LatLng, LatLng point2LatLng, long point1FloorId, long point2FloorId, boolean accessible, LongSparseArray<NetworkPoint> landmarks) {

		return navigationModule.findRoutes(point1LatLng, point2LatLng, point1FloorId, point2FloorId, accessible, landmarks);
	}

	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1LatLng location of first point of route
	 * @param point2LatLng point location of second point of route
	 * @param point1FloorId floor Id of first point of route. See
	 *                     {@link com.dorvofen.mapping.model.PointOptions#getFloorId()}.
	 * @param accessible   Set true if you want only accessible routes.
	 *
	 * @return {@link Router} for the found routes.
	 */
	@Deprecated
	public Router findRoutes(LatLng point1LatLng, LatLng point2LatLng, long point1FloorId, boolean accessible) {

		return navigationModule.findRoutes(point1LatLng, point2LatLng, point1FloorId, accessible, null);
	}

	/**
	 * Finds routes from source to destination.
	 *
	 * @param point1LatLng location of first point of route
	 * @param point2LatLng point location of second point of route
	 * @param point1FloorId floor Id of first point of route. See
	 *                     {@link com.dorvofen.mapping.model.PointOptions#getFloorId()}.
	 * @param accessible        Set true if you want only accessible routes.
	 * @param landmarks flags the landmarks in path
	 *
	 * @return {@link Router} for the found routes.
	 */
	@Deprecated
	public Router findRoutes(LatLng point1LatLng, LatLng point2LatLng, long point1FloorId, boolean accessible, LongSparseArray<NetworkPoint> landmarks) {

		return navigationModule.findRoutes(point1LatLng, point2LatLng, point1FloorId, accessible, landmarks);
	}

	/**
	 * Get all available PoiTypes for this building
	 * @return a list of all available {@link PoiType}'s
	 */
	public @NonNull List<PoiType> getAllPoiTypes() {
		// This returns the live list, which is cleared and refilled on every building load.
		return allPoiTypes;
	}

	/**
	 * Get current blue dot acquisition time.
	 */
	public long getBlueDotAcquisitionTime() {

		// Returns 0 when there is no location manager.
		if (null == locationManager) {
			return 0;
		}
		// Calling this getter also logs a blue dot analytics event when a map, a current building
		// and a location are all present.
		if (null != map && null != currentBuilding && null != getCurrentLocation()) {
			MappingAnalytics.logBlueDotEvent(map.getContext(), currentBuilding.getId(), currentBuilding
					.getName(), getCurrentLocation(), locationManager.getLocationTime());
		}
		return locationManager.getLocationTime();
	}

	/**
	 * Method to get all buildings available for this package.
	 *
	 * @return {@link List} of {@link NetworkBuilding} models
	 */
	public List<NetworkBuilding> getBuildings() {

		return buildings;
	}

	/**
	 * Get the cache fallback timeout of the building downloader.
	 *
	 * @return cache fallback timeout
	 */
	public int getCacheFallbackTimeout() {
		return downloader.getCacheFallbackTimeout();
	}

	/**
	 * Returns the current {@link Building} loaded in the {@link DorvofenMapManager}.
	 *
	 * @return {@link Building} currently loaded in the {@link DorvofenMapManager}
	 */
	public Building getCurrentBuilding() {

		return currentBuilding;
	}

	/**
	 * Method to get Current location of user.
	 *
	 * @return current location of the user.
	 */
	public Location getCurrentLocation() {

		// Returns null unless the location manager is animating the location.
		if (isMyLocationEnabled() && null != locationManager) {
			return locationManager.getLastLocation();
		}
		return null;
	}

	/**
	 * Returns the current {@link #MODE_NORMAL}, {@link #MODE_LOCATE_ME}
	 * or {@link #MODE_FOLLOW_ME} for the map.
	 *
	 * @return Mode value defined by one of the {@link DorvofenMapManager} constants.
	 */
	public int getMyLocationMode() {

		if (null != locationManager) {
			// Without a location manager the mode always reads as MODE_NORMAL.
			return locationManager.getTrackingMode();
		}
		return MODE_NORMAL;
	}


	/**
	 * Method to get {@link PointOptions} for a given {@link PointOptions#getId()} id.
	 *
	 * @param pointId  {@link PointOptions#getId()} identifier of the {@link PointOptions}
	 *
	 * @return {@link PointOptions} for the given {@link PointOptions#getId()} id
	 */
	public PointOptions getPoint(long pointId) {

		// The map must be set. The first point with a matching id across all buildings and floors
		// is returned.
		for (Building building : map.getBuildings()) {

			for (FloorOptions floorOptions : building.getFloorOptions()) {

				for (PointOptions pointOptions : floorOptions.getPoiOptions()) {

					if (pointId == pointOptions.getId()) {

						return pointOptions;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Method to get {@link PointOptions} for a given {@link PointOptions#getName()} name.
	 *
	 * @param pointName  {@link PointOptions#getName()} name of the {@link PointOptions}
	 *
	 * @return {@link PointOptions} for the given {@link PointOptions#getName()} name
	 */
	public PointOptions getPointByTitle(String pointName) {

		for (Building building : map.getBuildings()) {

			for (FloorOptions floorOptions : building.getFloorOptions()) {

				for (PointOptions pointOptions : floorOptions.getPoiOptions()) {

					// Names are compared without regard to case, and the first match in building,
					// floor and point order wins.
					if (pointName.equalsIgnoreCase(pointOptions.getName())) {

						return pointOptions;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gets the {@link RouteConfig}.
	 *
	 * @return {@link RouteConfig}
	 */
	public RouteConfig getRouteConfig() {

		if (map != null) {
			return map.getRouteConfig();
		}
		return null;
	}

	/**
	 * This method does nothing.
	 *
	 * @param vGuid   Venue GUID identifier
	 * @param callback         {@link Callback}, never called
	 *
	 */
	@Deprecated
	public void getVenue(String vGuid, Callback<VenueOptions> callback) {


	}


	/**
	 * Is blue dot visible on floor?
	 *
	 * @return true if it is visible on floor.
	 */
	public boolean isBluedotVisibleOnFloor() {

		if (null == locationManager) {
			return false;
		}
		return locationManager.isOnCurrentFloor();
	}

	/**
	 * Is blue dot visible on map?
	 *
	 * @return true if it is visible on map.
	 */
	public boolean isBluedotVisibleOnMap() {

		if (null == locationManager) {
			return false;
		}
		return locationManager.isInsideBuilding();
	}

	/**
	 * Method to check, has management has been set.
	 *
	 * @return {@code true} if management is set; else {@code false}.
	 */
	public boolean isManagedCompassEnabled() {
		// This reports false whenever there is no location manager, whatever the stored flag says.
		return !(null == locationManager) && managedCompassEnabled;
	}

	/**
	 * Returns whether the My Location feature of the {@link DorvofenMap}
	 * is currently enabled.
	 *
	 * @return if enabled, if the {@link DorvofenMap} is showing the
	 * user's location.
	 */
	public boolean isMyLocationEnabled() {

		if (null != locationManager) {
			return locationManager.isAnimatingLocation();
		}
		return false;
	}

	/**
	 * Method to check Oneway Routing behaviour
	 *
	 * @return informs if Oneway Routing behaviour is enabled or disabled
	 */
	public boolean isOnewayRoutingEnabled() {
		return onewayRoutingEnabled;
	}

	/**
	 * This method loads the Building with the given buildingId, or returns the already loaded one.
	 * The callback returns a {@link Building} object which can be used to add geometry to it.
	 *
	 * @param buildingId       building identifier
	 * @param callback         {@link Callback} will return {@link Building}
	 */
	public void loadBuilding(final long buildingId, Callback<Building> callback) {

		// On a cache hit, the callback runs synchronously on the caller's thread. A miss loads
		// with stayVisible set, so the current building is kept.
		Building building = LoadedBuildingCache.getInstance().getBuilding(buildingId);
		if (null == building) {
			loadBuildingInternal(buildingId, callback, true);
		} else {
			callback.onSuccess(building);
		}
	}

	/**
	 * An api for accessing the navigation functions of the SDK
	 * @param options RouteOptions
	 * @return A navigator instance that can be used for navigation
	 */
	public Navigator navigate(RouteOptions options) {

		// Routing with a map requires setDorvofenMap first. navigateWithoutMap uses the context
		// instead.
		if (null == map) {
			throw new IllegalStateException("DorvofenMap must be set before navigating.");
		}


		// The location manager may be null here, and the tolerance in effect at this moment is
		// passed along.
		return new Navigator(map, options, locationManager, currentToleranceLevel);
	}

	/**
	 * An api for accessing the navigation functions of the SDK
	 * @param options RouteOptions
	 * @return A navigator instance that can be used for navigation
	 */
	public Navigator navigateWithoutMap(RouteOptions options) {

		return new Navigator(context, options, locationManager, currentToleranceLevel);
	}

	@Override
	public void onCompassInfoReceived(CompassDebugInfo compassDebugInfo) {

		int myLocationMode = getMyLocationMode();
		// This handles managed compass events only in follow mode with managed compass on.
		// onRawCompassInfoReceived covers the opposite setting, so at most one of the two moves
		// the camera.
		if (myLocationMode != MODE_FOLLOW_ME || !managedCompassEnabled) {
			return;
		}
		// The heading becomes the camera bearing, and the current zoom is carried over into the
		// new camera position.
		float bearing = (float) compassDebugInfo.getHeading();
		float zoomLevel = map.getMap().getCameraPosition().zoom;
		CameraPosition.Builder cameraPositionBuilder = CameraPosition.builder(map.getMap().getCameraPosition());
		cameraPositionBuilder.zoom(zoomLevel);
		cameraPositionBuilder.bearing(bearing);
		CameraPosition cameraPosition = cameraPositionBuilder.build();
		// Separate animator keys ("managed" and "raw") keep the two compass sources apart in the
		// pool.
		animatorPool.animateCamera("managed", map.getMap(), cameraPosition);
	}

	@Override
	public void onDebugInfoListReceived(List<LocationDebugInfo> debugInfo, String source) {

		// Debug dots are drawn only when enabled and a map has been set.
		if (showDebugDots && null != debugDotManager && null != debugInfo) {
			debugDotManager.addDebugDots(debugInfo, source);
		}
	}

	@Override
	public void onDebugInfoReceived(LocationDebugInfo debugInfo) {

		if (showDebugDots && null != debugDotManager && null != debugInfo) {
			debugDotManager.addDebugDot(debugInfo);
		}
	}

	public void onDestroy() {
		// This removes only the current building. Buildings attached through attachBuildingToMap
		// that are not current stay on the map.
		clearCurrentBuildingData();
	}

	@Override
	public void onRawCompassInfoReceived(CompassDebugInfo compassDebugInfo) {

		int myLocationMode = getMyLocationMode();
		// This handles raw compass events only in follow mode with managed compass off.
		if (myLocationMode != MODE_FOLLOW_ME || managedCompassEnabled) {
			return;
		}
		float bearing = (float) compassDebugInfo.getHeading();
		float zoomLevel = map.getMap().getCameraPosition().zoom;
		CameraPosition.Builder cameraPositionBuilder = CameraPosition.builder(map.getMap().getCameraPosition());
		cameraPositionBuilder.zoom(zoomLevel);
		cameraPositionBuilder.bearing(bearing);
		CameraPosition cameraPosition = cameraPositionBuilder.build();
		animatorPool.animateCamera("raw", map.getMap(), cameraPosition);
	}

	/**
	 * This method reloads the {@link Building} with the given building ID. The callback returns a
	 * {@link Building} object which can be used to add geometry to it.
	 *
	 * @param buildingId      building identifier
	 * @param callback        {@link Callback}
	 */
	public void reloadBuilding(final long buildingId, Callback<Building> callback) {

		if (locationManager != null) {
			locationManager.invalidateMarker();
		}
		// The marker is invalidated and location updates are stopped before the download starts.
		// My Location stays off until it is enabled again.
		setMyLocationEnabled(false);
		addBuilding(buildingId, callback);
	}

	/**
	 * Remove the provided {@link com.dorvofen.mapping.model.Building.OnFloorChangedListener} from callback notifications.
	 *
	 * @param listener {@link com.dorvofen.mapping.model.Building.OnFloorChangedListener} to remove
	 */
	public void removeFloorChangedListener(Building.OnFloorChangedListener listener) {

		// Once a location manager exists, this removes only from it. A listener still buffered in
		// floorChangeListeners stays there and is added again to the next manager.
		if (null != locationManager) {
			locationManager.removeFloorChangedListener(listener);
		} else  {
			floorChangeListeners.remove(listener);
		}
	}

	/**
	 * Remove the provided {@link com.dorvofen.mapping.bluedot.LocationManager.LocationListener} from callback notifications.
	 *
	 * @param listener {@link com.dorvofen.mapping.bluedot.LocationManager.LocationListener} to remove
	 */
	public void removeLocationUpdateListener(LocationManager.LocationListener listener) {

		if (null != locationManager) {
			locationManager.removeLocationListener(listener);
		} else  {
			locationListeners.remove(listener);
		}
	}

	/**
	 * Set the cache fallback timeout of the building downloader.
	 *
	 * @param fallbackTimeout cache fallback timeout
	 */
	public void setCacheFallbackTimeout(int fallbackTimeout) {
		downloader.setCacheFallbackTimeout(fallbackTimeout);
	}

	/**
	 * Method will set current building if it is loaded previously.
	 *
	 * @param buildingId {@link BuildingOptions#getId()} identifier of the {@link BuildingOptions}
	 *               that was loaded previously.
	 */
	public void setCurrentBuilding(long buildingId) {

		// An id that was never loaded makes the current building null.
		currentBuilding = buildingsById.get(buildingId);
	}

	/**
	 * This method does nothing.
	 *
	 * @param currentBuilding {@link NetworkBuilding}, ignored
	 */
	public void setCurrentBuilding(NetworkBuilding currentBuilding) {

	}

	/**
	 * Set a {@link Building.OnFloorChangedListener} to be notified as the {@link LocationManager}
	 * detects and changes in the floor the user is standing on.
	 *
	 * Use {@link #removeFloorChangedListener(Building.OnFloorChangedListener)} to unregister the listener.
	 *
	 * @deprecated Use {@link #addFloorChangedListener(Building.OnFloorChangedListener)} instead.
	 *
	 * @param listener {@link Building.OnFloorChangedListener} to receive calls
	 */
	@Deprecated
	public void setFloorChangedListener(@Nullable Building.OnFloorChangedListener listener) {

		addFloorChangedListener(listener);
	}

	/**
	 * The user's floor can be detected using a barometric pressure sensor and the {@link LocationManager}
	 *
	 * @param floorDetectionEnabled whether the pressure sensor is used for floor transitions.
	 */
	public void setFloorTransitionMode(boolean floorDetectionEnabled) {

		if (null == locationManager) {
			PwLog.error(TAG, "Can't enable pressure sensor without locationManager", null);
		} else {

			locationManager.setLocationTracking(floorDetectionEnabled);

		}
	}

	/**
	 * Set {@link com.dorvofen.location_core.PwLocationProvider} to be used to detect user location
	 *
	 * @param locationProvider {@link com.dorvofen.location_core.PwLocationProvider}
	 * @param iBuilding the building object
	 */
	public void setLocationProvider(PwLocationProvider locationProvider, Building iBuilding) {
		PwLog.info(TAG, "***** Setting location provider");
		this.locationProvider = locationProvider;
		Building building = iBuilding;

		// A null building leaves no location manager. Until a new provider is set, the location
		// calls on this class log an error or return defaults.
		if (building == null) {
			PwLog.warnDebug(TAG, "Building can not be null when initializing locationManager");
			locationManager = null;
		} else {
			// The previous manager's updates are stopped before it is replaced, so two managers
			// never feed updates at the same time.
			if (null != locationManager) {
				PwLog.info(TAG, "Stopping existing location manager");
				locationManager.stopLocationUpdates();
			}
			LocationManager.Builder builder = new LocationManager.Builder();
			builder.setAnimateLocation(true);
			builder.setInterpolateLocation(true);
			locationManager = builder.build(this.locationProvider, jwtAuthInterceptor, map, building);

			building.addOnFloorChangedListener(locationManager);
			// Floor listeners are kept after the hand-off and added again to every new location
			// manager. Location listeners are handed over once and then cleared.
			for (Building.OnFloorChangedListener floorChangedListener : floorChangeListeners) {
				locationManager.addFloorChangedListener(floorChangedListener);
			}
			for (LocationManager.LocationListener locationListener : locationListeners) {
				locationManager.addLocationListener(locationListener);
			}
			locationListeners.clear();
		}
	}


	/**
	 * Enables or disables the My Location layer by starting or stopping location updates,
	 * and registers or unregisters the debug info receiver.
	 *
	 * @param enabled whether My Location should be enabled
	 */
	public void setMyLocationEnabled(boolean enabled) {

		if (null == locationManager) {
			PwLog.error(TAG, "Can't enable my location without locationManager", null);
			return;
		} else {
			if (enabled) {
				// Running camera animations are stopped before location updates start.
				animatorPool.stopAnimations();
				locationManager.startLocationUpdates();
			} else {
				locationManager.stopLocationUpdates();
			}
		}
		// The debug receiver follows the same flag, and only once a location manager exists. The
		// early return above leaves it untouched.
		startOrStopBroadcastReceiver(enabled);
	}

	/**
	 * Sets the mode for the My Location function, which controls the camera and
	 * marker in the map.
	 *
	 * @param mode supported are {@link #MODE_NORMAL}, {@link #MODE_LOCATE_ME} and
	 *             {@link #MODE_FOLLOW_ME}
	 */
	public void setMyLocationMode(int mode) {
		// The mode is dropped when there is no location manager, and it is not stored for later.
		if (null != locationManager) {
			locationManager.setTrackingMode(mode);
		}
	}

	/**
	 * Provide a reference to {@link DorvofenMap} to the {@link DorvofenMapManager},
	 * allowing the {@link DorvofenMapManager} to add {@link Building}
	 * objects to the {@link DorvofenMap}.
	 *
	 * @param dorvofenMap a reference to {@link DorvofenMap}.
	 */
	public void setDorvofenMap(DorvofenMap dorvofenMap) {

		if (null != map) {
			this.map = null;
			buildingsById.clear();
		}
		this.map = dorvofenMap;
		// The debug dot manager is rebuilt for the new map using the flag stored earlier by
		// showDebugDots.
		debugDotManager = new DebugDotManager(map, showDebugDots);
		// LongSparseArray keeps its keys in ascending order, so the options are replayed from
		// lowest to highest id. Each replay sets currentBuilding, so with ids 7 and 12 stored,
		// building 12 ends up current. The callback is null because nobody is waiting on a replay.
		for (int i = 0; i < buildingOptionsById.size(); i++) {
			BuildingOptions buildingOptions = buildingOptionsById.valueAt(i);
			onBuildingOptions(buildingOptions, null, false);
		}
	}

	/**
	 * Sets the {@link RouteConfig}.
	 *
	 * @param routeConfig {@link RouteConfig}
	 */
	public void setRouteConfig(RouteConfig routeConfig) {

		if (null != map) {
			map.setRouteConfig(routeConfig);
		}
	}

	public void setToleranceLevel(Tolerance tolerance) {

		currentToleranceLevel = tolerance;
	}

	/**
	 * Sets the blue dots debug mode.
	 *
	 * @param showDebugDots true for debug mode
	 */
	public void showDebugDots(boolean showDebugDots) {

		// The flag is kept even without a debug dot manager, so a later setDorvofenMap picks it
		// up.
		this.showDebugDots = showDebugDots;
		if (null != debugDotManager) {
			debugDotManager.showDebugDots(showDebugDots);
		} else {
			this.showDebugDots = showDebugDots;
		}
	}

	/**
	 * Method to start retrieving blue dots from specific floor.
	 *
	 * @param floorId      id of the floor
	 * @param callback {@link SharedLocationCallback} interface for receiving shared device information
	 */

	public void startRetrievingSharedLocations(long floorId, @Nullable SharedLocationCallback callback) {

		if (null == locationManager) {
			PwLog.error(TAG, "locationManager not set", null);
			return;
		}
		locationManager.startRetrieving(floorId, callback);
	}

	/**
	 * Method to start retrieving blue dots.
	 *
	 * @param callback {@link SharedLocationCallback} interface for receiving shared device information
	 */

	public void startRetrievingSharedLocations(@Nullable SharedLocationCallback callback) {

		if (null == locationManager) {
			PwLog.error(TAG, "locationManager not set", null);
			return;
		}
		locationManager.requestSharedLocations(callback);
	}


	/**
	 * Method to start sharing current device location from one floor to another floor.
	 *
	 * @param fromFloorIdOrName {@link String} name or id of the user's current floor
	 * @param toFloorIdOrName   {@link String} name or id of the floor the user wants to share the location to
	 */

	public void startSharingUserLocation(String fromFloorIdOrName, String toFloorIdOrName) {

		if (null == locationManager) {
			PwLog.error(TAG, "locationManager not set", null);
			return;
		}
		locationManager.startSharingTo(fromFloorIdOrName, toFloorIdOrName);
	}

	/**
	 * Method to stop retrieving shared blue dots.
	 */

	public void stopRetrievingSharedLocations() {

		if (null == locationManager) {
			PwLog.error(TAG, "locationManager not set", null);
			return;
		}
		locationManager.resumeSharing();
	}

	/**
	 * Method to stop sharing current device location to another floor
	 */

	public void stopSharingUserLocation() {

		if (null == locationManager) {
			PwLog.error(TAG, "locationManager not set", null);
			return;
		}
		locationManager.pauseSharing();
	}

	/**
	 * Method to update device name during sharing device location.
	 *
	 * @param name {@link String} name specific device.
	 */

	public void updateDeviceName(String name) {

		if (null == locationManager) {
			PwLog.error(TAG, "locationManager not set", null);
			return;
		}
		locationManager.startSharing(name);
	}

	/**
	 * Method to update device type while locationManager is running.
	 *
	 * @param type {@link String} type of the incoming device while sharing mode of current user.
	 */

	public void updateDeviceType(String type) {

		if (null == locationManager) {
			PwLog.error(TAG, "locationManager not set", null);
			return;
		}
		locationManager.stopSharing(type);
	}
}
