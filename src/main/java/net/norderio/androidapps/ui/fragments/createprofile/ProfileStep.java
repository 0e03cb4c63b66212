package net.norderio.androidapps.ui.fragments.createprofile;

/**
 * A step of the create-profile flow.
 */
public interface ProfileStep {
    void omit();
    void save();
    /**
     * Steps that return false here leave omit() as a no-op.
     */
    boolean isSkippable();
}
