package com.dorvofen.mapping.manager

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Collects a table and a where clause with its arguments, then runs the query. Each where call
 * is joined to the earlier ones with AND, and its arguments are bound in order.
 */
internal class SelectionBuilder {
    private var table: String? = null
    private val selection = StringBuilder()
    private val selectionArgs = ArrayList<String>()

    fun table(table: String): SelectionBuilder {
        this.table = table
        return this
    }

    fun where(selection: String, vararg selectionArgs: String): SelectionBuilder {
        if (this.selection.isNotEmpty()) {
            this.selection.append(" AND ")
        }
        this.selection.append("(").append(selection).append(")")
        this.selectionArgs.addAll(selectionArgs)
        return this
    }

    fun query(db: SQLiteDatabase, columns: Array<String>?, orderBy: String?): Cursor {
        return db.query(table, columns, selection.toString(), selectionArgs.toTypedArray(),
                null, null, orderBy)
    }
}
