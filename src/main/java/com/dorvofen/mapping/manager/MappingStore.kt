/*
 * Opens the SQLite database for mapping data through SQLiteOpenHelper and creates the building,
 * floor, point, POI type, POI, segment, path and metadata tables on first open. When a device
 * holds an older database version, every table is dropped and created again, so stored rows are
 * discarded rather than migrated. Both steps do nothing if the helper passes a null database,
 * because each statement is called through a safe call.
 */
package com.dorvofen.mapping.manager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class MappingStore(context: Context): SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        val DATABASE_NAME = "mapping.db"
        /**
         * Raising this number makes onUpgrade wipe and rebuild every table on devices that still
         * hold the previous version.
         */
        val DATABASE_VERSION = 2
    }

    /**
     * The tables that poi and metadata reference (building, floor, POI type, then poi itself) are
     * created before the tables that point at them.
     */
    override fun onCreate(database: SQLiteDatabase?) {
        database?.execSQL(BuildingContract.SQL_CREATE_TABLE)
        database?.execSQL(FloorContract.SQL_CREATE_TABLE)
        database?.execSQL(PointContract.SQL_CREATE_TABLE)
        database?.execSQL(PoiTypeContract.SQL_CREATE_TABLE)
        database?.execSQL(PoiContract.SQL_CREATE_TABLE)
        database?.execSQL(SegmentContract.SQL_CREATE_TABLE)
        database?.execSQL(PathContract.INSTANCE.getSQL_CREATE_TABLE())
        database?.execSQL(MetaDataContract.SQL_CREATE_TABLE)
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // there's been a change in the database version so we drop all the tables
        // and recreate them
        dropAllTables(database)
        onCreate(database)
    }

    /**
     * Each drop statement uses IF EXISTS, so a table that is already absent does not stop the
     * rebuild that onCreate performs next.
     */
    private fun dropAllTables(database: SQLiteDatabase?) {
        database?.execSQL(PointContract.SQL_DROP_TABLE)
        database?.execSQL(FloorContract.SQL_DROP_TABLE)
        database?.execSQL(BuildingContract.SQL_DROP_TABLE)
        database?.execSQL(PoiTypeContract.SQL_DROP_TABLE)
        database?.execSQL(PoiContract.SQL_DROP_TABLE)
        database?.execSQL(SegmentContract.SQL_DROP_TABLE)
        database?.execSQL(PathContract.INSTANCE.getSQL_DROP_TABLE())
        database?.execSQL(MetaDataContract.SQL_DROP_TABLE)
    }

}
