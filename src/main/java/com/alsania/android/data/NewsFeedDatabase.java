/*
 * Abstract, package-private Room database type that declares no DAO accessors and no abstract
 * methods.
 */
package com.alsania.android.data;

import androidx.room.RoomDatabase;

abstract class NewsFeedDatabase extends RoomDatabase {
    public NewsFeedDatabase() {
    }
}
