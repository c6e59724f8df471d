package com.dorvofen.mapping.bluedot;

import android.location.Location;

import androidx.collection.LongSparseArray;

/**
 * Class responsible for collecting and averaging recent PwLocations
 */
final class LocationAverager {
    /**
     * One process-wide instance, created lazily without locking. Every controller shares this
     * sample window, so clear() from one affects all of them.
     */
    private static LocationAverager instance;
    private final int windowMillis;
    private final LongSparseArray<Location> samples;

    private LocationAverager(int windowMillis, int initialCapacity) {
        this.windowMillis = windowMillis;
        samples = new LongSparseArray<>();
    }

    /**
     * The copy keeps every field of raw except latitude and longitude, which become the plain mean
     * of all samples. For example, samples at (10, 20) and (12, 22) give (11, 21). From smooth
     * there is always at least one sample, because the new location is stored first.
     */
    private Location averageLocation(Location raw) {
        double averagedLatitude = 0, averagedLongitude = 0;
        Location averagedLocation;

        // Average each latitude and longitude together
        int numberOfSamples = samples.size();
        for (int i = 0; i < numberOfSamples; i++) {
            averagedLatitude += samples.valueAt(i).getLatitude();
            averagedLongitude += samples.valueAt(i).getLongitude();
        }

        averagedLocation = new Location(raw);
        averagedLocation.setLatitude(averagedLatitude / numberOfSamples);
        averagedLocation.setLongitude(averagedLongitude / numberOfSamples);

        return averagedLocation;
    }

    /**
     * Singleton instance of LocationAverager
     *
     * @return instance of LocationAverager
     */
    static LocationAverager getInstance() {
        if (instance == null) {
            // The window is 2000 ms.
            instance = new LocationAverager(2000, 8);
        }
        return instance;
    }

    /**
     * Average location
     *
     * @param location Location to add
     * @return Returns the averaged location
     */
    Location smooth(Location location) {
        if (location == null) {
            throw new IllegalArgumentException("location can't be null");
        }
        // Save the received location with the current time
        long timestamp = System.currentTimeMillis();
        // The key is the arrival time in wall-clock milliseconds, not the time the Location
        // carries.
        samples.put(timestamp, location);

        // Remove any old locations since they're no longer used
        for (int i = 0; i < samples.size(); i++) {
            // A sample is dropped once the new time exceeds samples.keyAt(i) plus the window. With
            // 2000 ms, a sample at 1000 survives a call at 3000 and is dropped at 3001. Nothing is
            // evicted between calls.
            if (timestamp > samples.keyAt(i) + getWindowMillis()) {
                samples.removeAt(i);
                // Since we removed the index we need to decrement the position
                i--;
            }
        }

        return averageLocation(location);
    }

    /**
     * Clears the previously added samples
     */
    void clear() {
        samples.clear();
    }

    int getWindowMillis() {
        return windowMillis;
    }
}
