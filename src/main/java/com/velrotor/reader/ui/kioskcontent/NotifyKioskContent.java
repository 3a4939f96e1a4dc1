package com.velrotor.reader.ui.kioskcontent;

/**
 * A kiosk tab hears when it is selected, or selected again.
 */
public interface NotifyKioskContent {
    /**
     * Heard when the tab is selected again; a first selection comes through
     * notifyKioskFragmentSelected.
     */
    void notifyKioskFragmentReset();

    void notifyKioskFragmentSelected();
}
