/*
 * Holds nine lookup arrays, each sized to the number of EngageItem.Role constants and indexed by a
 * role's ordinal, that turn a role into a small case number. The first array gives BUNDLER 1 and
 * MAKE_CALLS 2. The remaining eight, suffixed $ through $$$$$$$$, are filled identically,
 * numbering KNOCK_DOORS, REGISTER_VOTERS, HOST_MEETUP, MAKE_CALLS, TEAM_LEADER, FELLOW,
 * ELECTION_DAY_TEAM and BUNDLER from 1 to 8. Any role not written keeps the int default of 0. All
 * arrays are built once, in static initialization, when the class is first used.
 */
package com.alsania.android.presentation.feature.engage;

// Ordinal lookup tables for switches over EngageItem.Role.
public final class EngageRoleSwitchMaps {
    /**
     * Created in its declaration, which runs before the static block below, so the lines that
     * write into it find the array already allocated; only two of its slots receive non-zero
     * values.
     */
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role = new int[EngageItem.Role.values().length];
    /**
     * This field and the seven declared after it have no initializer. As static finals, each must
     * be assigned exactly once, and the static block does so before writing any of their slots.
     */
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$;
    /**
     * Sized and filled in the static block with the same eight-role numbering as the array
     * suffixed $.
     */
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$;
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$;
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$;
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$;
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$;
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$;
    /**
     * Last of the eight identical tables; its block at the end of the static initializer is the
     * final write in this class.
     */
    public static final int[] $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$;

