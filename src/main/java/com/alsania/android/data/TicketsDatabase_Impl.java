/*
 * Builds the SQLite open helper for a database holding one UserEventTicket table, supplies Room's
 * lifecycle hooks and hands out its DAO. The delegate creates the table on first open and drops it
 * on destructive migration. On each open it stores the handle and starts invalidation tracking
 * before the callbacks run, and it validates ten expected columns against the file. clearAllTables
 * wipes the rows, then checkpoints and vacuums. getTicketDao builds a UserEventTicketDaoImpl bound
 * to this database the first time it is called and returns that same instance afterwards.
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
 * Concrete tickets database: it adds schema handling, clearing, change tracking and a single
 * cached DAO to TicketsDatabase.
 */
public final class TicketsDatabase_Impl extends TicketsDatabase {
  /**
   * Null until getTicketDao first runs, then reused; volatile so a thread reading it outside the
   * lock sees a fully built instance.
   */
  private volatile ItemStore _userEventTicketDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 2 is given to the delegate; the first string after it is the identity hash
    // and must equal the one stored in room_master_table.
    RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Ten NOT NULL columns with uuid as primary key. event_is_virtual is stored as INTEGER,
        // and onValidateSchema below must agree with all of it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserEventTicket` (`uuid` TEXT NOT NULL, `event_name` TEXT NOT NULL, `event_location` TEXT NOT NULL, `event_doors_open` TEXT NOT NULL, `event_date_time` TEXT NOT NULL, `event_ticket_type` TEXT NOT NULL, `event_ticket_color` TEXT NOT NULL, `event_ticket_owner` TEXT NOT NULL, `event_ticket_barcode` TEXT NOT NULL, `event_is_virtual` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // room_master_table keeps one row, id 42; REPLACE overwrites its hash rather than adding a
        // row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd900392e05d6b321b0d6afe8c6a68760')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The table is dropped before callbacks learn of the destructive migration, so they see it
        // already gone.
        _db.execSQL("DROP TABLE IF EXISTS `UserEventTicket`");
        if (TicketsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TicketsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) TicketsDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // A null callback list skips the loop; otherwise each callback gets onCreate in list
        // order.
        if (TicketsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TicketsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) TicketsDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The field is set before internalInitInvalidationTracker(_db) and the callbacks run, so they see it assigned.
        TicketsDatabase_Impl.this.mDatabase = _db;
        // Tracking starts before the callbacks, so anything they write is already observed.
        TicketsDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (TicketsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TicketsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) TicketsDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers after a migration; no FTS table is declared here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected table layout with the one found in the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 10 matches the ten columns put below.
        final HashMap<String, TableInfo.Column> _columnsUserEventTicket = new HashMap<String, TableInfo.Column>(10);
        // uuid is primary-key position 1; the other nine have 0, and all ten are NOT NULL.
        _columnsUserEventTicket.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsUserEventTicket.put("event_name", new TableInfo.Column("event_name", "TEXT", true, 0, null, 1));
        _columnsUserEventTicket.put("event_location", new TableInfo.Column("event_location", "TEXT", true, 0, null, 1));
        _columnsUserEventTicket.put("event_doors_open", new TableInfo.Column("event_doors_open", "TEXT", true, 0, null, 1));
        _columnsUserEventTicket.put("event_date_time", new TableInfo.Column("event_date_time", "TEXT", true, 0, null, 1));
        _columnsUserEventTicket.put("event_ticket_type", new TableInfo.Column("event_ticket_type", "TEXT", true, 0, null, 1));
        _columnsUserEventTicket.put("event_ticket_color", new TableInfo.Column("event_ticket_color", "TEXT", true, 0, null, 1));
        _columnsUserEventTicket.put("event_ticket_owner", new TableInfo.Column("event_ticket_owner", "TEXT", true, 0, null, 1));
        _columnsUserEventTicket.put("event_ticket_barcode", new TableInfo.Column("event_ticket_barcode", "TEXT", true, 0, null, 1));
        // event_is_virtual is the only INTEGER column; every other column is TEXT,
        // event_ticket_color included.
        _columnsUserEventTicket.put("event_is_virtual", new TableInfo.Column("event_is_virtual", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices, so both sets stay empty; any index added to the table must
        // appear here too.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserEventTicket = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserEventTicket = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserEventTicket = new TableInfo("UserEventTicket", _columnsUserEventTicket, _foreignKeysUserEventTicket, _indicesUserEventTicket);
        // Reads the layout the open database really has for UserEventTicket.
        final TableInfo _existingUserEventTicket = TableInfo.read(_db, "UserEventTicket");
        if (! _infoUserEventTicket.equals(_existingUserEventTicket)) {
          // Printing both layouts makes a mismatch traceable; a false result makes Room fail the
          // open.
          return new RoomOpenHelper.ValidationResult(false, "UserEventTicket(com.alsania.android.data.UserEventTicket).\n"
                  + " Expected:\n" + _infoUserEventTicket + "\n"
                  + " Found:\n" + _existingUserEventTicket);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d900392e05d6b321b0d6afe8c6a68760", "c0698e964ad3dd756f2ca23f6b91974b");
    // Passes the context and file name through from config, with _openCallback handling create,
    // migrate and open.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory in config decides which SQLite helper implementation is built.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Empties every table in one transaction, then checkpoints the log and compacts the file.
  @Override
  public void clearAllTables() {
    // Main-thread calls are rejected unless allowed, since the delete, checkpoint and VACUUM block
    // on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // A failed DELETE leaves the transaction unmarked, so endTransaction rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserEventTicket`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, even after a failure; the cursor is closed at once because only the
      // checkpoint's effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite forbids VACUUM inside a transaction, so it is skipped while an outer one is open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views; UserEventTicket is the only tracked table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserEventTicket");
  }

  // Lazily creates the DAO once, guarded by double-checked locking.
  @Override
  public ItemStore getTicketDao() {
    // Fast path: once the DAO exists it is returned without taking the lock.
    if (_userEventTicketDao != null) {
      return _userEventTicketDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the DAO between
        // the first check and acquiring the lock; without this, two instances could be made.
        if(_userEventTicketDao == null) {
          _userEventTicketDao = new UserEventTicketDaoImpl(this);
        }
        return _userEventTicketDao;
      }
    }
  }
}
