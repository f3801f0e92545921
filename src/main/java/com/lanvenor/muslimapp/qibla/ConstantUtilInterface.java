package com.lanvenor.muslimapp.qibla;

/** Marker for QiblaActivity; the qibla classes need no shared constants from it. */
public interface ConstantUtilInterface {
}
