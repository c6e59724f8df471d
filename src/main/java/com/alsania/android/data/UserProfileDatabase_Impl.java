package com.alsania.android.data;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema for the UserProfileResponse and UserProfileEvents tables. Each table is defined three
 * times below: in the CREATE statements, in the validation maps and in the table list. All three
 * must change together.
 */
public final class UserProfileDatabase_Impl extends UserProfileDatabase {

    @Override
    protected b.n.a.c_2 a(androidx.room.a_2 configuration) {
        // The 1 is the schema version. The first hash passed after this helper must equal the
        // literal written into room_master_table below, so edit both or neither.
        androidx.room.k openHelper = new androidx.room.k(configuration, new androidx.room.k.a_2(1) {

            @Override
            public void a(b.n.a.b_2 db) {
                // Every column is NOT NULL and uuid is the only key. The validation map below
                // repeats this column by column, so a column added here without a matching map
                // entry makes validation fail.
                db.b("CREATE TABLE IF NOT EXISTS `UserProfileResponse` (`uuid` TEXT NOT NULL, `first_name` TEXT NOT NULL, `last_name` TEXT NOT NULL, `full_name` TEXT NOT NULL, `email` TEXT NOT NULL, `zip` TEXT NOT NULL, `address` TEXT NOT NULL, `state` TEXT NOT NULL, `current_user_points` INTEGER NOT NULL, `all_time_user_points` INTEGER NOT NULL, `is_gift_card_eligible` INTEGER NOT NULL, `is_vip_upgrade_eligible` INTEGER NOT NULL, `is_picture_with_potus_eligible` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
                db.b("CREATE TABLE IF NOT EXISTS `UserProfileEvents` (`eventUuid` TEXT NOT NULL, `event_name` TEXT NOT NULL, `event_date` INTEGER NOT NULL, `is_checked_in` INTEGER NOT NULL, `is_vip_requested` INTEGER NOT NULL, `is_picture_with_potus_requested` INTEGER NOT NULL, `barcode` TEXT NOT NULL, `ticket_color` TEXT NOT NULL, PRIMARY KEY(`eventUuid`))");
                // The row with id 42 holds the identity hash, and its literal matches the first
                // hash string given to the helper.
                db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e4235d5bd7a347cc74ca83aeebbab0e2')");
            }

            @Override
            public void b(b.n.a.b_2 db) {
                // Both tables are dropped before the loop runs, so entries of g receive a db with
                // neither table present.
                db.b("DROP TABLE IF EXISTS `UserProfileResponse`");
                db.b("DROP TABLE IF EXISTS `UserProfileEvents`");
                // A null g skips the loop, and an empty one runs zero times. The two methods below
                // behave the same way.
                if (UserProfileDatabase_Impl.this.g != null) {
                    int size = UserProfileDatabase_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        ((androidx.room.i_2.b_2) UserProfileDatabase_Impl.this.g.get(i)).b(db);
                    }
                }
            }

            @Override
            protected void c(b.n.a.b_2 db) {
                if (UserProfileDatabase_Impl.this.g != null) {
                    int size = UserProfileDatabase_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        ((androidx.room.i_2.b_2) UserProfileDatabase_Impl.this.g.get(i)).a(db);
                    }
                }
            }

            @Override
            public void d(b.n.a.b_2 db) {
                // Field a is set before a(db) and the loop run, so both already see this db
                // through a.
                UserProfileDatabase_Impl.this.a = db;
                UserProfileDatabase_Impl.this.a(db);
                if (UserProfileDatabase_Impl.this.g != null) {
                    int size = UserProfileDatabase_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        ((androidx.room.i_2.b_2) UserProfileDatabase_Impl.this.g.get(i)).c(db);
                    }
                }
            }

            @Override
            public void e(b.n.a.b_2 db) {
            }

            @Override
            public void f(b.n.a.b_2 db) {
                androidx.room.r.c_2.a(db);
            }

            @Override
            protected androidx.room.k.b_2 g(b.n.a.b_2 db) {
                // The map is sized 13 for the 13 columns, and the events map is sized 8. Only uuid
                // has 1 in the fourth argument, matching its PRIMARY KEY, and every entry has
                // true, matching NOT NULL.
                HashMap hashMap = new HashMap(13);
                hashMap.put("uuid", new androidx.room.r.e_2.a_2("uuid", "TEXT", true, 1, null, 1));
                hashMap.put("first_name", new androidx.room.r.e_2.a_2("first_name", "TEXT", true, 0, null, 1));
                hashMap.put("last_name", new androidx.room.r.e_2.a_2("last_name", "TEXT", true, 0, null, 1));
                hashMap.put("full_name", new androidx.room.r.e_2.a_2("full_name", "TEXT", true, 0, null, 1));
                hashMap.put("email", new androidx.room.r.e_2.a_2("email", "TEXT", true, 0, null, 1));
                hashMap.put("zip", new androidx.room.r.e_2.a_2("zip", "TEXT", true, 0, null, 1));
                hashMap.put("address", new androidx.room.r.e_2.a_2("address", "TEXT", true, 0, null, 1));
                hashMap.put("state", new androidx.room.r.e_2.a_2("state", "TEXT", true, 0, null, 1));
                hashMap.put("current_user_points", new androidx.room.r.e_2.a_2("current_user_points", "INTEGER", true, 0, null, 1));
                hashMap.put("all_time_user_points", new androidx.room.r.e_2.a_2("all_time_user_points", "INTEGER", true, 0, null, 1));
                hashMap.put("is_gift_card_eligible", new androidx.room.r.e_2.a_2("is_gift_card_eligible", "INTEGER", true, 0, null, 1));
                hashMap.put("is_vip_upgrade_eligible", new androidx.room.r.e_2.a_2("is_vip_upgrade_eligible", "INTEGER", true, 0, null, 1));
                hashMap.put("is_picture_with_potus_eligible", new androidx.room.r.e_2.a_2("is_picture_with_potus_eligible", "INTEGER", true, 0, null, 1));
                androidx.room.r.e_2 expected = new androidx.room.r.e_2("UserProfileResponse", hashMap, new HashSet(0), new HashSet(0));
                androidx.room.r.e_2 found = androidx.room.r.e_2.a(db, "UserProfileResponse");
                // A mismatch returns at once, so UserProfileEvents is checked only when
                // UserProfileResponse passes. The message puts expected and found side by side.
                if (!expected.equals(found)) {
                    return new androidx.room.k.b_2(false, "UserProfileResponse(com.alsania.android.data.UserProfileResponse).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                HashMap hashMap2 = new HashMap(8);
                // eventUuid is this table's only key column, so it alone has 1 in the fourth
                // argument.
                hashMap2.put("eventUuid", new androidx.room.r.e_2.a_2("eventUuid", "TEXT", true, 1, null, 1));
                hashMap2.put("event_name", new androidx.room.r.e_2.a_2("event_name", "TEXT", true, 0, null, 1));
                hashMap2.put("event_date", new androidx.room.r.e_2.a_2("event_date", "INTEGER", true, 0, null, 1));
                hashMap2.put("is_checked_in", new androidx.room.r.e_2.a_2("is_checked_in", "INTEGER", true, 0, null, 1));
                hashMap2.put("is_vip_requested", new androidx.room.r.e_2.a_2("is_vip_requested", "INTEGER", true, 0, null, 1));
                hashMap2.put("is_picture_with_potus_requested", new androidx.room.r.e_2.a_2("is_picture_with_potus_requested", "INTEGER", true, 0, null, 1));
                hashMap2.put("barcode", new androidx.room.r.e_2.a_2("barcode", "TEXT", true, 0, null, 1));
                hashMap2.put("ticket_color", new androidx.room.r.e_2.a_2("ticket_color", "TEXT", true, 0, null, 1));
                androidx.room.r.e_2 expectedEvents = new androidx.room.r.e_2("UserProfileEvents", hashMap2, new HashSet(0), new HashSet(0));
                androidx.room.r.e_2 foundEvents = androidx.room.r.e_2.a(db, "UserProfileEvents");
                if (!expectedEvents.equals(foundEvents)) {
                    return new androidx.room.k.b_2(false, "UserProfileEvents(com.alsania.android.data.UserProfileEvents).\n Expected:\n" + expectedEvents + "\n Found:\n" + foundEvents);
                }
                // This is reached only when both tables match.
                return new androidx.room.k.b_2(true, null);
            }
        }, "e4235d5bd7a347cc74ca83aeebbab0e2", "5d36e5ecb9a6206502eb4656b9ec5c68");
        b.n.a.c_2.b_2.a_2 builder = b.n.a.c_2.b_2.a(configuration.b);
        builder.a(configuration.c);
        builder.a(openHelper);
        return configuration.a.a(builder.a());
    }

    @Override
    protected androidx.room.f_2 d() {
        return new androidx.room.f_2(this, new HashMap(0), new HashMap(0), "UserProfileResponse", "UserProfileEvents");
    }
}
