/*
 * Loads one building's map data from files unpacked under the bundle base directory and turns it
 * into BuildingOptions. loadBuilding parses the building JSON, then refills the shared POI type,
 * point, POI, segment and path state from their own files. It resolves each floor's SVG from the
 * bundle folder, an app raw resource or the network, attaches POIs to their floors and translates
 * the result. Points must be loaded before segments because segment lengths are computed from
 * point coordinates. The filled collections and path matrices stay in fields after a load, and the
 * getters expose them until the next load replaces them.
 */
package com.dorvofen.mapping.manager;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import androidx.collection.LongSparseArray;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import com.dorvofen.core.bundles.BundleStore;
import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.model.BuildingOptions;
import com.dorvofen.mapping.model.PoiType;
import com.dorvofen.mapping.model.PoiTypeOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bundle store for building bundles; the per-building fields below describe only the most recently
 * loaded building.
 */
class BuildingBundleManager extends BundleStore<BuildingBundle> {
    private static final String TAG = BuildingBundleManager.class.getSimpleName();
    private static final String BUILDING_FILE = "building.json";
    private static final String POITYPES_FILE = "poiTypes.json";
    private static final String PATHS_FILE = "paths.json";
    private static final String POINTS_FILE = "points.json";
    private static final String SEGMENTS_FILE = "segments.json";
    private static final String POIS_FILE = "pois.json";
    private final List<PoiType> allPoiTypes = new ArrayList<>();
    /**
     * Active points keyed by id; a segment is kept only when both of its endpoint ids are found
     * here.
     */
    private final LongSparseArray<NetworkPoint> allPoints = new LongSparseArray<>();
    private final List<NetworkPoint> allPois = new ArrayList<>();
    private final List<NetworkSegment> allSegments = new ArrayList<>();
    /**
     * Scratch buffer reused by every addSegment call; Location.distanceBetween writes the distance
     * in metres into index 0.
     */
    private final float[] distanceResult = new float[3];
    /**
     * Integer matrices read from paths.json, one per JSON array; each is null when the file is
     * missing or its array fails to parse.
     */
    private int[][] paths;
    private int[][] accessiblePaths;
    /**
     * Number of network attempts resolveSvg makes for one floor before giving up.
     */
    private static final int MAX_RETRIES = 3;
    private Context context;
    /**
     * Active points in file order, rebuilt by each loadPoints call; they are the same objects
     * stored in allPoints.
     */
    private List<NetworkPoint> pointsList;

    public BuildingBundleManager(Context context, String bundleDir) {
        super(bundleDir);
        this.context = context;
    }

    /**
     * Keeps a segment only if both endpoint ids are active points, and overwrites its distance
     * with the geodesic length between them, so ends 10 m apart give 10.0 whatever the file said.
     */
    private void addSegment(NetworkSegment segment) {
        NetworkPoint startPoint = allPoints.get(segment.startPointId);
        NetworkPoint endPoint = allPoints.get(segment.endPointId);
        if (startPoint != null && endPoint != null) {
            Location.distanceBetween(startPoint.location.latitude, startPoint.location.longitude, endPoint.location.latitude, endPoint.location.longitude, distanceResult);
            segment.distance = distanceResult[0];
            allSegments.add(segment);
        } else {
            PwLog.warnDebug(TAG, "Unknown start or end point ids for segment: " + segment);
        }
    }

    /**
     * Parses building.json with Moshi; a missing file raises IOException, while a JSON null yields
     * null, which both loaders return as their result.
     */
    private NetworkBuilding getBuilding(String bundleId) throws IOException {
        String buildingString = stringFromFile(bundleId, BUILDING_FILE);
        if (buildingString == null) {
            throw new IOException("Building file is null");
        }
        return new Moshi.Builder().build().adapter(NetworkBuilding.class).fromJson(buildingString);
    }

