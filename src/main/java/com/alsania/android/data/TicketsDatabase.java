/*
 * Abstract Room database for tickets, exposing the single DAO accessor getTicketDao.
 */
package com.alsania.android.data;

import androidx.room.RoomDatabase;

public abstract class TicketsDatabase extends RoomDatabase {
    public abstract ItemStore getTicketDao();
}
