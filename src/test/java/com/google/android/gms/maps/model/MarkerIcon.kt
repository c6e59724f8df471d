package com.google.android.gms.maps.model

/** The image the marker shows (the stand-in keeps it package-private), as a test reads it. */
val Marker.iconBitmap: android.graphics.Bitmap? get() = icon?.bitmap
