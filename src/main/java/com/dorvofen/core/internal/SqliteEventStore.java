/*
 * Stores events in a single SQLite table. Every operation opens the helper and database at its
 * start and closes both before it returns, so no connection outlives a call. All four operations
 * hold the same lock around that open, work, close sequence, which keeps one thread from closing
 * the database while another uses it. Any change of schema version drops the tables and recreates
 * them, discarding queued events.
 */
package com.dorvofen.core.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.dorvofen.core.analytics.AnalyticEvent;

import java.util.ArrayList;

class SqliteEventStore implements EventStore {
    private final Object lock = new Object();
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    /**
     * Walks the cursor from first to last row; an empty cursor reports isAfterLast at once and
     * yields an empty list.
     */
    private static ArrayList<Event> readEvents(Cursor c) {
        if (c == null) {
            return null;
        }

        ArrayList<Event> result = new ArrayList<Event>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            Event e = new Event(c);
            result.add(e);
        }
        return result;
    }

    @Override
    public int deleteEvents(Context context, Long[] eventIds) {
        synchronized (lock) {
            ensureOpen(context);
            // Builds the WHERE clause by joining the ids, so ids {4, 7} give "_id IN (4, 7)"; the
            // ids are Long values written as numbers, so no arguments are bound.
            StringBuilder where = new StringBuilder(EventColumns._ID).append(" IN (");
            where.append(TextUtils.join(", ", eventIds));
            where.append(")");
            int deleted = database.delete(DatabaseHelper.EVENT_TABLE_NAME, where.toString(), null);
            closeResources();
            return deleted;
        }
    }

    @Override
    public long insertEvent(Context context, Event event) {
        // handle a null event
        if (event == null) {
            return -1;
        }

        synchronized (lock) {
            ensureOpen(context);
            // toContentValues() is final in Event, so an AnalyticEvent supplies its columns
            // through toAnalyticContentValues() instead.
            ContentValues contentValues = event instanceof AnalyticEvent ?
                    ((AnalyticEvent)event).toAnalyticContentValues() :
                    event.toContentValues();
            // insert returns -1 when the row could not be written, and that value is stored on the
            // event as its id.
            long eventId = database.insert(DatabaseHelper.EVENT_TABLE_NAME, null, contentValues);

            event.setEventId(eventId);
            closeResources();
            return eventId;
        }
    }

    @Override
    public ArrayList<Event> getAllEvents(Context context) {
        synchronized (lock) {
            ensureOpen(context);
            Cursor cursor = database
                    .query(DatabaseHelper.EVENT_TABLE_NAME, EventColumns.PROJECTION, null, null, null, null, null);
            ArrayList<Event> events = readEvents(cursor);
            cursor.close();
            closeResources();
            return events;
        }
    }

    void closeResources()
    {
        if (database != null) {
            database.close();
            database = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    @Override
    public long countEvents(Context context) {
        synchronized (lock) {
            ensureOpen(context);
            SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM " + DatabaseHelper.EVENT_TABLE_NAME);
            long count = statement.simpleQueryForLong();
            statement.close();
            closeResources();
            return count;
        }

    }

    /**
     * Creates the helper and opens the database only when the previous call's closeResources left
     * them null, so the open, work, close order must stay inside the lock.
     */
    void ensureOpen(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }

        if (database == null) {
            database = helper.getWritableDatabase();
        }
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String EVENT_TABLE_NAME = "event";

        /**
         * Changing this number triggers onUpgrade or onDowngrade on existing installs, and both
         * wipe stored events.
         */
        private static final int DATABASE_VERSION = 5;
        private static final String DATABASE_NAME = "dorvofen_core.db";

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Columns are created in the same order as EventColumns.PROJECTION.
            db.execSQL("CREATE TABLE " + EVENT_TABLE_NAME + " (" + EventColumns._ID + " INTEGER PRIMARY KEY,"
                    + "endpoint TEXT,body TEXT,event_type"
                    + " INTEGER,session_id TEXT,eventname TEXT,parameters TEXT);");
        }


        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Treats a downgrade the same as an upgrade, dropping and recreating the tables rather
            // than failing to open.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int o, int n) {
            // drop any old tables and recreate
            db.execSQL("DROP TABLE IF EXISTS analytics");
            db.execSQL("DROP TABLE IF EXISTS core_service_task");
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
            onCreate(db);
        }
    }
}
