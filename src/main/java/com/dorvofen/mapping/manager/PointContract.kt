/*
 * Describes the SQLite table for map points and maps rows to and from PointOptions. The create
 * statement uses BuildingContract and FloorContract names to declare its foreign keys. Reading
 * builds a NetworkPoint and passes it through NetworkTranslator.toPointOptions, the same
 * conversion the network model uses. Writing copies PointOptions fields straight into
 * ContentValues. Booleans are stored as integers 0 and 1, and fromCursor, toContentValues and this
 * column list must stay in step.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.dorvofen.mapping.model.PointOptions

object PointContract {
    /* Inner class that defines the table contents */
    object PointEntry : BaseColumns {
        val _ID = BaseColumns._ID
        val COLUMN_LATITUDE = "latitude"
        val COLUMN_LONGITUDE = "longitude"
        val COLUMN_PORTAL_ID = "portalId"
        val COLUMN_IMAGE_URL = "imageUrl"
        val COLUMN_ANNOTATION = "annotation"
        val COLUMN_ID = "id"
        val COLUMN_FLOOR_ID = "floorId"
        val COLUMN_LEVEL = "level"
        val COLUMN_DESCRIPTION = "description"
        val COLUMN_NAME = "name"
        val COLUMN_ZOOM_LEVEL = "zoomLevel"
        val COLUMN_BUILDING_ID = "buildingId"
        val COLUMN_IS_EXIT = "isExit"
        val COLUMN_CUSTOM_ICON_IMAGE_URL = "customIconImageUrl"
        val COLUMN_IS_ACTIVE = "isActive"
        val COLUMN_IS_ACCESSIBLE = "isAccessible"
        val COLUMN_CATEGORY = "category"
        val COLUMN_POI_TYPE = "poiType"
        val COLUMN_MAX_ZOOM_LEVEL = "maxZoomLevel"
    }

    var TABLE_NAME = "point"
        private set

    /**
     * The autoincrement _ID is the local row key, while the UNIQUE id column holds the point's own
     * identifier. buildingId and floorId reference their parent tables with cascades, so deleting
     * a floor removes its points and renumbering it updates them. SQLite applies these cascades
     * only when foreign key enforcement is switched on for the connection. poiType is a plain
     * INTEGER with no foreign key to the poiType table.
     */
    var SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            PointEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            PointEntry.COLUMN_BUILDING_ID + " INTEGER REFERENCES " +
            BuildingContract.TABLE_NAME + "(" + BuildingContract.BuildingEntry.COLUMN_ID + ")" + " ON DELETE CASCADE ON UPDATE CASCADE," +
            PointEntry.COLUMN_LATITUDE + " REAL," +
            PointEntry.COLUMN_LONGITUDE + " REAL," +
            PointEntry.COLUMN_PORTAL_ID + " TEXT," +
            PointEntry.COLUMN_IMAGE_URL + " TEXT," +
            PointEntry.COLUMN_ANNOTATION + " TEXT," +
            PointEntry.COLUMN_ID + " INTEGER UNIQUE," +
            PointEntry.COLUMN_FLOOR_ID + " INTEGER REFERENCES " +
            FloorContract.TABLE_NAME + "(" + FloorContract.FloorEntry.COLUMN_ID + ")" + " ON UPDATE CASCADE ON DELETE CASCADE," +
            PointEntry.COLUMN_LEVEL + " INTEGER," +
            PointEntry.COLUMN_DESCRIPTION + " TEXT," +
            PointEntry.COLUMN_NAME + " TEXT," +
            PointEntry.COLUMN_ZOOM_LEVEL + " INTEGER," +
            PointEntry.COLUMN_IS_EXIT + " INTEGER," +
            PointEntry.COLUMN_CUSTOM_ICON_IMAGE_URL + " TEXT," +
            PointEntry.COLUMN_IS_ACTIVE + " INTEGER," +
            PointEntry.COLUMN_IS_ACCESSIBLE + " INTEGER," +
            PointEntry.COLUMN_CATEGORY + " TEXT," +
            PointEntry.COLUMN_POI_TYPE + " INTEGER," +
            PointEntry.COLUMN_MAX_ZOOM_LEVEL + " INTEGER" +
            ");"
        private set

    /**
     * IF EXISTS lets the drop run on a database where the table was never created.
     */
    var SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME + ";"
        private set

    /**
     * Sorts points by name from Z to A. In SQLite, NULL sorts below every value, so in descending
     * order unnamed points come last.
     */
    var DEFAULT_SORT: String = PointEntry.COLUMN_NAME + " desc"
        private set

    /**
     * The cursor must be positioned on a row, and the query must select every column read here.
     */
    fun fromCursor(cursor: Cursor) : PointOptions {
        val networkClass = NetworkPoint()

        // Latitude and longitude are stored as two REAL columns and recombined into a single
        // location.
        networkClass.location = NetworkLocation(
                cursor.getDouble(cursor.getColumnIndex(PointEntry.COLUMN_LATITUDE)),
                cursor.getDouble(cursor.getColumnIndex(PointEntry.COLUMN_LONGITUDE)))
        networkClass.portalId = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_PORTAL_ID))
        networkClass.imageUrl = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_IMAGE_URL))
        networkClass.annotation = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_ANNOTATION))
        networkClass.id = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_ID))
        networkClass.floorId = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_FLOOR_ID))
        networkClass.level = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_LEVEL))
        networkClass.description = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_DESCRIPTION))
        networkClass.name = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_NAME))
        networkClass.zoomLevel = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_ZOOM_LEVEL))
        networkClass.buildingId = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_BUILDING_ID))
        // Only a stored 1 gives true; 0 or any other number, for example 2, gives false. The same
        // rule applies to isActive and isAccessible.
        val isExit = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_IS_EXIT))
        networkClass.isExit = isExit == 1L
        networkClass.customIconImageUrl = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_CUSTOM_ICON_IMAGE_URL))
        networkClass.isActive = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_IS_ACTIVE)) == 1L
        networkClass.isAccessible = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_IS_ACCESSIBLE)) == 1L
        networkClass.category = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_CATEGORY))
        networkClass.poiType = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_POI_TYPE))
        networkClass.maxZoomLevel = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_MAX_ZOOM_LEVEL))

        return NetworkTranslator.toPointOptions(networkClass)
    }

    /**
     * _ID is left out, so the database assigns it on insert. Writing a second row with an existing
     * id violates the UNIQUE constraint.
     */
    fun toContentValues(point: PointOptions) : ContentValues {
        val contentValues = ContentValues()
        contentValues.put(PointEntry.COLUMN_LATITUDE, point.location.latitude)
        contentValues.put(PointEntry.COLUMN_LONGITUDE, point.location.longitude)
        contentValues.put(PointEntry.COLUMN_PORTAL_ID, point.portalId)
        contentValues.put(PointEntry.COLUMN_IMAGE_URL, point.imageUrl)
        contentValues.put(PointEntry.COLUMN_ANNOTATION, point.annotation)
        contentValues.put(PointEntry.COLUMN_ID, point.id)
        contentValues.put(PointEntry.COLUMN_FLOOR_ID, point.floorId)
        contentValues.put(PointEntry.COLUMN_LEVEL, point.level)
        contentValues.put(PointEntry.COLUMN_DESCRIPTION, point.description)
        contentValues.put(PointEntry.COLUMN_NAME, point.name)
        contentValues.put(PointEntry.COLUMN_ZOOM_LEVEL, point.zoomLevel)
        contentValues.put(PointEntry.COLUMN_BUILDING_ID, point.buildingId)
        // Booleans are written as 1 or 0 so that fromCursor's check against 1L reads them back
        // unchanged.
        contentValues.put(PointEntry.COLUMN_IS_EXIT, if (point.isExit) 1 else 0)
        contentValues.put(PointEntry.COLUMN_CUSTOM_ICON_IMAGE_URL, point.customIconImageUrl)
        contentValues.put(PointEntry.COLUMN_IS_ACTIVE, if (point.isActive) 1 else 0)
        contentValues.put(PointEntry.COLUMN_IS_ACCESSIBLE, if (point.isAccessible) 1 else 0)
        contentValues.put(PointEntry.COLUMN_CATEGORY, point.category)
        contentValues.put(PointEntry.COLUMN_POI_TYPE, point.poiType)
        contentValues.put(PointEntry.COLUMN_MAX_ZOOM_LEVEL, point.maxZoomLevel)

        return contentValues
    }
}
