package com.velrotor.reader.base.model

/**
 * An issue as the kiosk lists it; the kiosk's lists hold [ProvisionalKt.ProvisionalItem]s.
 */
class Provisional
