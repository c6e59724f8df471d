/*
 * Maps NetworkSegment objects to and from rows of the segment table, and holds the SQL that
 * creates and drops that table. fromCursor reads the row a Cursor currently points at into a new
 * segment. toContentValues turns a segment into column values for an insert or update. Both use
 * the column names in SegmentEntry, so a renamed column must be changed in the create statement
 * and in both methods together.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

internal object SegmentContract {
    val TABLE_NAME = "segment"

    /**
     * Each row has two identifiers: the autoincrement _ID row key, and a separate id column that
     * holds the segment's own id. The floorId foreign key cascades, so when SQLite foreign key
     * enforcement is on, deleting or renumbering a floor also removes or updates its segments.
     */
    val SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            SegmentEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            SegmentEntry.COLUMN_ID + " INTEGER, " +
            SegmentEntry.COLUMN_START + " INTEGER, " +
            SegmentEntry.COLUMN_END + " INTEGER, " +
            SegmentEntry.COLUMN_DISTANCE + " REAL, " +
            SegmentEntry.COLUMN_FLOOR_ID + " INTEGER REFERENCES " + FloorContract.TABLE_NAME + "(" + FloorContract.FloorEntry.COLUMN_ID + ") ON DELETE CASCADE ON UPDATE CASCADE, " +
            SegmentEntry.COLUMN_IS_ACTIVE + " INTEGER DEFAULT 0, " +
            SegmentEntry.COLUMN_EXTERNAL_ID + " INTEGER);"

    val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME;"

    /**
     * Orders rows by floor id, highest first.
     */
    val DEFAULT_SORT = SegmentEntry.COLUMN_FLOOR_ID + " desc"

    object SegmentEntry : BaseColumns {
        val _ID = BaseColumns._ID
        val COLUMN_ID = "id"
        val COLUMN_START = "startPointId"
        val COLUMN_END = "endPointId"
        val COLUMN_FLOOR_ID = "floorId"
        val COLUMN_DISTANCE = "distance"
        val COLUMN_IS_ACTIVE = "isActive"
        val COLUMN_EXTERNAL_ID = "externalId"
    }

    /**
     * Every column looked up here must be in the cursor's projection, because getColumnIndex gives
     * -1 for a missing name.
     */
    fun fromCursor(cursor: Cursor): NetworkSegment {
        val startPointId = cursor.getLong(cursor.getColumnIndex(SegmentContract.SegmentEntry.COLUMN_START))
        val endPointId = cursor.getLong(cursor.getColumnIndex(SegmentContract.SegmentEntry.COLUMN_END))
        val distance = cursor.getFloat(cursor.getColumnIndex(SegmentContract.SegmentEntry.COLUMN_DISTANCE))
        val floorId = cursor.getLong(cursor.getColumnIndex(SegmentContract.SegmentEntry.COLUMN_FLOOR_ID))
        // Only a stored 1 reads as active; 0 or any other value gives false.
        val isActive = cursor.getInt(cursor.getColumnIndex(SegmentContract.SegmentEntry.COLUMN_IS_ACTIVE)) == 1
        val externalId = cursor.getLong(cursor.getColumnIndex(SegmentContract.SegmentEntry.COLUMN_EXTERNAL_ID))

        val networkSegment = NetworkSegment(startPointId, endPointId, distance)
        networkSegment.id = cursor.getLong(cursor.getColumnIndex(SegmentContract.SegmentEntry.COLUMN_ID))
        networkSegment.floorId = floorId
        networkSegment.isActive = isActive
        networkSegment.externalId = externalId
        return networkSegment
    }

    fun toContentValues(segment: NetworkSegment): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(SegmentEntry.COLUMN_ID, segment.id)
        contentValues.put(SegmentEntry.COLUMN_START, segment.startPointId)
        contentValues.put(SegmentEntry.COLUMN_END, segment.endPointId)
        contentValues.put(SegmentEntry.COLUMN_FLOOR_ID, segment.floorId)
        contentValues.put(SegmentEntry.COLUMN_DISTANCE, segment.distance)
        // Stored as 1 or 0 to match the check in fromCursor.
        contentValues.put(SegmentEntry.COLUMN_IS_ACTIVE, if (segment.isActive) 1 else 0)
        contentValues.put(SegmentEntry.COLUMN_EXTERNAL_ID, segment.externalId)
        return contentValues
    }
}
