/*
 * Serves point, floor, building, point-of-interest, segment and metadata tables of a MappingStore
 * database through the ContentProvider interface, routing each request by uri pattern. attachInfo
 * must run first: it builds the public content uris from the manifest authority and registers the
 * uri patterns. query, insert, getType, update and delete then dispatch on those patterns through
 * chains of equality checks. Writes run inside a database transaction and, once committed, notify
 * observers of the table's collection uri. insert acts as an upsert keyed on an id column, or on a
 * start/end pair for segments, and applyBatch wraps a whole batch in one outer transaction so the
 * nested per-call transactions commit or roll back together.
 */
package com.dorvofen.mapping.manager

import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

import com.dorvofen.core.PwLog

import java.util.ArrayList

/**
 * Provider for point, floor, and, building information. Uses
 * [MappingStore] to persist changes across application runs.
 */
class MappingProvider : ContentProvider() {
    private val TAG: String = MappingProvider::class.java.getSimpleName()

    /**
     * Match codes returned by uriMatcher. The dispatch methods compare them with == only, so their
     * distinct power-of-two values are never combined here.
     */
    val POINTS: Int = 1
    val POINT: Int = 2
    val POINT_SEARCH: Int = 4
    val FLOORS: Int = 8
    val FLOOR: Int = 16
    val FLOOR_SEARCH: Int = 32
    val BUILDINGS: Int = 64
    val BUILDING: Int = 128
    val BUILDING_SEARCH: Int = 256
    val POIS: Int = 512
    val POI_TYPES: Int = 1024
    val SEGMENTS: Int = 2048
    val PATHS: Int = 4096
    val METADATA: Int = 8192
    val METADATA_SEARCH: Int = 16384

    /**
     * Authority taken from the ProviderInfo in attachInfo. It prefixes every content uri and every
     * registered pattern.
     */
    private var AUTHORITY: String? = null

    /**
     * Used to match incoming content uris for query, update, insert, and, delete
     * operations.
     */
    private var uriMatcher: UriMatcher? = null
    /**
     * Underlying database for storing point and floor entries.
     */
    private var mappingStore: MappingStore? = null

    /**
     * Only creates the store object. Every data method dereferences mappingStore with !!, so none
     * of them may run before this.
     */
    override fun onCreate(): Boolean {
        mappingStore = MappingStore(context!!)
        return true
    }

    override fun attachInfo(context: Context, info: ProviderInfo?) {
        // The platform's attachInfo calls onCreate itself, so the store exists before the uris and
        // patterns below are set up.
        super.attachInfo(context, info)
        // Without a ProviderInfo the authority falls back to a default, and the uris and patterns
        // below are still built from it.
        AUTHORITY = info?.authority ?: ""
        // These assignments write the shared companion uris, so if several instances are attached,
        // the last one's authority wins.
        CONTENT_URI_POINTS = Uri.parse("content://" + AUTHORITY + "/points")
        CONTENT_URI_FLOORS = Uri.parse("content://" + AUTHORITY + "/floors")
        CONTENT_URI_BUILDINGS = Uri.parse("content://" + AUTHORITY + "/buildings")
        CONTENT_URI_POIS = Uri.parse("content://" + AUTHORITY + "/pois")
        CONTENT_URI_POI_TYPES = Uri.parse("content://" + AUTHORITY + "/poiTypes")
        CONTENT_URI_SEGMENTS = Uri.parse("content://" + AUTHORITY + "/segments")
        CONTENT_URI_PATHS = Uri.parse("content://" + AUTHORITY + "/paths")
        CONTENT_URI_METADATA = Uri.parse("content://" + AUTHORITY + "/metadata")

        // Patterns are tried in registration order. For each table the '#' pattern, registered
        // before '*', claims any all-digit last segment: /points/42 yields POINT, while
        // /points/lab yields POINT_SEARCH.
        uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        uriMatcher!!.addURI(AUTHORITY!!, "/points", POINTS)
        uriMatcher!!.addURI(AUTHORITY!!, "/points/#", POINT)
        uriMatcher!!.addURI(AUTHORITY!!, "/points/*", POINT_SEARCH)
        uriMatcher!!.addURI(AUTHORITY!!, "/floors", FLOORS)
        uriMatcher!!.addURI(AUTHORITY!!, "/floors/#", FLOOR)
        uriMatcher!!.addURI(AUTHORITY!!, "/floors/*", FLOOR_SEARCH)
        uriMatcher!!.addURI(AUTHORITY!!, "/buildings", BUILDINGS)
        uriMatcher!!.addURI(AUTHORITY!!, "/buildings/#", BUILDING)
        uriMatcher!!.addURI(AUTHORITY!!, "/buildings/*", BUILDING_SEARCH)
        uriMatcher!!.addURI(AUTHORITY!!, "/pois", POIS)
        uriMatcher!!.addURI(AUTHORITY!!, "/poiTypes", POI_TYPES)
        uriMatcher!!.addURI(AUTHORITY!!, "/segments", SEGMENTS)
        uriMatcher!!.addURI(AUTHORITY!!, "/paths", PATHS)
        uriMatcher!!.addURI(AUTHORITY!!, "/metadata", METADATA)
        uriMatcher!!.addURI(AUTHORITY!!, "/metadata/#", METADATA_SEARCH)
    }

