/*
 * Builds the SQLite open helper for a database that holds a single EventItem table, and supplies
 * the Room hooks that helper calls. On first open the delegate creates the table and records an
 * identity hash. On destructive migration it drops the table. On every open it stores the handle
 * and starts invalidation tracking before running registered callbacks, and it checks the on-disk
 * layout against the expected columns. clearAllTables deletes all rows, then checkpoints and
 * vacuums the file. createInvalidationTracker registers the one table so observers hear of its
 * changes. The CREATE text and the column map in onValidateSchema describe the same table and must
 * change together.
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
import java.util.Set;

/**
 * Concrete database for EventItem; its superclass declares no DAO methods, so this class only
 * wires schema, clearing and change tracking.
 */
public final class EventItemsDatabase_Impl extends EventItemsDatabase {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1 is given to the delegate; the first string after the delegate is the
    // identity hash and must equal the one createAllTables writes into room_master_table, or Room
    // rejects the file on open.
    RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and uuid is the primary key. onValidateSchema below must list the same
        // columns, types and key, or the check fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EventItem` (`uuid` TEXT NOT NULL, `label` TEXT NOT NULL, `start_at` INTEGER NOT NULL, `start_date` TEXT NOT NULL, `start_time` TEXT NOT NULL, `doors_open` TEXT NOT NULL, `location_name` TEXT NOT NULL, `location_address` TEXT NOT NULL, `location_address_2` TEXT NOT NULL, `location_city_state_zip` TEXT NOT NULL, `description` TEXT NOT NULL, `vip_upgrades_left` INTEGER NOT NULL, `location_lat` REAL NOT NULL, `location_long` REAL NOT NULL, `share_event_text` TEXT NOT NULL, `share_check_in_text` TEXT NOT NULL, `is_featured` INTEGER NOT NULL, `category` TEXT NOT NULL, `color` INTEGER NOT NULL, `external_url` TEXT NOT NULL, `signups_enabled` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // room_master_table keeps a single row with id 42; INSERT OR REPLACE overwrites that row
        // instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8139d4b9bff3a4e86800b3e3d90a79f4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The table is dropped before callbacks hear of the destructive migration, so they see the
        // emptied schema.
        _db.execSQL("DROP TABLE IF EXISTS `EventItem`");
        // The callback list may be null when none were registered, so each loop is guarded; its
        // size is read once before iterating.
        if (EventItemsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = EventItemsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) EventItemsDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation of a new file to each registered callback in list order; the tables
        // themselves are made in createAllTables.
        if (EventItemsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = EventItemsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) EventItemsDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The field is set before internalInitInvalidationTracker(_db) and the callbacks run, so they all find it in place.
        EventItemsDatabase_Impl.this.mDatabase = _db;
        // Runs before the callbacks, so the tracker is ready when any of them touches the
        // database.
        EventItemsDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (EventItemsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = EventItemsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) EventItemsDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers after a migration; no FTS table is declared here,
        // so there is normally nothing to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected table layout with the one found in the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 22 matches the 22 columns put below.
        final HashMap<String, TableInfo.Column> _columnsEventItem = new HashMap<String, TableInfo.Column>(22);
        // Arguments are name, SQL type, NOT NULL flag, primary-key position (1 for uuid, the only
        // key column; 0 for every other), default value (none) and 1, the same for every column.
        _columnsEventItem.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsEventItem.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("start_at", new TableInfo.Column("start_at", "INTEGER", true, 0, null, 1));
        _columnsEventItem.put("start_date", new TableInfo.Column("start_date", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("start_time", new TableInfo.Column("start_time", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("doors_open", new TableInfo.Column("doors_open", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("location_name", new TableInfo.Column("location_name", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("location_address", new TableInfo.Column("location_address", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("location_address_2", new TableInfo.Column("location_address_2", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("location_city_state_zip", new TableInfo.Column("location_city_state_zip", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("vip_upgrades_left", new TableInfo.Column("vip_upgrades_left", "INTEGER", true, 0, null, 1));
        // location_lat and location_long are the only REAL columns and must stay REAL in both the
        // CREATE text and here.
        _columnsEventItem.put("location_lat", new TableInfo.Column("location_lat", "REAL", true, 0, null, 1));
        _columnsEventItem.put("location_long", new TableInfo.Column("location_long", "REAL", true, 0, null, 1));
        _columnsEventItem.put("share_event_text", new TableInfo.Column("share_event_text", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("share_check_in_text", new TableInfo.Column("share_check_in_text", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("is_featured", new TableInfo.Column("is_featured", "INTEGER", true, 0, null, 1));
        _columnsEventItem.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, 1));
        _columnsEventItem.put("external_url", new TableInfo.Column("external_url", "TEXT", true, 0, null, 1));
        _columnsEventItem.put("signups_enabled", new TableInfo.Column("signups_enabled", "INTEGER", true, 0, null, 1));
        // `order` needs backticks in the CREATE statement because it is an SQL keyword; here it is
        // just a map key.
        _columnsEventItem.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        // The table has no foreign keys or indices, so both sets are empty; adding an index to the
        // table without adding it here would fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventItem = new TableInfo("EventItem", _columnsEventItem, _foreignKeysEventItem, _indicesEventItem);
        // Reads the columns, foreign keys and indices that the open database actually has for
        // EventItem.
        final TableInfo _existingEventItem = TableInfo.read(_db, "EventItem");
        // A difference in any column's name, type, nullability or key position, or in the foreign
        // keys or indices, makes the two unequal.
        if (! _infoEventItem.equals(_existingEventItem)) {
          // The message prints both layouts side by side so a mismatch can be diagnosed; a false
          // result makes Room fail the open.
          return new RoomOpenHelper.ValidationResult(false, "EventItem(com.alsania.android.data.EventItem).\n"
                  + " Expected:\n" + _infoEventItem + "\n"
                  + " Found:\n" + _existingEventItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8139d4b9bff3a4e86800b3e3d90a79f4", "5690791141c4cca531b1dd8e1be6030c");
    // Passes the context and file name from config through unchanged, with _openCallback handling
    // create, migrate and open.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory taken from config builds the actual helper, so the SQLite implementation is
    // chosen by the configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Empties every table in one transaction, then checkpoints the log and compacts the file.
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless main-thread queries were allowed, since the
    // delete, checkpoint and VACUUM all do disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `EventItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, even after a failed delete; the cursor is closed at once because only the
      // checkpoint's effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps are empty and EventItem is the only watched
    // table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "EventItem");
  }
}
