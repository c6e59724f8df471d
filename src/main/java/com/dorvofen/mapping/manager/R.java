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

    public static final class drawable {
        public static final int green_dot = com.dravovo.americafirst.R.drawable.green_dot;
        public static final int orange_dot = com.dravovo.americafirst.R.drawable.orange_dot;
        public static final int red_dot = com.dravovo.americafirst.R.drawable.red_dot;
        public static final int teal_dot = com.dravovo.americafirst.R.drawable.teal_dot;
        public static final int purple_dot = com.dravovo.americafirst.R.drawable.purple_dot;
        public static final int yellow_dot = com.dravovo.americafirst.R.drawable.yellow_dot;
        public static final int grey_dot = com.dravovo.americafirst.R.drawable.grey_dot;

        private drawable() {
        }
    }
}
