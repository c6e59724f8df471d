package app.kit;

import android.content.Context;

/**
 * A Comparator for comparing versions.
 */
public interface VersionComparator {

    /**
     * Returns true if the current version is older than the version specified by the value.
     *
     * @param context the Context.
     * @param version the version to compare to.
     * @return true if the current version is older, false otherwise.
     */
    public boolean isVersionOlderThan(Context context, String version);
}
