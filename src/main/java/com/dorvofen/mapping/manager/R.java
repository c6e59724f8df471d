package com.dorvofen.mapping.manager;

/**
 * This package's resource ids, the same as the app's, as the Android build gives a library
 * package.
 */
public final class R {
    public static final class drawable {
        public static final int green_dot = com.dravovo.americafirst.R.drawable.green_dot;
        public static final int orange_dot = com.dravovo.americafirst.R.drawable.orange_dot;
        public static final int red_dot = com.dravovo.americafirst.R.drawable.red_dot;
        public static final int teal_dot = com.dravovo.americafirst.R.drawable.teal_dot;
        public static final int purple_dot = com.dravovo.americafirst.R.drawable.purple_dot;
        public static final int yellow_dot = com.dravovo.americafirst.R.drawable.yellow_dot;
        public static final int grey_dot = com.dravovo.americafirst.R.drawable.grey_dot;
    }
}
