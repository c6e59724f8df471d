/*
 * Keeps one row per module name in the Modules table, holding the last installed version so the
 * database helper can choose between creating and upgrading a module's schema. Lookups query by
 * Name. Insert skips a name that already has a row, and update touches only a name that has one.
 * SQL failures are logged and turned into sentinel results (-1, 0 or false) rather than thrown,
 * except during table creation.
 */
package app.engagement.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.logging.AppLog;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

final class ModuleTable {
	final static String TAG = "a";
	
	/**
	 * Creates the Modules table
	 * 
	 * @param db
	 *            - The SQLiteDatabase to run the create table statement on.
	 */
	static void createTable(SQLiteDatabase db) {
		// Insert and update here write only Name and Version, so Data stays null. Name has no
		// unique constraint, so keeping one row per name relies on the check in insertModule.
		String createModulesSql = "CREATE TABLE Modules (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name VARCHAR(100) NOT NULL, Version INTEGER NOT NULL, Data VARCHAR(100) NULL)";

		try {
			db.execSQL(createModulesSql);
		} catch (SQLiteException e) {
			AppLog.error(TAG, "Error executing sql statement. Sql=" + createModulesSql + ". Error message=" + e.getMessage(), e);
			// Rethrown so the open helper's onCreate fails rather than leaving a database without
			// the Modules table.
			throw e;
		}
	}

	static boolean isModuleInstalled(SQLiteDatabase db, String moduleName) {
		boolean installed = false;

		// An empty name is reported as not installed without running a query.
		if (moduleName.isEmpty()) {
			return installed;
		}

		Cursor cursor = null;
		try {
			cursor = db.query("Modules", null, "Name=?", new String[] { moduleName }, null, null, null);
			// Any number of matching rows counts as installed, including more than one.
			if (cursor != null && cursor.getCount() >= 1) {
				installed = true;
			}
		} catch (SQLiteException e) {
			AppLog.error(TAG, "Error while checking if module exists. Error=" + e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return installed;
	}

	static long insertModule(SQLiteDatabase db, Module module) {
		if (module == null) {
			AppLog.warn(TAG, "Module is null", null);
			return -1;
		}

		// Returns -1 both for a name that is already present and for a failed insert, so the
		// result alone cannot tell these cases apart.
		if (isModuleInstalled(db, module.getName())) {
			return -1;
		}

		long id = -1;

		try {
			ContentValues cv = new ContentValues();
			cv.put("Name", module.getName());
			cv.put("Version", module.getVersion());

			id = db.insert("Modules", null, cv);
		} catch (SQLiteException e) {
			AppLog.error(TAG, "Error while inserting module. Error=" + e.getMessage(), e);
		}

		return id;
	}

	static int updateModule(SQLiteDatabase db, Module module) {
		if (module == null) {
			AppLog.warn(TAG, "Module is null", null);
			return 0;
		}

		// A return of 0 covers a null module, a missing row and a failed update alike.
		if (!isModuleInstalled(db, module.getName())) {
			return 0;
		}

		int updated = 0;

		try {
			ContentValues cv = new ContentValues();
			cv.put("Name", module.getName());
			cv.put("Version", module.getVersion());

			updated = db.update("Modules", cv, "Name=?", new String[] { module.getName() });
		} catch (SQLiteException e) {
			AppLog.error(TAG, "Error while updating module. Error=" + e.getMessage(), e);
		}

		return updated;
	}

	static int getModuleVersion(SQLiteDatabase db, String moduleName) {
		int version = -1;

		Cursor cursor = null;

		try {
			// If several rows share the name, the first row the cursor returns supplies the
			// version.
			cursor = db.query("Modules", new String[] { "Version" }, "Name=?", new String[] { moduleName }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				version = cursor.getInt(cursor.getColumnIndex("Version"));
			}
		} catch (SQLiteException e) {
			AppLog.error(TAG, "Error while getting installed module version. Error=" + e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		// -1 means either no row or a failed query, and registerModule treats both as a new module
		// to create.
		return version;
	}
}
