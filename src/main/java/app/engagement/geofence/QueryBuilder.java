package app.engagement.geofence;

import android.content.ContentValues;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds a table and a selection with its arguments, and runs a query, update or delete with them
 * on the given database.
 */
public class QueryBuilder {

    private String table;
    private String selection;
    private String[] selectionArgs;

    public QueryBuilder setTable(String table) {
        this.table = table;
        return this;
    }

    public QueryBuilder setSelection(String selection, String... selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        return this;
    }

    /**
     * @param columns the columns to return, null for all
     * @param orderBy the ORDER BY clause, null for none
     */
    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, selection, selectionArgs);
    }
}
