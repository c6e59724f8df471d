/*
 * Builds the SQLite open helper for a database that holds one NewsFeedEntry table, and supplies
 * Room's lifecycle hooks for it. The delegate creates the table on first open and drops it on
 * destructive migration. On each open it stores the handle and starts invalidation tracking before
 * the callbacks run, and it validates the on-disk layout against twelve expected columns.
 * clearAllTables wipes the rows, then checkpoints and vacuums the file. The CREATE statement and
 * the validation map must describe the same table.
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
 * Concrete database for NewsFeedEntry; with no DAO declared on the superclass, it only handles
 * schema, clearing and change tracking.
 */
public final class NewsFeedDatabase_Impl extends NewsFeedDatabase {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1; the first string after the delegate is the identity hash and must match
    // the value stored in room_master_table by createAllTables.
    RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // All twelve columns are NOT NULL with id as primary key. onValidateSchema below must match this
        // exactly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NewsFeedEntry` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `link` TEXT NOT NULL, `date` INTEGER NOT NULL, `date_string` TEXT NOT NULL, `type` TEXT NOT NULL, `category` TEXT NOT NULL, `body` TEXT NOT NULL, `video_id` TEXT NOT NULL, `video_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keeps a single row, id 42, holding the identity hash that Room compares on later opens;
        // REPLACE overwrites it instead of duplicating it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f24df589304ab1116652bb5a74c6633')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The drop happens before callbacks are told of the destructive migration, so they find
        // the table gone.
        _db.execSQL("DROP TABLE IF EXISTS `NewsFeedEntry`");
        if (NewsFeedDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = NewsFeedDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) NewsFeedDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks are optional, so a null list skips the loop; each registered callback gets
        // onCreate in list order.
        if (NewsFeedDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = NewsFeedDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) NewsFeedDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The field is set before internalInitInvalidationTracker(_db) and the callbacks, so they see it already assigned.
        NewsFeedDatabase_Impl.this.mDatabase = _db;
        // Started before the callbacks run, so any query they issue is already tracked.
        NewsFeedDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (NewsFeedDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = NewsFeedDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) NewsFeedDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers after a migration; no FTS table is declared here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected table layout with the one found in the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 12 matches the twelve columns put below.
        final HashMap<String, TableInfo.Column> _columnsNewsFeedEntry = new HashMap<String, TableInfo.Column>(12);
        // id carries primary-key position 1; every other column has 0, and all twelve have the NOT
        // NULL flag set to true.
        _columnsNewsFeedEntry.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsNewsFeedEntry.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsNewsFeedEntry.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, 1));
        // date is the only INTEGER column besides order; date_string is a separate TEXT column.
        _columnsNewsFeedEntry.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsNewsFeedEntry.put("date_string", new TableInfo.Column("date_string", "TEXT", true, 0, null, 1));
        _columnsNewsFeedEntry.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsNewsFeedEntry.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
        _columnsNewsFeedEntry.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, 1));
        _columnsNewsFeedEntry.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 0, null, 1));
        _columnsNewsFeedEntry.put("video_url", new TableInfo.Column("video_url", "TEXT", true, 0, null, 1));
        _columnsNewsFeedEntry.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, null, 1));
        // `order` is backticked in the CREATE text because it is an SQL keyword.
        _columnsNewsFeedEntry.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        // No foreign keys and no indices, so both sets are empty; an index added to the table must
        // also be added here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsFeedEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsFeedEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsFeedEntry = new TableInfo("NewsFeedEntry", _columnsNewsFeedEntry, _foreignKeysNewsFeedEntry, _indicesNewsFeedEntry);
        // Reads the layout the open database actually has for NewsFeedEntry.
        final TableInfo _existingNewsFeedEntry = TableInfo.read(_db, "NewsFeedEntry");
        if (! _infoNewsFeedEntry.equals(_existingNewsFeedEntry)) {
          // Both layouts are printed so the mismatch can be traced; a false result makes Room fail
          // the open.
          return new RoomOpenHelper.ValidationResult(false, "NewsFeedEntry(com.alsania.android.data.NewsFeedEntry).\n"
                  + " Expected:\n" + _infoNewsFeedEntry + "\n"
                  + " Found:\n" + _existingNewsFeedEntry);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7f24df589304ab1116652bb5a74c6633", "5dda0667832000ba2f51c9cfef9e7261");
    // Passes the context and file name through from config, with _openCallback driving create,
    // migrate and open.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The helper comes from the factory in config, not from a fixed SQLite class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Empties every table in one transaction, then checkpoints the log and compacts the file.
  @Override
  public void clearAllTables() {
    // Refuses main-thread calls unless they were allowed, as the delete, checkpoint and VACUUM are
    // blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the DELETE fails, the transaction ends without being marked successful and the rows
      // stay.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `NewsFeedEntry`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even after a failed delete; the cursor is closed right away because only
      // the checkpoint matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views, so only NewsFeedEntry is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "NewsFeedEntry");
  }
}