    /**
     * Reads through the readable database. Collection codes pass the caller's selection, arguments
     * and sort straight to SQLite. Item codes ignore the caller's selection and filter on _id from
     * the last path segment. Search codes ignore it too and build a LIKE filter. Any code without
     * a branch here throws.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val db = mappingStore!!.readableDatabase
        val match = uriMatcher!!.match(uri)
        if (match == POINTS) {
            return db.query(PointContract.TABLE_NAME, projection, selection,
                    selectionArgs, null, null, sortOrder)


        } else if (match == POINT) {
            // The matcher only routes an all-digit segment here, and it is bound as the single _id
            // argument.
            val id = uri.getLastPathSegment()
            return db.query(PointContract.TABLE_NAME, projection, "_id=?",
                    arrayOf<String>(id), null, null, sortOrder)

        } else if (match == POINT_SEARCH) {
            // Wraps the segment for a substring match bound to both placeholders. For example,
            // /points/lab gives '%lab%', which matches a name or a description containing 'lab'.
            val query = "%" + uri.getLastPathSegment() + "%"
            val builder = SelectionBuilder()
            builder.table(PointContract.TABLE_NAME)
                    .where(PointContract.PointEntry.COLUMN_NAME + " LIKE ? OR "
                            + PointContract.PointEntry.COLUMN_DESCRIPTION + " LIKE ?", query, query)
            return builder.query(db, projection, sortOrder)
        } else if (match == BUILDINGS) {
            return db.query(BuildingContract.TABLE_NAME, projection, selection,
                    selectionArgs, null, null, sortOrder)
        } else if (match == BUILDING) {
            val id = uri.getLastPathSegment()
            return db.query(BuildingContract.TABLE_NAME, projection, "_id=?",
                    arrayOf<String>(id), null, null, sortOrder)

        } else if (match == BUILDING_SEARCH) {
            val query = "%" + uri.getLastPathSegment() + "%"
            val builder = SelectionBuilder()
            builder.table(BuildingContract.TABLE_NAME)
                    .where(BuildingContract.BuildingEntry.COLUMN_NAME + " LIKE ? OR "
                            + BuildingContract.BuildingEntry.COLUMN_ADDRESS + " LIKE ?", query, query)
            return builder.query(db, projection, sortOrder)
        } else if (match == FLOORS) {
            return db.query(FloorContract.TABLE_NAME, projection, selection,
                    selectionArgs, null, null, sortOrder)
        } else if (match == FLOOR) {
            val id = uri.getLastPathSegment()
            return db.query(FloorContract.TABLE_NAME, projection, "_id=?",
                    arrayOf<String>(id), null, null, sortOrder)

        } else if (match == FLOOR_SEARCH) {
            val query = "%" + uri.getLastPathSegment() + "%"
            val builder = SelectionBuilder()
            builder.table(FloorContract.TABLE_NAME)
                    .where(FloorContract.FloorEntry.COLUMN_FLOOR_NAME + " LIKE ? OR "
                            + FloorContract.FloorEntry.COLUMN_LEVEL + " LIKE ?", query, query)
            return builder.query(db, projection, sortOrder)
        } else if (match == POIS) {
            return db.query(PoiContract.TABLE_NAME, projection, selection,
                    selectionArgs, null, null, sortOrder)
        } else if (match == POI_TYPES) {
            return db.query(PoiTypeContract.TABLE_NAME, projection, selection,
                    selectionArgs, null, null, sortOrder)
        } else if (match == SEGMENTS) {
            return db.query(SegmentContract.TABLE_NAME, projection, selection,
                    selectionArgs, null, null, sortOrder)
        } else if (match == METADATA_SEARCH) {
            // The last segment here is a POI id, not a metadata row id. It selects every metadata
            // row attached to that POI.
            val id = uri.getLastPathSegment()
            val where = MetaDataContract.MetaDataEntry.COLUMN_POI_ID + "=?"
            val args = arrayOf<String>(id)
            return db.query(MetaDataContract.TABLE_NAME, projection, where, args, null, null, sortOrder)
        } else {
            throw RuntimeException("Unknown uri: " + uri)
        }


    }

    /**
     * Each table branch is an upsert inside one transaction. If an exception occurs, the
     * transaction ends without being marked successful, so SQLite rolls the write back, and the
     * exception is rethrown. Observers of the table's collection uri are notified only after the
     * commit.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var uriType: Uri? = null
        val db = mappingStore!!.writableDatabase
        db.beginTransaction()
        val match = uriMatcher!!.match(uri)
        try {
        if (match == POINTS) {
            // getAsLong yields null when the id is absent or not numeric. With the -1 fallback the
            // update matches only a row stored with id -1; otherwise it matches nothing and the
            // values are inserted.
            val id = values?.getAsLong(PointContract.PointEntry.COLUMN_ID)?: -1
            insertOrUpdate(db, PointContract.TABLE_NAME, values, PointContract.PointEntry.COLUMN_ID
                    + " = ?", arrayOf<String>(id.toString()))
            uriType = CONTENT_URI_POINTS
        } else if (match == FLOORS) {
            val id =  values?.getAsLong(FloorContract.FloorEntry.COLUMN_ID)?: -1
            insertOrUpdate(db, FloorContract.TABLE_NAME, values, FloorContract.FloorEntry.COLUMN_ID
                    + " = ?", arrayOf<String>(id.toString()))
            uriType = CONTENT_URI_FLOORS
        } else if (match == BUILDINGS) {
            val id =  values?.getAsLong(BuildingContract.BuildingEntry.COLUMN_ID)?: -1
            insertOrUpdate(db, BuildingContract.TABLE_NAME, values, BuildingContract.BuildingEntry.COLUMN_ID
                    + " = ?", arrayOf<String>(id.toString()))
            uriType = CONTENT_URI_BUILDINGS
        } else if (match == POIS) {
            val id =  values?.getAsLong(PoiContract.PoiEntry.COLUMN_ID)?: -1
            insertOrUpdate(db, PoiContract.TABLE_NAME, values, PoiContract.PoiEntry.COLUMN_ID
                    + " = ?", arrayOf<String>(id.toString()))
            uriType = CONTENT_URI_POIS
        } else if (match == POI_TYPES) {
            val id =  values?.getAsLong(PoiTypeContract.PoiTypeEntry.COLUMN_ID)?: -1
            insertOrUpdate(db, PoiTypeContract.TABLE_NAME, values, PoiTypeContract.PoiTypeEntry.COLUMN_ID
                    + " = ?", arrayOf<String>(id.toString()))
            uriType = CONTENT_URI_POI_TYPES
        } else if (match == SEGMENTS) {
            // Segments have no id column here, so the start/end pair is the key, and a missing
            // endpoint counts as 0. For example, start 3 and end 9 updates the row with those
            // endpoints or inserts a new one.
            val start = values?.getAsLong(SegmentContract.SegmentEntry.COLUMN_START)?: 0
            val end = values?.getAsLong(SegmentContract.SegmentEntry.COLUMN_END)?: 0
            val selection = SegmentContract.SegmentEntry.COLUMN_START + " = ? AND " + SegmentContract.SegmentEntry.COLUMN_END + " = ?"
            insertOrUpdate(db, SegmentContract.TABLE_NAME, values, selection,
                    arrayOf<String>(start.toString(), end.toString()))
            uriType = CONTENT_URI_SEGMENTS
        } else if (match == METADATA) {
            // Metadata is inserted without a lookup, so the same values sent twice are written
            // twice unless the table's own constraints reject them.
            db.insert(MetaDataContract.TABLE_NAME, null, values)
            uriType = CONTENT_URI_METADATA
        } else {
            // An unmatched uri ends the transaction uncommitted, sends no notification and returns
            // null.
            PwLog.warnDebug(TAG, "Error -- unexpected case in switch statement")
            db.endTransaction()
            return null
        }
        } catch (e: Exception) {
            db.endTransaction()
            throw e
        }

        db.setTransactionSuccessful()
        db.endTransaction()
        val context = context
        context!!.getContentResolver().notifyChange(uriType, null)
        // The returned uri is the request uri with a '-1' segment appended, whatever row was
        // written.
        return uri.buildUpon().appendPath((-1).toString()).build()
    }

    /**
     * Collection and search codes report the dir type because they can return many rows. Only the
     * numeric item patterns report the item type, and codes without a branch throw.
     */
    override fun getType(uri: Uri): String? {
        val match = uriMatcher!!.match(uri)
        return if (match == POINTS || match == POINT_SEARCH) {
            "vnd.android.cursor.dir/vnd.dorvofen.point"
        } else if (match == POINT) {
            "vnd.android.cursor.item/vnd.dorvofen.point"
        } else if (match == BUILDINGS || match == BUILDING_SEARCH) {
            "vnd.android.cursor.dir/vnd.dorvofen.building"
        } else if (match == BUILDING) {
            "vnd.android.cursor.item/vnd.dorvofen.building"
        } else if (match == FLOORS || match == FLOOR_SEARCH) {
            "vnd.android.cursor.dir/vnd.dorvofen.floor"
        } else if (match == FLOOR) {
            "vnd.android.cursor.item/vnd.dorvofen.floor"
        } else if (match == POIS) {
            "vnd.android.cursor.dir/vnd.dorvofen.poi"
        } else if (match == POI_TYPES) {
            "vnd.android.cursor.dir/vnd.dorvofen.poiType"
        } else if (match == SEGMENTS) {
            "vnd.android.cursor.dir/vnd.dorvofen.segments"
        } else if (match == METADATA) {
            "vnd.android.cursor.dir/vnd.dorvofen.metadata"
        } else {
            throw IllegalArgumentException("Unknown uri: " + uri)
        }
    }