    /**
     * Performs a blocking GET with a new client per call and returns the body text only for status
     * 200; any other status or an IOException gives null, which callers treat as a failed
     * download.
     */
    private String getNetworkResponse(String URL) {
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            Request.Builder builder = new Request.Builder();
            builder.get();
            builder.url(URL);
            Response response = okHttpClient.newCall(builder.build()).execute();
            if (response.code() == 200){
                // Reading the body with string() also closes it, so only the non-200 branch needs
                // an explicit close.
                return response.body().string();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks for a raw resource named after the part of the filename before its first dot,
     * lowercased, so "Floor2.svg" is looked up as raw resource "floor2". Returns null when there
     * is no context or no such resource exists.
     */
    private InputStream getSvgFromResources(String filename) {
        String[] parsedFilename = filename.split("\\.");
        InputStream res = null;
        int idRes = 0;
        if (context != null && context.getResources() != null) {
            idRes = context.getResources().getIdentifier(parsedFilename[0].toLowerCase(), "raw", context.getPackageName());
            if (idRes != 0) {
                res = context.getResources().openRawResource(idRes);
            }
        }
        String message = res == null ? "SVG not found in resources for filename = " + filename : "SVG found in resources for filename = " + filename;
        PwLog.info(TAG, message);
        return res;
    }

    /**
     * Same steps as loadBuildingSerial, but each floor's SVG is resolved on its own pooled thread
     * while POIs are grouped on the calling thread. The latch makes translation wait until every
     * floor has been counted down.
     */
    private BuildingOptions loadBuildingParallel(final String buildingId) throws IOException {
        NetworkBuilding building = getBuilding(buildingId);
        if (building == null) {
            return null;
        }

        // load in dependencies
        loadPoiTypes(buildingId);
        loadPoints(buildingId);
        loadPois(buildingId);
        loadSegments(buildingId);
        loadPaths(buildingId);

        // Duplicate type ids keep the last type read.
        final Map<Long, PoiType> typeMap = new java.util.HashMap<>();
        for (PoiType type : allPoiTypes) {
            typeMap.put(type.getId(), type);
        }

        PwLog.info(TAG, " /// --> Starting to resolve SVGs (in parallel)");
        long startTime = System.currentTimeMillis();

        // The count starts at the original floor count. Floors dropped below count down at once,
        // and resolveSvg counts down once on each return, so await ends when every floor is
        // handled.
        CountDownLatch latch = new CountDownLatch(building.floors.size());
        ExecutorService svgPool = Executors.newCachedThreadPool();
        for (int i = 0; i < building.floors.size(); i++) {
            final NetworkFloor floor = building.floors.get(i);
            if (floor.resources != null && !floor.resources.isEmpty()) {
                // todo assuming that there is only one resource per floor
                final NetworkFloorResource currentResource = floor.resources.get(0);
                // Only the first resource of a floor is handed to resolveSvg.
                svgPool.submit(new Runnable() {@Override
                        public void run() {
                            resolveSvg(latch, currentResource, buildingId);
                        }
                    });
            } else {
                PwLog.warnDebug(TAG, "Floor " + floor.name + "[" + floor.id + "] has no resources.");
                // Removing shifts the next floor into index i, so i-- makes the loop visit it;
                // with floors A, B, C and B empty, B is removed and C is then handled at index 1.
                building.floors.remove(floor);
                latch.countDown();
                i--;
            }
        }
        // Stops new submissions; tasks already submitted still run to completion.
        svgPool.shutdown();

        // Groups active POIs by floor id, so POIs on floors 3, 3 and 5 give 3 -> two POIs and 5 ->
        // one.
        LongSparseArray<List<NetworkPoint>> poiMap = new LongSparseArray<>();
        List<NetworkPoint> poiList;
        for (NetworkPoint poi : allPois) {
            if (poiMap.get(poi.floorId) != null) {
                poiList = poiMap.get(poi.floorId);
            } else {
                poiList = new ArrayList<>();
            }
            poiList.add(poi);
            poiMap.put(poi.floorId, poiList);
        }

        // Add POIs to every floor
        for (NetworkFloor floor : building.floors) {
            // Floors with no POIs keep whatever pois value the parsed building gave them.
            if (poiMap.get(floor.id) != null) {
                floor.pois = poiMap.get(floor.id);
            }
        }

        try {
            // On interrupt the load goes on, so some floors may still lack svgResolved.
            latch.await();
        } catch (InterruptedException e) {
            PwLog.warnLog(TAG, "SVG downloads interrupted");
        }

        long endTime = System.currentTimeMillis();
        PwLog.info(TAG, " /// <-- Finished loading SVGs -- Elapsed Time: " + ((double) (endTime - startTime)) / 1000.0 + " seconds");

        BuildingOptions buildingOptions = NetworkTranslator.toBuildingOptions(building);
        buildingOptions.types(typeMap);
        return buildingOptions;
    }
    /**
     * Resolves each floor's SVG one after another on the calling thread. It tries the bundle
     * folder first, then a raw resource copied into the bundle folder, then a single network
     * request whose result is written back to the bundle folder for later loads.
     */
    private BuildingOptions loadBuildingSerial(final String buildingId) throws IOException {
        NetworkBuilding building = getBuilding(buildingId);
        if (building == null) {
            return null;
        }

        // load in dependencies
        loadPoiTypes(buildingId);
        loadPoints(buildingId);
        loadPois(buildingId);
        loadSegments(buildingId);
        loadPaths(buildingId);

        final Map<Long, PoiType> typeMap = new java.util.HashMap<>();
        for (PoiType type : allPoiTypes) {
            typeMap.put(type.getId(), type);
        }

        PwLog.info(TAG, " /// --> Starting to resolve SVGs (sequentially)");
        long startTime = System.currentTimeMillis();

        for (int i = 0; i < building.floors.size(); i++) {
            NetworkFloor floor = building.floors.get(i);
            if (floor.resources != null && !floor.resources.isEmpty()) {
                String filename;
                InputStream resourceStream;
                // todo assuming that there is only one resource per floor
                NetworkFloorResource currentResource = floor.resources.get(0);
                String response = null;
                // check if already available in the bundle directory
                filename = currentResource.svgUrl.substring(currentResource.svgUrl.lastIndexOf('/') + 1);
                response = stringFromFile(buildingId, filename);
                if (response == null) {
                    PwLog.info(TAG, "Checking SVG cache directory for floor " + currentResource.floorId);
                    resourceStream = getSvgFromResources(filename);
                    if (resourceStream != null) {
                        PwLog.info(TAG, "SVG found locally - copying file to bundles directory - floor " + currentResource.floorId + " file - " + filename);
                        String outputDir = getBaseDir() + File.separator + buildingId + File.separator;
                        FileUtils.copyFile(resourceStream, new File(outputDir, filename));
                        // Rereading the copied file confirms it landed in the bundle folder and
                        // supplies the text; a null here falls through to the download.
                        response = stringFromFile(buildingId, filename);
                        if (response == null) {
                            PwLog.info(TAG, "Error resolving SVG after cache directory copy for floor " + currentResource.floorId);
                        } else {
                            PwLog.info(TAG, "SVG resolved from cache for floor " + currentResource.floorId);
                        }
                    }

                    if (response == null) {
                        // Retrieve svg file from network. Only if it was not found locally
                        response = getNetworkResponse(currentResource.svgUrl);
                        if (response == null) {
                            PwLog.warnDebug(TAG, "Error retrieving floor resource SVG (" + currentResource.svgUrl + ") from network");
                            // A failed download skips the assignment below, leaving this floor's
                            // svgResolved unset while the floor stays in the building.
                            continue;
                        }

                        // Write to file after it has been downloaded successfully
                        File storeFile = new File(getBaseDir() + File.separator + buildingId + File.separator + filename);
                        try {
                            // A write failure is only logged; the downloaded text is still used
                            // for this load.
                            FileUtils.writeToFile(response, storeFile);
                        } catch (IOException e) {
                            PwLog.warnDebug(TAG, "Error writing SVG to file: " + e.getLocalizedMessage());
                        }
                    }

                }
                currentResource.svgResolved = response;
            } else {
                PwLog.warnDebug(TAG, "Floor " + floor.name + "[" + floor.id + "] has no resources.");
                building.floors.remove(floor);
                i--;
            }
        }

        // Groups POIs by floor as the parallel loader does, but here keyed in a HashMap.
        Map<Long, List<NetworkPoint>> poiMap = new HashMap<>();
        List<NetworkPoint> poiList;
        for (NetworkPoint poi : allPois) {
            if (poiMap.containsKey(poi.floorId)) {
                poiList = poiMap.get(poi.floorId);
            } else {
                poiList = new ArrayList<>();
            }
            poiList.add(poi);
            poiMap.put(poi.floorId, poiList);
        }

        // Add POIs to every floor
        for (NetworkFloor floor : building.floors) {
            if (poiMap.get(floor.id) != null) {
                floor.pois = poiMap.get(floor.id);
            }
        }

        long endTime = System.currentTimeMillis();
        PwLog.info(TAG, " /// <-- Finished loading SVGs -- Elapsed Time: " + ((double) (endTime - startTime)) / 1000.0 + " seconds");

        BuildingOptions buildingOptions = NetworkTranslator.toBuildingOptions(building);
        buildingOptions.types(typeMap);

        return buildingOptions;
    }

    /**
     * Reads paths.json into two square int matrices from its "paths" and "accessiblePaths" arrays.
     * Each array is parsed in its own try, so a failure in one leaves the other intact.
     */
    private void loadPaths(String buildingId) {
        // paths stays null when the file is absent or not valid JSON.
        paths = null;
        accessiblePaths = null;
        String response = stringFromFile(buildingId, PATHS_FILE);
        JSONObject json = null;
        if (response != null) {
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (json != null) {
            try {
                JSONArray pathsJson = json.getJSONArray("paths");
                // Each row is allocated as wide as the matrix has rows; a shorter row leaves
                // trailing zeros, so in a 3-row matrix the row [4,7] becomes [4,7,0].
                paths = new int[pathsJson.length()][pathsJson.length()];
                for (int j = 0; j < pathsJson.length(); j++) {
                    JSONArray row = pathsJson.getJSONArray(j);
                    for (int i = 0; i < row.length(); i++) {
                        paths[j][i] = row.getInt(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure discards any partly filled matrix.
                paths = null;
            }

            try {
                JSONArray accessiblePathsJson = json.getJSONArray("accessiblePaths");
                accessiblePaths = new int[accessiblePathsJson.length()][accessiblePathsJson.length()];
                for (int j = 0; j < accessiblePathsJson.length(); j++) {
                    JSONArray row = accessiblePathsJson.getJSONArray(j);
                    for (int i = 0; i < row.length(); i++) {
                        accessiblePaths[j][i] = row.getInt(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                accessiblePaths = null;
            }
        }
    }

    /**
     * Replaces allPoiTypes with types from poiTypes.json. The list is cleared before the file
     * check, so a missing file leaves it empty, and the IOException stops the building load before
     * any SVG work.
     */
    private void loadPoiTypes(String buildingId) throws IOException {
        allPoiTypes.clear();
        String poisString = stringFromFile(buildingId, POITYPES_FILE);
        if (poisString == null) {
            throw new IOException("POI types file is null");
        }
        Type type = Types.newParameterizedType(PaginatedQuery.class, NetworkPoiType.class);
        // The file holds a paginated wrapper whose data array carries the entries.
        PaginatedQuery<NetworkPoiType> networkPoiTypes = (PaginatedQuery<NetworkPoiType>) new Moshi.Builder().build().adapter(type).fromJson(poisString);
        for (NetworkPoiType type1 : networkPoiTypes.data) {
            PoiTypeOptions poiTypeOptions = NetworkTranslator.toPoiTypeOptions(type1);
            allPoiTypes.add(new PoiType(poiTypeOptions));
        }
    }

    /**
     * Keeps only active points, both in allPoints for id lookup and in a fresh pointsList in file
     * order.
     */
    private void loadPoints(String buildingId) throws IOException {
        allPoints.clear();
        String singlePointsist = stringFromFile(buildingId, POINTS_FILE);
        if (singlePointsist == null) {
            throw new IOException("Points file is null");
        }
        Type type = Types.newParameterizedType(PaginatedQuery.class, NetworkPoint.class);
        PaginatedQuery<NetworkPoint> networkPoints = (PaginatedQuery<NetworkPoint>) new Moshi.Builder().build().adapter(type).fromJson(singlePointsist);
        // Filter for active points
        pointsList = new ArrayList<>();
        for (NetworkPoint point : networkPoints.data) {
            if (point.isActive) {
                pointsList.add(point);
                allPoints.put(point.id, point);
            }
        }
    }

    /**
     * Keeps only active POIs; the building loaders group them per floor afterwards.
     */
    private void loadPois(String buildingId) throws IOException {
        allPois.clear();
        String poisString = stringFromFile(buildingId, POIS_FILE);
        if (poisString == null) {
            throw new IOException("POIs file is null");
        }
        Type type = Types.newParameterizedType(PaginatedQuery.class, NetworkPoint.class);
        PaginatedQuery<NetworkPoint> networkPois = (PaginatedQuery<NetworkPoint>) new Moshi.Builder().build().adapter(type).fromJson(poisString);
        for (NetworkPoint poi : networkPois.data) {
            if (poi.isActive) {
                allPois.add(poi);
            }
        }
    }

    /**
     * Must run after loadPoints, because each segment and its reverse go through addSegment, which
     * needs both endpoint points. The list ends up with two directed entries per usable segment.
     */
    private void loadSegments(String buildingId) throws IOException {
        allSegments.clear();
        String segmentsString = stringFromFile(buildingId, SEGMENTS_FILE);
        if (segmentsString == null) {
            throw new IOException("Segments file is null");
        }
        Type type = Types.newParameterizedType(PaginatedQuery.class, NetworkSegment.class);
        PaginatedQuery<NetworkSegment> networkSegments = (PaginatedQuery<NetworkSegment>) new Moshi.Builder().build().adapter(type).fromJson(segmentsString);
        for (NetworkSegment segment : networkSegments.data) {
            addSegment(segment);
            NetworkSegment reverseSegment = reverseSegment(segment);
            addSegment(reverseSegment);
        }
    }

    /**
     * Runs on a pool thread and tries the bundle folder, then a raw resource copied into the
     * bundle folder, then up to MAX_RETRIES downloads, setting svgResolved on success. Every
     * return counts the latch down once so that loadBuildingParallel's await can end.
     */
    private void resolveSvg( CountDownLatch latch, NetworkFloorResource floorResource, String buildingId) {
        PwLog.info(TAG,"Resolving SVG for floorId = " + floorResource.floorId);
        String filename;
        InputStream resourceStream;
        String response;
        filename = floorResource.svgUrl.substring(floorResource.svgUrl.lastIndexOf('/') + 1);
        response = stringFromFile(buildingId, filename);
        if (response == null) {
            PwLog.info(TAG,"SVG not resolved for floor " + floorResource.floorId);
            PwLog.info(TAG,"Checking SVG cache directory for floor " + floorResource.floorId);
            resourceStream = getSvgFromResources(filename);
            if (resourceStream != null) {
                PwLog.info(TAG,"SVG found locally - copying file to bundles directory - floor " + floorResource.floorId + " file - " + filename);
                String outputDir = getBaseDir() + File.separator + buildingId + File.separator;
                // If the copy or the reread fails, the code falls through to the download below.
                FileUtils.copyFile(resourceStream, new File(outputDir, filename));
                response = stringFromFile(buildingId, filename);
                if (response == null) {
                    PwLog.info(TAG,"Error resolving SVG after cache directory copy for floor " + floorResource.floorId);
                } else {
                    PwLog.info(TAG,"SVG resolved from cache for floor " + floorResource.floorId);
                    floorResource.svgResolved = response;
                    latch.countDown();
                    return;
                }
            }
            // If still not resolved then download the file
            PwLog.info(TAG,"File not found cache directory for floor- attempting to download SVG " + floorResource.floorId);

            int count = 0;
            // With MAX_RETRIES at 3 this makes at most three requests, with a 100 ms pause after
            // each failed one except the last, so two pauses in all.
            while (response == null && count < MAX_RETRIES) {
                response = getNetworkResponse(floorResource.svgUrl);
                count++;
                if (response == null && count < MAX_RETRIES) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (response == null) {
                PwLog.warnDebug(TAG, "Error retrieving floor resource SVG (" + floorResource.svgUrl + ") from network");
                latch.countDown();
                return;
            }

            // Saves the download so later loads find it in the bundle folder.
            File storeFile = new File(getBaseDir() + File.separator + buildingId + File.separator + filename);
            try {
                FileUtils.writeToFile(response, storeFile);
            } catch (IOException e) {
                PwLog.warnDebug(TAG, "Error writing SVG to file: " + e.getLocalizedMessage());
            }
        }
        PwLog.info(TAG,"Resolved SVG for floor = " + floorResource.floorId + " - file: " + filename);
        floorResource.svgResolved = response;
        latch.countDown();
    }

    /**
     * Builds the opposite-direction copy, carrying over the active flag and floor id; addSegment
     * recomputes its distance anyway.
     */
    private NetworkSegment reverseSegment(NetworkSegment original) {
        NetworkSegment segment = new NetworkSegment(original.endPointId,
                original.startPointId, original.distance);
        segment.isActive = original.isActive;
        segment.floorId = original.floorId;
        return segment;
    }

    /**
     * Reads baseDir/buildingId/filename; callers treat a null result as a missing file.
     */
    private String stringFromFile(String buildingId, String filename) {
        String file = getBaseDir() + File.separator + buildingId + File.separator + filename;
        return FileUtils.stringFromFile(file);
    }

    @Override
    protected void saveBundle(String buildingId) {

    }

    @Override
    protected String add(String identifier, File tempFile, String extra, boolean overwrite) throws net.lingala.zip4j.exception.ZipException, IOException {
        return super.add(identifier, tempFile, extra, overwrite);
    }

    /**
     * Adds with an empty extra and overwrite set to true, turning any exception into a logged
     * warning and an empty string.
     */
    public String addBundle(String identifier, File tempFile) {
        try {
            return add(identifier, tempFile, "", true);
        } catch (Exception e) {
            PwLog.warn(TAG, "addBundle failed: ", e);
            return "";
        }
    }

    /**
     * Same as the two-argument form, but passes the caller's extra through to add.
     */
    public String addBundle(String identifier, File tempFile, String extra) {
        try {
            return add(identifier, tempFile, extra, true);
        } catch (Exception e) {
            PwLog.warn(TAG, "addBundle failed: ", e);
            return "";
        }
    }

    /**
     * Passes false as a fifth argument to the inherited add; failures likewise return an empty
     * string.
     */
    String addBundleWithoutValidation(String identifier, File tempFile) {
        try {
            return add(identifier, tempFile, "", true, false);
        } catch (Exception e) {
            PwLog.warn(TAG, "addBundleWithoutValidation failed: ", e);
            return "";
        }
    }

    @Override
    public void deleteBundle(String identifier) {

    }

    @Override
    protected BuildingBundle getBundle(String identifier, String extra) {
        return null;
    }

    @Override
    public Collection<BuildingBundle> getBundles() {
        return null;
    }

    @Override
    public BuildingBundle getBundle(String identifier) {
        return null;
    }

    @Override
    protected void cleanup(File file) {
        super.cleanup(file);
    }

    /**
     * Returns the matrix built by the last loadPaths call, or null.
     */
    int[][] getAccessiblePaths() {
        return accessiblePaths;
    }

    /**
     * Returns the internal list itself, so later loads and caller changes show through it.
     */
    public List<PoiType> getAllPoiTypes() {
        return allPoiTypes;
    }

    /**
     * Returns the live map, which holds only active points from the last load.
     */
    public LongSparseArray<NetworkPoint> getAllPoints() {
        return allPoints;
    }

    /**
     * Holds both directions of every segment whose endpoints were found.
     */
    public List<NetworkSegment> getAllSegments() {
        return allSegments;
    }

    int[][] getPaths() {
        return paths;
    }

    /**
     * Null until the first loadPoints call.
     */
    public List<NetworkPoint> getPointsList() {
        return pointsList;
    }

    /**
     * On API level 26 (Oreo) and later the serial loader is used; older versions resolve floor
     * SVGs in parallel.
     */
    BuildingOptions loadBuilding(final String buildingId) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return loadBuildingSerial(buildingId);
        }
        return loadBuildingParallel(buildingId);
    }
}