    static {
        // Example: for BUNDLER this table yields 1, and for MAKE_CALLS 2; KNOCK_DOORS or any other
        // role reads 0, which matches neither case 1 nor case 2.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role[EngageItem.Role.BUNDLER.ordinal()] = 1;
        // MAKE_CALLS gets 2 here but 4 in the tables below, so the numbers are local to each table
        // and cannot be compared across tables.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role[EngageItem.Role.MAKE_CALLS.ordinal()] = 2;
        // Each table is allocated just before its entries are written, since writing first would
        // hit a null array and throw NullPointerException. Sizing by values().length keeps every
        // ordinal in range.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$ = new int[EngageItem.Role.values().length];
        // Numbers run 1 to 8 in the order written, independent of the roles' ordinals. Because a
        // role's slot is found at runtime, reordering the Role constants still maps KNOCK_DOORS to
        // 1.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$[EngageItem.Role.KNOCK_DOORS.ordinal()] = 1;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$[EngageItem.Role.REGISTER_VOTERS.ordinal()] = 2;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$[EngageItem.Role.HOST_MEETUP.ordinal()] = 3;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$[EngageItem.Role.MAKE_CALLS.ordinal()] = 4;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$[EngageItem.Role.TEAM_LEADER.ordinal()] = 5;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$[EngageItem.Role.FELLOW.ordinal()] = 6;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$[EngageItem.Role.ELECTION_DAY_TEAM.ordinal()] = 7;
        // BUNDLER closes this table with 8; a role absent from the list, such as DIGITAL_ACTIVIST,
        // stays 0.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$[EngageItem.Role.BUNDLER.ordinal()] = 8;
        // Second of the eight matching tables. Its entries repeat the numbering above slot for
        // slot, but it is a separate array, so changing one table's numbering leaves the others as
        // they are.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$ = new int[EngageItem.Role.values().length];
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$[EngageItem.Role.KNOCK_DOORS.ordinal()] = 1;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$[EngageItem.Role.REGISTER_VOTERS.ordinal()] = 2;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$[EngageItem.Role.HOST_MEETUP.ordinal()] = 3;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$[EngageItem.Role.MAKE_CALLS.ordinal()] = 4;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$[EngageItem.Role.TEAM_LEADER.ordinal()] = 5;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$[EngageItem.Role.FELLOW.ordinal()] = 6;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$[EngageItem.Role.ELECTION_DAY_TEAM.ordinal()] = 7;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$[EngageItem.Role.BUNDLER.ordinal()] = 8;
        // Third matching table: the same eight roles with the same numbers, 1 to 8.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$ = new int[EngageItem.Role.values().length];
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$[EngageItem.Role.KNOCK_DOORS.ordinal()] = 1;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$[EngageItem.Role.REGISTER_VOTERS.ordinal()] = 2;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$[EngageItem.Role.HOST_MEETUP.ordinal()] = 3;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$[EngageItem.Role.MAKE_CALLS.ordinal()] = 4;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$[EngageItem.Role.TEAM_LEADER.ordinal()] = 5;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$[EngageItem.Role.FELLOW.ordinal()] = 6;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$[EngageItem.Role.ELECTION_DAY_TEAM.ordinal()] = 7;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$[EngageItem.Role.BUNDLER.ordinal()] = 8;
        // Fourth matching table, built the same way; TEAM_LEADER again reads 5, and FELLOW 6.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$ = new int[EngageItem.Role.values().length];
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$[EngageItem.Role.KNOCK_DOORS.ordinal()] = 1;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$[EngageItem.Role.REGISTER_VOTERS.ordinal()] = 2;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$[EngageItem.Role.HOST_MEETUP.ordinal()] = 3;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$[EngageItem.Role.MAKE_CALLS.ordinal()] = 4;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$[EngageItem.Role.TEAM_LEADER.ordinal()] = 5;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$[EngageItem.Role.FELLOW.ordinal()] = 6;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$[EngageItem.Role.ELECTION_DAY_TEAM.ordinal()] = 7;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$[EngageItem.Role.BUNDLER.ordinal()] = 8;
        // Fifth matching table; HOST_MEETUP reads 3 here, as in the others.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$ = new int[EngageItem.Role.values().length];
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$[EngageItem.Role.KNOCK_DOORS.ordinal()] = 1;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$[EngageItem.Role.REGISTER_VOTERS.ordinal()] = 2;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$[EngageItem.Role.HOST_MEETUP.ordinal()] = 3;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$[EngageItem.Role.MAKE_CALLS.ordinal()] = 4;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$[EngageItem.Role.TEAM_LEADER.ordinal()] = 5;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$[EngageItem.Role.FELLOW.ordinal()] = 6;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$[EngageItem.Role.ELECTION_DAY_TEAM.ordinal()] = 7;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$[EngageItem.Role.BUNDLER.ordinal()] = 8;
        // Sixth matching table; ELECTION_DAY_TEAM reads 7.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$ = new int[EngageItem.Role.values().length];
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$[EngageItem.Role.KNOCK_DOORS.ordinal()] = 1;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$[EngageItem.Role.REGISTER_VOTERS.ordinal()] = 2;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$[EngageItem.Role.HOST_MEETUP.ordinal()] = 3;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$[EngageItem.Role.MAKE_CALLS.ordinal()] = 4;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$[EngageItem.Role.TEAM_LEADER.ordinal()] = 5;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$[EngageItem.Role.FELLOW.ordinal()] = 6;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$[EngageItem.Role.ELECTION_DAY_TEAM.ordinal()] = 7;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$[EngageItem.Role.BUNDLER.ordinal()] = 8;
        // Seventh matching table; REGISTER_VOTERS reads 2, and MAKE_CALLS 4.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$ = new int[EngageItem.Role.values().length];
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$[EngageItem.Role.KNOCK_DOORS.ordinal()] = 1;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$[EngageItem.Role.REGISTER_VOTERS.ordinal()] = 2;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$[EngageItem.Role.HOST_MEETUP.ordinal()] = 3;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$[EngageItem.Role.MAKE_CALLS.ordinal()] = 4;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$[EngageItem.Role.TEAM_LEADER.ordinal()] = 5;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$[EngageItem.Role.FELLOW.ordinal()] = 6;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$[EngageItem.Role.ELECTION_DAY_TEAM.ordinal()] = 7;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$[EngageItem.Role.BUNDLER.ordinal()] = 8;
        // Eighth and last matching table; once this block finishes, every field holds a fully
        // written array.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$ = new int[EngageItem.Role.values().length];
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$[EngageItem.Role.KNOCK_DOORS.ordinal()] = 1;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$[EngageItem.Role.REGISTER_VOTERS.ordinal()] = 2;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$[EngageItem.Role.HOST_MEETUP.ordinal()] = 3;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$[EngageItem.Role.MAKE_CALLS.ordinal()] = 4;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$[EngageItem.Role.TEAM_LEADER.ordinal()] = 5;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$[EngageItem.Role.FELLOW.ordinal()] = 6;
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$[EngageItem.Role.ELECTION_DAY_TEAM.ordinal()] = 7;
        // A role absent from these lines, including any new constant in EngageItem.Role, reads 0
        // in every table here unless a line for it is added.
        $SwitchMap$com$alsania$android$presentation$feature$engage$EngageItem$Role$$$$$$$$[EngageItem.Role.BUNDLER.ordinal()] = 8;
    }
}
