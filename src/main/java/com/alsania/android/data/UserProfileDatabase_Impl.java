/*
 * Implements the Room database that keeps one table of user profile rows and one of per-event rows
 * with barcode and ticket color. createOpenHelper supplies a delegate that creates both tables and
 * runs registered callbacks on create, open and destructive migration. On open it validates each
 * table's columns against the expected layout. clearAllTables wipes both tables in a transaction
 * and then compacts the file. createInvalidationTracker registers both table names so observers
 * learn of changes.
 */
package com.alsania.android.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.HashSet;

public final class UserProfileDatabase_Impl extends UserProfileDatabase {

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version is 1. The first hash string must equal the one createAllTables inserts
        // into room_master_table, and the second is the legacy identity hash RoomOpenHelper also
        // accepts.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {

            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The is_ flags and point counts are INTEGER, and every column is NOT NULL, so a
                // row with any null field is rejected. Because uuid is the primary key, a second
                // row with the same uuid conflicts.
                db.execSQL("CREATE TABLE IF NOT EXISTS `UserProfileResponse` (`uuid` TEXT NOT NULL, `first_name` TEXT NOT NULL, `last_name` TEXT NOT NULL, `full_name` TEXT NOT NULL, `email` TEXT NOT NULL, `zip` TEXT NOT NULL, `address` TEXT NOT NULL, `state` TEXT NOT NULL, `current_user_points` INTEGER NOT NULL, `all_time_user_points` INTEGER NOT NULL, `is_gift_card_eligible` INTEGER NOT NULL, `is_vip_upgrade_eligible` INTEGER NOT NULL, `is_picture_with_potus_eligible` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
                // eventUuid is the key, so each event has at most one row; event_date is stored as
                // INTEGER, not TEXT.
                db.execSQL("CREATE TABLE IF NOT EXISTS `UserProfileEvents` (`eventUuid` TEXT NOT NULL, `event_name` TEXT NOT NULL, `event_date` INTEGER NOT NULL, `is_checked_in` INTEGER NOT NULL, `is_vip_requested` INTEGER NOT NULL, `is_picture_with_potus_requested` INTEGER NOT NULL, `barcode` TEXT NOT NULL, `ticket_color` TEXT NOT NULL, PRIMARY KEY(`eventUuid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row for id 42 however often this runs. Its
                // identity_hash is the same string passed to RoomOpenHelper, and the stored value
                // is checked against that string on open.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e4235d5bd7a347cc74ca83aeebbab0e2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Both tables are dropped before the loop runs, so the callbacks receive a db with
                // neither table present.
                db.execSQL("DROP TABLE IF EXISTS `UserProfileResponse`");
                db.execSQL("DROP TABLE IF EXISTS `UserProfileEvents`");
                // A null callback list skips the loop, and an empty one runs zero times. The two methods below
                // behave the same way.
                if (UserProfileDatabase_Impl.this.mCallbacks != null) {
                    int size = UserProfileDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) UserProfileDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (UserProfileDatabase_Impl.this.mCallbacks != null) {
                    int size = UserProfileDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) UserProfileDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set before internalInitInvalidationTracker(db) and the loop run, so
                // both already see this db through mDatabase.
                UserProfileDatabase_Impl.this.mDatabase = db;
                UserProfileDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (UserProfileDatabase_Impl.this.mCallbacks != null) {
                    int size = UserProfileDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) UserProfileDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Drops any triggers Room uses to keep FTS tables in sync; this schema declares no
                // FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Capacity 13 matches the column count. Each Column gives the name, SQL type,
                // not-null flag, primary-key position (1 for uuid, 0 otherwise), default value
                // (none) and the created-from value 1.
                HashMap hashMap = new HashMap(13);
                hashMap.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
                hashMap.put("first_name", new TableInfo.Column("first_name", "TEXT", true, 0, null, 1));
                hashMap.put("last_name", new TableInfo.Column("last_name", "TEXT", true, 0, null, 1));
                hashMap.put("full_name", new TableInfo.Column("full_name", "TEXT", true, 0, null, 1));
                hashMap.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, 1));
                hashMap.put("zip", new TableInfo.Column("zip", "TEXT", true, 0, null, 1));
                hashMap.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, 1));
                hashMap.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
                hashMap.put("current_user_points", new TableInfo.Column("current_user_points", "INTEGER", true, 0, null, 1));
                hashMap.put("all_time_user_points", new TableInfo.Column("all_time_user_points", "INTEGER", true, 0, null, 1));
                hashMap.put("is_gift_card_eligible", new TableInfo.Column("is_gift_card_eligible", "INTEGER", true, 0, null, 1));
                hashMap.put("is_vip_upgrade_eligible", new TableInfo.Column("is_vip_upgrade_eligible", "INTEGER", true, 0, null, 1));
                hashMap.put("is_picture_with_potus_eligible", new TableInfo.Column("is_picture_with_potus_eligible", "INTEGER", true, 0, null, 1));
                // The expected layout has no foreign keys and no indices.
                TableInfo expected = new TableInfo("UserProfileResponse", hashMap, new HashSet(0), new HashSet(0));
                // TableInfo.read takes the actual columns from the open db, so a column added,
                // dropped or retyped outside Room makes the comparison fail.
                TableInfo found = TableInfo.read(db, "UserProfileResponse");
                if (!expected.equals(found)) {
                    // Validation stops at the first mismatching table, so the events table is not
                    // checked in this case. The message prints both layouts.
                    return new RoomOpenHelper.ValidationResult(false, "UserProfileResponse(com.alsania.android.data.UserProfileResponse).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                // Same check for the events table, with 8 columns and eventUuid as primary key.
                HashMap hashMap2 = new HashMap(8);
                hashMap2.put("eventUuid", new TableInfo.Column("eventUuid", "TEXT", true, 1, null, 1));
                hashMap2.put("event_name", new TableInfo.Column("event_name", "TEXT", true, 0, null, 1));
                hashMap2.put("event_date", new TableInfo.Column("event_date", "INTEGER", true, 0, null, 1));
                hashMap2.put("is_checked_in", new TableInfo.Column("is_checked_in", "INTEGER", true, 0, null, 1));
                hashMap2.put("is_vip_requested", new TableInfo.Column("is_vip_requested", "INTEGER", true, 0, null, 1));
                hashMap2.put("is_picture_with_potus_requested", new TableInfo.Column("is_picture_with_potus_requested", "INTEGER", true, 0, null, 1));
                hashMap2.put("barcode", new TableInfo.Column("barcode", "TEXT", true, 0, null, 1));
                hashMap2.put("ticket_color", new TableInfo.Column("ticket_color", "TEXT", true, 0, null, 1));
                TableInfo expectedEvents = new TableInfo("UserProfileEvents", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo foundEvents = TableInfo.read(db, "UserProfileEvents");
                if (!expectedEvents.equals(foundEvents)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserProfileEvents(com.alsania.android.data.UserProfileEvents).\n Expected:\n" + expectedEvents + "\n Found:\n" + foundEvents);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e4235d5bd7a347cc74ca83aeebbab0e2", "5d36e5ecb9a6206502eb4656b9ec5c68");
        // The helper is built with the configured name and with the RoomOpenHelper as its
        // callback, so the factory's SQLite helper routes create, upgrade and open through the
        // delegate above.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    // Empties both tables in one transaction, then checkpoints the log and compacts the file.
    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread unless main-thread queries were allowed in its
        // configuration.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes commit together. If the second throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back the first.
            super.beginTransaction();
            db.execSQL("DELETE FROM `UserProfileResponse`");
            db.execSQL("DELETE FROM `UserProfileEvents`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, even after a failure, so the write-ahead log is checkpointed into
            // the main file. The cursor is closed at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open on this connection.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views need mapping; both table names are registered so writes to
        // either notify observers.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "UserProfileResponse", "UserProfileEvents");
    }
}
