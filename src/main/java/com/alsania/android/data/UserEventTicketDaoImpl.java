/*
 * Stores and reads UserEventTicket rows through Room. An insertion adapter binds each ticket's ten
 * fields to a parameterized INSERT, a shared DELETE statement empties the table, and getAll maps
 * every row back into a UserEventTicket. Each write runs in its own transaction, so a failure
 * rolls back the whole batch. Every public method first asserts that it is not called from inside
 * a suspending transaction. The constructor builds both statement helpers from the one
 * RoomDatabase that all three operations share.
 */
package com.alsania.android.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class UserEventTicketDaoImpl implements ItemStore {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UserEventTicket> __insertionAdapterOfUserEventTicket;
    /**
     * Compiled once and shared by calls to clear, which acquire it and hand it back in a finally
     * block.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    class UserEventTicketInsertionAdapter extends EntityInsertionAdapter<UserEventTicket> {
        UserEventTicketInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // OR ABORT makes a row that breaks a table constraint fail the statement with an
            // exception, so insert below skips setTransactionSuccessful and the whole batch rolls
            // back. The quoted name here and the unquoted userEventTicket used elsewhere name the
            // same table, because SQLite table names ignore case.
            return "INSERT OR ABORT INTO `UserEventTicket` (`uuid`,`event_name`,`event_location`,`event_doors_open`,`event_date_time`,`event_ticket_type`,`event_ticket_color`,`event_ticket_owner`,`event_ticket_barcode`,`event_is_virtual`) VALUES (?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, UserEventTicket value) {
            // Parameter indexes are 1-based and follow the column order in createQuery; each
            // nullable text field binds SQL NULL instead of a string.
            if (value.getUuid() == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, value.getUuid());
            }
            if (value.getEventName() == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, value.getEventName());
            }
            if (value.getEventLocation() == null) {
                stmt.bindNull(3);
            } else {
                stmt.bindString(3, value.getEventLocation());
            }
            if (value.getEventDoorsOpenText() == null) {
                stmt.bindNull(4);
            } else {
                stmt.bindString(4, value.getEventDoorsOpenText());
            }
            if (value.getEventDateAndTimeText() == null) {
                stmt.bindNull(5);
            } else {
                stmt.bindString(5, value.getEventDateAndTimeText());
            }
            if (value.getTicketType() == null) {
                stmt.bindNull(6);
            } else {
                stmt.bindString(6, value.getTicketType());
            }
            if (value.getTicketColor() == null) {
                stmt.bindNull(7);
            } else {
                stmt.bindString(7, value.getTicketColor());
            }
            if (value.getTicketOwner() == null) {
                stmt.bindNull(8);
            } else {
                stmt.bindString(8, value.getTicketOwner());
            }
            if (value.getTicketBarcode() == null) {
                stmt.bindNull(9);
            } else {
                stmt.bindString(9, value.getTicketBarcode());
            }
            // The flag is stored as an integer, 1 for true and 0 for false, which getAll turns
            // back into a boolean with != 0.
            stmt.bindLong(10, value.isVirtual() ? 1 : 0);
        }
    }

    class ClearStatement extends SharedSQLiteStatement {
        ClearStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            return "DELETE FROM userEventTicket";
        }
    }

    public UserEventTicketDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserEventTicket = new UserEventTicketInsertionAdapter(__db);
        this.__preparedStmtOfClear = new ClearStatement(__db);
    }

    @Override
    public void clear() {
        // Fails fast when called inside a suspending transaction, where this blocking call is not
        // allowed.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfClear.acquire();
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the delete back; releasing the statement afterwards frees it for the next clear.
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void insert(UserEventTicket... userEventTickets) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Binds and executes the INSERT once per ticket; an empty array inserts nothing, and
            // the empty transaction still commits.
            this.__insertionAdapterOfUserEventTicket.insert(userEventTickets);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<UserEventTicket> getAll() {
        // The query has no placeholders, hence zero arguments; the pooled query object goes back
        // to the pool in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM userEventTicket", 0);
        this.__db.assertNotSuspendingTransaction();
        // false skips copying the cursor into memory, and null means no cancellation signal.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are resolved by name once, before the loop; a missing column throws
            // IllegalArgumentException rather than reading the wrong field.
            int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
            int _cursorIndexOfEventLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "event_location");
            int _cursorIndexOfEventDoorsOpenText = CursorUtil.getColumnIndexOrThrow(_cursor, "event_doors_open");
            int _cursorIndexOfEventDateAndTimeText = CursorUtil.getColumnIndexOrThrow(_cursor, "event_date_time");
            int _cursorIndexOfTicketType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_ticket_type");
            int _cursorIndexOfTicketColor = CursorUtil.getColumnIndexOrThrow(_cursor, "event_ticket_color");
            int _cursorIndexOfTicketOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "event_ticket_owner");
            int _cursorIndexOfTicketBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "event_ticket_barcode");
            int _cursorIndexOfIsVirtual = CursorUtil.getColumnIndexOrThrow(_cursor, "event_is_virtual");
            // Sized to the row count; an empty table yields an empty list, never null.
            List<UserEventTicket> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Constructor arguments follow the column order above. NULL text columns come back
                // as null strings, and any non-zero is_virtual value reads as true.
                _result.add(new UserEventTicket(_cursor.getString(_cursorIndexOfUuid), _cursor.getString(_cursorIndexOfEventName), _cursor.getString(_cursorIndexOfEventLocation), _cursor.getString(_cursorIndexOfEventDoorsOpenText), _cursor.getString(_cursorIndexOfEventDateAndTimeText), _cursor.getString(_cursorIndexOfTicketType), _cursor.getString(_cursorIndexOfTicketColor), _cursor.getString(_cursorIndexOfTicketOwner), _cursor.getString(_cursorIndexOfTicketBarcode), _cursor.getInt(_cursorIndexOfIsVirtual) != 0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
