/*
 * Kiosk tab with a title, plus the callback hosts implement for scroll offsets.
 */
package com.velrotor.reader.ui.kioskcontent;

public interface KioskFragment {

    public interface OnScrolledListener {
        void scrollContent(int position, int offset, int dy);
    }

    public String getTitle();
}
