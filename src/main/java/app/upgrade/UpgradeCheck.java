package app.upgrade;

/**
 * Interface for determining if the upgrade dialog should be displayed.
 */
public interface UpgradeCheck {
    /**
     * A hook for the caller to determine if the upgrade dialog should be displayed.
     *
     * @return true if the upgrade dialog may be displayed.
     */
    public boolean shouldUpgrade();
}