    /**
     * Only the points, floors and buildings collection uris are updated, each in its own
     * transaction with the caller's selection. Any other uri returns 0 without touching the
     * database or notifying observers.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val match = uriMatcher!!.match(uri)
        if (match == POINTS) {
            val db = mappingStore!!.writableDatabase
            db.beginTransaction()
            val count = db.update(PointContract.TABLE_NAME, values,
                    selection, selectionArgs)
            context!!.getContentResolver().notifyChange(CONTENT_URI_POINTS, null)
            db.setTransactionSuccessful()
            db.endTransaction()
            return count
        } else if (match == FLOORS) {
            val db = mappingStore!!.writableDatabase
            db.beginTransaction()
            val count = db.update(FloorContract.TABLE_NAME, values,
                    selection, selectionArgs)
            context!!.getContentResolver().notifyChange(CONTENT_URI_FLOORS, null)
            db.setTransactionSuccessful()
            db.endTransaction()
            return count
        } else if (match == BUILDINGS) {
            val db = mappingStore!!.writableDatabase
            db.beginTransaction()
            val count = db.update(BuildingContract.TABLE_NAME, values,
                    selection, selectionArgs)
            context!!.getContentResolver().notifyChange(CONTENT_URI_BUILDINGS, null)
            db.setTransactionSuccessful()
            db.endTransaction()
            return count
        } else {
            return 0
        }
    }

    /**
     * Deletes with the caller's selection inside one transaction, and a null selection removes
     * every row of the table. Unmatched uris end the transaction uncommitted and return 0 without
     * notification.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var uriType: Uri? = null
        var count = 0

        val db = mappingStore!!.writableDatabase
        db.beginTransaction()
        val match = uriMatcher!!.match(uri)
        if (match == POINTS) {
            count = db.delete(PointContract.TABLE_NAME, selection,
                    selectionArgs)
            uriType = CONTENT_URI_POINTS
        } else if (match == FLOORS) {
            count = db.delete(FloorContract.TABLE_NAME, selection,
                    selectionArgs)
            uriType = CONTENT_URI_FLOORS
        } else if (match == BUILDINGS) {
            count = db.delete(BuildingContract.TABLE_NAME, selection,
                    selectionArgs)
            uriType = CONTENT_URI_BUILDINGS
        } else if (match == POIS) {
            count = db.delete(PoiContract.TABLE_NAME, selection,
                    selectionArgs)
            uriType = CONTENT_URI_POIS
        } else if (match == POI_TYPES) {
            count = db.delete(PoiTypeContract.TABLE_NAME, selection,
                    selectionArgs)
            uriType = CONTENT_URI_POI_TYPES
        } else if (match == SEGMENTS) {
            count = db.delete(SegmentContract.TABLE_NAME, selection,
                    selectionArgs)
            uriType = CONTENT_URI_SEGMENTS
        } else if (match == METADATA_SEARCH) {
            // As in query, the last segment is a POI id, so all metadata of that POI is removed.
            val id = uri.getLastPathSegment()
            val where = MetaDataContract.MetaDataEntry.COLUMN_POI_ID + " = ? "
            count = db.delete(MetaDataContract.TABLE_NAME, where, arrayOf<String>(id.toString()))
            uriType = CONTENT_URI_METADATA
        } else {
            db.endTransaction()
            return 0
        }

        db.setTransactionSuccessful()
        db.endTransaction()
        val context = context
        context!!.getContentResolver().notifyChange(uriType, null)
        return count
    }

    /**
     * Attempt to update the given values, and if they fail, create a new record.
     */
    private fun insertOrUpdate(db: SQLiteDatabase, tableName: String, values: ContentValues?, whereClause: String, whereArgs: Array<String>) {
        // Updates first, so an existing row keeps any columns absent from values. Zero rows
        // affected means no match, and the insert then uses CONFLICT_REPLACE, which deletes any
        // row clashing on a unique constraint and writes these values instead. For example, if
        // point id 7 is already stored, count is 1 and no insert happens.
        val count = db.update(tableName, values, whereClause, whereArgs)
        if (count == 0) {
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * super.applyBatch runs each operation through insert, update or delete, whose own
     * transactions nest inside this one. On Android, a nested transaction ended without success
     * makes the outer one fail too, so the batch commits or rolls back as a whole.
     */
    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> {
        val db = mappingStore!!.writableDatabase
        db.beginTransaction()
        try {
            // If any operation throws, setTransactionSuccessful is skipped and the finally block
            // rolls the entire batch back.
            val result = super.applyBatch(operations)
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        /**
         * The default sort order for this table
         */
        val DEFAULT_SORT: String = "_id asc"
        /**
         * Static uris shared by every caller in the process. They are assigned in attachInfo, and
         * reading one before that throws UninitializedPropertyAccessException.
         */
        lateinit var CONTENT_URI_POINTS: Uri
        lateinit var CONTENT_URI_FLOORS: Uri
        lateinit var CONTENT_URI_BUILDINGS: Uri
        lateinit var CONTENT_URI_PATHS: Uri
        lateinit var CONTENT_URI_POIS: Uri
        lateinit var CONTENT_URI_POI_TYPES: Uri
        lateinit var CONTENT_URI_SEGMENTS: Uri
        lateinit var CONTENT_URI_METADATA: Uri
    }
}
