/*
 * Kiosk tab fragment that exposes its provisional and can refresh its article and RSS teasers.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.model.ProvisionalKt;

public interface IKioskContentFragment extends KioskFragment {

    ProvisionalKt.ProvisionalItem getProvisional();
    void updateArticleTeasers();
    void updateRssTeasers();

}
