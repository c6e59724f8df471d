/*
 * Builds the SQL schema text and insert values for a table of directed point-to-point links, each
 * row holding a start id, an end id and a parent id. The outer class and its nested column holder
 * are singletons reached through INSTANCE, and static initializers fill their names and SQL
 * strings once. The create statement reads the column names from PathEntry, so that nested class
 * is initialized first. toContentValues produces rows keyed by those same column names.
 */
package com.dorvofen.mapping.manager;

import android.content.ContentValues;
import android.provider.BaseColumns;

public final class PathContract {

    public static final PathContract INSTANCE;

    private static String TABLE_NAME = "path";
    /**
     * The UNIQUE constraint covers the start and end pair together, so the same pair under another
     * parent still conflicts on insert.
     */
    private static String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + PathEntry.INSTANCE.get_ID() +" INTEGER PRIMARY KEY AUTOINCREMENT," + PathEntry.INSTANCE.getCOLUMN_START_ID() + " INTEGER," +  PathEntry.INSTANCE.getCOLUMN_END_ID() + " INTEGER," + PathEntry.INSTANCE.getCOLUMN_PARENT() + " INTEGER," + "CONSTRAINT unq UNIQUE (" + PathEntry.INSTANCE.getCOLUMN_START_ID() + ", " + PathEntry.INSTANCE.getCOLUMN_END_ID() + "))";
    private static String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Column names shared by the schema text and toContentValues; _id is the row id name that
     * BaseColumns defines.
     */
    public static final class PathEntry implements BaseColumns {

        public static final PathContract.PathEntry INSTANCE;

        private static String _ID = "_id";
        private static String COLUMN_START_ID = "startId";
        private static String COLUMN_END_ID = "endId";
        private static String COLUMN_PARENT = "parent";

        public final String get_ID() {
            return _ID;
        }

        public final String getCOLUMN_START_ID() {
            return COLUMN_START_ID;
        }

        public final String getCOLUMN_END_ID() {
            return COLUMN_END_ID;
        }

        public final String getCOLUMN_PARENT() {
            return COLUMN_PARENT;
        }

        private PathEntry() {
        }

        static {
            INSTANCE = new PathContract.PathEntry();
            _ID = "_id";
            COLUMN_START_ID = "startId";
            COLUMN_END_ID = "endId";
            COLUMN_PARENT = "parent";
        }
    }

    public final String getTABLE_NAME() {
        return TABLE_NAME;
    }

    public final String getSQL_CREATE_TABLE() {
        return SQL_CREATE_TABLE;
    }

    public final String getSQL_DROP_TABLE() {
        return SQL_DROP_TABLE;
    }

    /**
     * Builds one row from the three ids; _id is left out so SQLite assigns it through
     * AUTOINCREMENT.
     */
    public final ContentValues toContentValues(long startPointId, long endPointId, long parentTileId) {
        ContentValues values = new ContentValues();
        values.put(PathContract.PathEntry.INSTANCE.getCOLUMN_START_ID(), startPointId);
        values.put(PathContract.PathEntry.INSTANCE.getCOLUMN_END_ID(), endPointId);
        values.put(PathContract.PathEntry.INSTANCE.getCOLUMN_PARENT(), parentTileId);
        return values;
    }

    private PathContract() {
    }

    static {
        INSTANCE = new PathContract();
        TABLE_NAME = "path";
        SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + PathEntry.INSTANCE.get_ID() +" INTEGER PRIMARY KEY AUTOINCREMENT," + PathEntry.INSTANCE.getCOLUMN_START_ID() + " INTEGER," +  PathEntry.INSTANCE.getCOLUMN_END_ID() + " INTEGER," + PathEntry.INSTANCE.getCOLUMN_PARENT() + " INTEGER," + "CONSTRAINT unq UNIQUE (" + PathEntry.INSTANCE.getCOLUMN_START_ID() + ", " + PathEntry.INSTANCE.getCOLUMN_END_ID() + "))";
        SQL_DROP_TABLE = "DROP TABLE IF EXISTS" + " " + TABLE_NAME;
    }
}
