package com.dorvofen.mapping.manager;

/**
 * The mapping manager's resource ids. Its resources are merged into the app's, so each id is the
 * app's id of the same name.
 */
public final class R {
    private R() {
    }

    public static final class color {
        public static final int red = com.dravovo.americafirst.R.color.red;

        private color() {
        }
    }
}
