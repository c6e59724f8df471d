/*
 * Describes the SQLite table that stores POI types and converts its rows to and from model
 * objects. The create and drop statements are built from TABLE_NAME and the PoiTypeEntry column
 * names, so a renamed column changes the SQL and the mappers together. fromCursor reads one row
 * into PoiTypeOptions, and toContentValues turns a PoiType into values to write.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.dorvofen.mapping.model.PoiType
import com.dorvofen.mapping.model.PoiTypeOptions

object PoiTypeContract {
    /* Inner class that defines the table contents */
    object PoiTypeEntry : BaseColumns {
        val COLUMN_DESCRIPTION = "description"
        val COLUMN_ID = "id"
        val _ID = BaseColumns._ID
    }

    var TABLE_NAME = "poiType"
        private set

    /**
     * TABLE_NAME must stay declared above this, since object properties initialize in order and a
     * later declaration would put null into the SQL.
     */
    var SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            PoiTypeEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            PoiTypeEntry.COLUMN_ID + " INTEGER UNIQUE," +
            PoiTypeEntry.COLUMN_DESCRIPTION + " TEXT);"
        private set

    var SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME
        private set

    /**
     * The cursor must already sit on a row, and the query must select both the id and description
     * columns.
     */
    internal fun fromCursor(cursor: Cursor): PoiTypeOptions {
        val options = PoiTypeOptions()
        options.id(cursor.getLong(cursor.getColumnIndex(PoiTypeEntry.COLUMN_ID)))
        options.description(cursor.getString(cursor.getColumnIndex(PoiTypeEntry.COLUMN_DESCRIPTION)))
        return options
    }

    fun toContentValues(poiType: PoiType): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(PoiTypeEntry.COLUMN_ID, poiType.id)
        contentValues.put(PoiTypeEntry.COLUMN_DESCRIPTION, poiType.description)

        return contentValues
    }
}
