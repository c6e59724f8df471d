/*
 * Stores UserEventTicket items: insert any number, read all back, or clear them.
 */
package com.alsania.android.data;

import java.util.List;

public interface ItemStore {
    void clear();

    List<UserEventTicket> getAll();

    void insert(UserEventTicket... tickets);
}
