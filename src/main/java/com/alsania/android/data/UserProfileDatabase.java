/*
 * Abstract, package-private Room database type that declares no DAO accessors and only a
 * no-argument constructor.
 */
package com.alsania.android.data;

import androidx.room.RoomDatabase;

abstract class UserProfileDatabase extends RoomDatabase {
    public UserProfileDatabase() {
    }
}
