package app.geofence.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import app.engagement.database.DatabaseProvider;
import app.engagement.database.Module;
import app.engagement.geofence.QueryBuilder;
import app.geofence.location.GeofenceObserver;
import app.logging.AppLog;

import com.dorvofen.engagement.entities.EventType;
import com.dorvofen.engagement.entities.Geozone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This class provides access to the Geofence SQLite database and implements basic CRUD
 * operations for geofences.
 */
public class GeofenceStore implements Module {

    public static final String TAG = "b";

    public static final String NAME = "c.i.b.h.c.f.b";

    private final DatabaseProvider dbHelper;

    /**
     * A HashSet, so an observer added twice is notified only once.
     */
    private final Set<GeofenceObserver> listeners = new HashSet<>();

    /**
     * Creates a store backed by the given database provider.
     * @param helper DB Helper Class
     */
    public GeofenceStore(DatabaseProvider helper) {
        dbHelper = helper;
    }

    /**
     * Adds a GeofenceObserver to be notified upon geofence changes.
     * @param listener Observer object to add
     */
    public void addListener(GeofenceObserver listener) {
        listeners.add(listener);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLog.debug(TAG, "Creating table Geofences...", null);
        // Column names here must stay in step with GeozoneRecordMapper. Description, BSSID and
        // SSID are never written by it.
        db.execSQL("CREATE TABLE Geofences ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "Name" + " TEXT NOT NULL,"
                + "Latitude" + " DECIMAL(9,6) NOT NULL,"
                + "Longitude" + " DECIMAL(9,6) NOT NULL,"
                + "Radius" + " DECIMAL(10,5) NOT NULL,"
                + "Type" + " TEXT NOT NULL,"
                + "LocationCode" + " TEXT NULL,"
                + "Description" + " TEXT NULL,"
                + "BSSID" + " TEXT NULL,"
                + "SSID" + " TEXT NULL,"
                + "IsMonitored" + " INT NOT NULL,"
                + "IsInside" + " INT NOT NULL"
                + ")");
        AppLog.debug(TAG, "Creating table Geofences... Success!", null);

        AppLog.debug(TAG, "Creating table GeofenceTags...", null);
        // The composite primary key keeps one row per geofence and tag value.
        db.execSQL("CREATE TABLE GeofenceTags ("
                + "GeofenceId" + " INTEGER NOT NULL, "
                + "Value" + " INTEGER NOT NULL, "
                + "PRIMARY KEY (" + "GeofenceId" + "," + "Value" + "), "
                + "FOREIGN KEY (" + "GeofenceId" + ") "
                + "REFERENCES Geofences(" + "_id" + ")"
                + ")");
        AppLog.debug(TAG, "Creating table GeofenceTags... Success!", null);

        AppLog.debug(TAG, "Creating table GeofencesEventTypes...", null);
        // Event types are stored by enum ordinal, with one row per geofence and event type.
        db.execSQL("CREATE TABLE EventTypes ("
                + "GeofenceId" + " INTEGER NOT NULL, "
                + "EventType" + " INTEGER NOT NULL, "
                + "PRIMARY KEY (" + "GeofenceId" + "," + "EventType" + "), "
                + "FOREIGN KEY (" + "GeofenceId" + ") "
                + "REFERENCES Geofences(" + "_id" + ")"
                + ")");
        AppLog.debug(TAG, "Creating table GeofencesEventTypes... Success!", null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema version, so there is nothing to migrate
        AppLog.debug(TAG, "onUpgrade() - fromVersion=" + oldVersion + " toVersion=" + newVersion, null);
    }

    /**
     * Inserts a list of geofences into the database.
     * @param geofences The geofences to insert into the database.
     * @return The row IDs inserted, or null if the list is null or empty.
     */
    public List<Long> insertGeofences(List<Geozone> geofences) {
        List<Long> returnValues = new ArrayList<>();
        if (geofences != null && !geofences.isEmpty()) {
            for (Geozone geofence : geofences) {
                long row = insertGeofence(geofence);
                // -1 marks a null geofence or an id that already existed and was ignored, so those
                // entries are left out.
                if (row != -1) {
                    returnValues.add(row);
                }
            }
        } else {
            AppLog.warn(TAG, "Geofences is null or empty.", null);
            return null;
        }

        for (GeofenceObserver listener : listeners) {
            // Because _id is an INTEGER PRIMARY KEY, the row ids passed here equal the geofence
            // ids.
            listener.removeGeozones(returnValues);
        }

        // This is an empty list, not null, when every geofence was ignored.
        return returnValues;
    }


    /**
     * Inserts a geofence into the database.
     * <p>If the geofence already exists, the existing row is kept
     *
     * @param geofence The geofence to add to the database.
     * @return The row ID inserted, or -1.
     */
    private long insertGeofence(Geozone geofence) {
        if (geofence == null) {
            AppLog.warn(TAG, "Geofence is null.", null);
            return -1;
        }

        long row = -1;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.openWritable();
            // There is one transaction per geofence, so its row, event types and tags commit
            // together. An exception ends the transaction without setTransactionSuccessful and
            // rolls all three back.
            db.beginTransaction();
            ContentValues values = GeozoneRecordMapper.toContentValues(geofence);
            // insert or ignore, so that geofences that were already there are kept
            row = db.insertWithOnConflict("Geofences", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            // Event types and tags are still written when the Geofences row was ignored as already
            // existing.
            insertEventTypes(db, geofence.id, geofence.validEventTypes);
            insertTags(db, geofence.id, geofence.tags);
            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        return row;
    }

    private int insertEventTypes(SQLiteDatabase db, long geofenceId, List<EventType> eventTypes) {
        if (eventTypes == null || eventTypes.size() == 0) {
            AppLog.warn(TAG, "Event type is null or empty.", null);
            return 0;
        }

        int totalInsertCount = 0;
        ContentValues values = new ContentValues();
        for (EventType eventType : eventTypes) {
            values.clear();
            values.put("GeofenceId", geofenceId);
            // The ordinal is what gets stored, so reordering or inserting EventType constants
            // changes the meaning of existing rows.
            values.put("EventType", eventType.ordinal());
            // Replace on conflict, so a duplicate event type overwrites the existing row
            db.insertWithOnConflict("EventTypes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // This counts attempts, including replacements, not distinct new rows.
            totalInsertCount++;
        }
        return totalInsertCount;
    }

    private int insertTags(SQLiteDatabase db, long geofenceId, List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return 0;
        }

        int totalInsertCount = 0;
        ContentValues values = new ContentValues();
        // GeofenceId is set once, and only Value is overwritten on each pass.
        values.put("GeofenceId", geofenceId);
        for (String tag : tags) {
            values.put("Value", tag);
            // Replace on conflict, so a duplicate tag overwrites the existing row
            db.insertWithOnConflict("GeofenceTags", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            totalInsertCount++;
        }
        return totalInsertCount;
    }

    /**
     * Retrieves a Geofence based on the given ID argument.
     * @param geofenceId The geofence ID.
     * @return The geofence by ID.
     */
    public Geozone getGeofence(Long geofenceId) {
        net.sqlcipher.Cursor cursor = null;
        if (geofenceId == null) {
            return null;
        }

        try {
            final SQLiteDatabase db = dbHelper.openReadable();
            final QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder.setTable("Geofences");
            queryBuilder.setSelection("_id" + "=?", geofenceId.toString());
            cursor = queryBuilder.query(db, null, null);
            // _id is the primary key, so at most one row matches.
            Geozone geofence = cursor.moveToNext() ? GeozoneRecordMapper.fromCursor(cursor) : null;
            if (geofence == null) {
                return null;
            }

            // Create a SparseArray and attach event types and tags to it
            SparseArray<Geozone> array = new SparseArray<Geozone>(1);
            // The key is the id modulo Integer.MAX_VALUE, so id 2147483648 becomes key 1. The
            // attach queries bind this key as GeofenceId, so it matches the stored row only while
            // the id is below Integer.MAX_VALUE.
            array.put((int)(geofence.id % Integer.MAX_VALUE), geofence);
            // Each attach step replaces the array entry with a copy that keeps the other step's
            // field, so the result must be read back from the array afterwards.
            attachEventTypes(db, array);
            attachTags(db, array);
            return array.valueAt(0);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Retrieves all geofences.
     * @return All geofences.
     */
    public List<Geozone> getAllGeofences() {
        net.sqlcipher.Cursor cursor = null;
        SparseArray<Geozone> array = new SparseArray<>();
        try {
            final SQLiteDatabase db = dbHelper.openReadable();
            final QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder.setTable("Geofences");
            cursor = queryBuilder.query(db, null, null);
            while (cursor.moveToNext()) {
                Geozone geofence = GeozoneRecordMapper.fromCursor(cursor);
                // Rows whose ids reduce to the same key overwrite each other, and the later row
                // wins.
                array.put((int)(geofence.id % Integer.MAX_VALUE), geofence);
            }
            // With no rows, the attach queries use an empty IN list and match nothing.
            attachEventTypes(db, array);
            attachTags(db, array);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        List<Geozone> fences = new ArrayList<>(array.size());
        // SparseArray iterates in ascending key order, so the list is ordered by reduced id rather
        // than by query order.
        for (int i = 0, l = array.size(); i < l; ++i) {
            fences.add(array.valueAt(i));
        }
        return fences;
    }

    /**
     * Retrieves all monitored geofences.
     * @return All monitored geofences.
     */
    public List<Geozone> getMonitoredGeofences() {
        net.sqlcipher.Cursor cursor = null;
        SparseArray<Geozone> array = new SparseArray<>();
        try {
            final SQLiteDatabase db = dbHelper.openReadable();
            final QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder.setTable("Geofences");
            // The literal 1 matches the IsMonitored value that toContentValues writes for true.
            queryBuilder.setSelection("IsMonitored" + "=1", new String[0]);
            cursor = queryBuilder.query(db, null, null);
            while (cursor.moveToNext()) {
                Geozone geofence = GeozoneRecordMapper.fromCursor(cursor);
                array.put((int)(geofence.id % Integer.MAX_VALUE), geofence);
            }
            attachEventTypes(db, array);
            attachTags(db, array);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        List<Geozone> fences = new ArrayList<>(array.size());
        for (int i = 0, l = array.size(); i < l; ++i) {
            fences.add(array.valueAt(i));
        }
        return fences;
    }

    /**
     * Updates the given geofence.
     *
     * @param geofence Geofence object.
     * @return The number of records updated.
     */
    public int updateGeofence(Geozone geofence) {
        SQLiteDatabase db = null;
        int rows = 0;
        if (geofence == null) {
            AppLog.warn(TAG, "Geofence is null.", null);
            return rows;
        }

        try {
            db = dbHelper.openWritable();
            db.beginTransaction();

            ContentValues values = GeozoneRecordMapper.toContentValues(geofence);
            QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder.setTable("Geofences");
            queryBuilder.setSelection("_id" + "=?", Long.toString(geofence.id));
            // This is zero when no row has this id, yet event types and tags are still written for
            // it.
            rows = queryBuilder.update(db, values);

            // delete existing event types and add new ones
            deleteEventTypes(db, geofence.id);
            // Event types are fully replaced, but tags below are only added, so previous tags
            // remain alongside the new ones.
            insertEventTypes(db, geofence.id, geofence.validEventTypes);

            // add the tags
            insertTags(db, geofence.id, geofence.tags);

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }

        for (GeofenceObserver listener : listeners) {
            // Observers run after the transaction ends, even when no row was updated. An exception
            // skips them.
            listener.deactivateGeozone(geofence.id);
        }

        return rows;
    }

    /**
     * Deletes the geofence with the given id.
     *
     * @param id Geofence id.
     * @return The number of records deleted.
     */
    public int deleteGeofence(Long id) {
        if (id == null) {
            return 0;
        }
        SQLiteDatabase db = null;
        int rows = 0;
        try {
            db = dbHelper.openWritable();
            db.beginTransaction();

            QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder.setTable("Geofences");
            queryBuilder.setSelection("_id" + "=?", id.toString());
            // Only the Geofences row is removed. Its EventTypes and GeofenceTags rows are left by
            // this method.
            rows = queryBuilder.delete(db);

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        for (GeofenceObserver listener : listeners) {
            // Observers are notified whether or not a row existed.
            listener.removeGeozone(id);
        }
        return rows;
    }

    private int deleteEventTypes(SQLiteDatabase db, long geofenceId) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setTable("EventTypes");
        queryBuilder.setSelection("GeofenceId" + "=?", Long.toString(geofenceId));
        // This runs inside the caller's transaction.
        return queryBuilder.delete(db);
    }

    /**
     * Attaches the event types belonging to each geozone to the given Geozone objects in the
     * SparseArray, selecting the appropriate Geozone object to attach to based on the
     * GeofenceId column.
     * The geozones should initially not have event types.
     *
     * @param db the database instance to perform this query on
     * @param geozones contains Geozone objects on which to set event types, without any event
     * types
     */
    private void attachEventTypes(SQLiteDatabase db, SparseArray<Geozone> geozones) {
        // Load the event types for the geofences that we just decoded
        Cursor eventCursor = null;
        try {
            String[] geofenceRows = new String[geozones.size()];
            StringBuilder eventArgs = new StringBuilder("GeofenceId");
            eventArgs.append(" in (");
            for (int i = 0, l = geozones.size(); i < l; ++i) {
                // Keys are bound as strings, with one placeholder per key.
                geofenceRows[i] = String.valueOf(geozones.keyAt(i));
                if (i > 0) eventArgs.append(",");
                eventArgs.append("?");
            }
            eventArgs.append(")");
            eventCursor = db.query("EventTypes",
                    new String[] { "GeofenceId", "EventType" },
                    eventArgs.toString(), geofenceRows, null, null, null);

            SparseArray<List<EventType>> eventCache = new SparseArray<>(geozones.size());
            while (eventCursor.moveToNext()) {
                // The id is reduced the same way as the array keys, so the lookups line up.
                int geofenceId = (int)(eventCursor.getLong(0) % Integer.MAX_VALUE);
                // A stored ordinal outside EventType.values() throws
                // ArrayIndexOutOfBoundsException.
                EventType eventType = EventType.values()[eventCursor.getInt(1)];
                List<EventType> eventTypes = eventCache.get(geofenceId, new ArrayList<EventType>());
                eventTypes.add(eventType);
                eventCache.put(geofenceId, eventTypes);
            }

            // Now add the event types to the Geozones originally inserted into the array
            // NOTE: we can't modify the Geozone objects themselves in the array b/c they're immutable
            for (int i = 0, l = eventCache.size(); i < l; ++i) {
                // Only ids with at least one row are visited, so other zones keep their existing
                // event types.
                int geofenceId = eventCache.keyAt(i);
                // This is non-null because the query selects only ids taken from the array keys.
                Geozone fence = geozones.get(geofenceId);
                // Replace the event types with the list of decoded ones
                geozones.put(geofenceId, fence.copy(fence.id, fence.name, fence.latitude, fence.longitude,
                        fence.radius, fence.type, fence.locationCode, fence.isMonitored, fence.isInside,
                        eventCache.valueAt(i), fence.tags));
            }
        } finally {
            if (eventCursor != null && !eventCursor.isClosed()) {
                eventCursor.close();
            }
        }
    }

    /**
     * Attaches the tags belonging to each geozone to the given Geozone objects in the SparseArray,
     * selecting the appropriate Geozone object to attach to based on the GeofenceId column.
     * The geozones should initially not have tags.
     *
     * @param db the database instance to perform this query on
     * @param geozones contains Geozone objects on which to set tags, without any tags
     */
    private void attachTags(SQLiteDatabase db, SparseArray<Geozone> geozones) {
        // Load the tags for the geofences that we just decoded
        Cursor tagCursor = null;
        try {
            String[] geofenceRows = new String[geozones.size()];
            StringBuilder eventArgs = new StringBuilder("GeofenceId");
            eventArgs.append(" in (");
            for (int i = 0, l = geozones.size(); i < l; ++i) {
                geofenceRows[i] = String.valueOf(geozones.keyAt(i));
                if (i > 0) eventArgs.append(",");
                eventArgs.append("?");
            }
            eventArgs.append(")");
            tagCursor = db.query("GeofenceTags",
                    new String[] { "GeofenceId", "Value" },
                    eventArgs.toString(), geofenceRows, null, null, null);

            SparseArray<List<String>> tagCache = new SparseArray<>(geozones.size());
            while (tagCursor.moveToNext()) {
                // The id is reduced the same way as the array keys, so the lookups line up.
                int geofenceId = (int)(tagCursor.getLong(0) % Integer.MAX_VALUE);
                String tag = tagCursor.getString(1);
                List<String> tags = tagCache.get(geofenceId, new ArrayList<String>());
                tags.add(tag);
                tagCache.put(geofenceId, tags);
            }

            // Now add the tags to the Geozones originally inserted into the array
            // NOTE: we can't modify the Geozone objects themselves in the array b/c they're
            // immutable
            for (int i = 0, l = tagCache.size(); i < l; ++i) {
                // Only ids with at least one tag row are visited, so other zones keep their
                // existing tags.
                int geofenceId = tagCache.keyAt(i);
                Geozone fence = geozones.get(geofenceId);
                // Replace the tags with the list of decoded ones
                geozones.put(geofenceId, fence.copy(fence.id, fence.name, fence.latitude, fence.longitude,
                        fence.radius, fence.type, fence.locationCode, fence.isMonitored,
                        fence.isInside, fence.validEventTypes, tagCache.valueAt(i)));
            }
        } finally {
            if (tagCursor != null && !tagCursor.isClosed()) {
                tagCursor.close();
            }
        }
    }
}
