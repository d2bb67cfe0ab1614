package com.bririvo.Modules.posPrinter.label;

/**
 * The rotation in degrees that the TSPL TEXT and QRCODE commands take.
 */
public enum Rotation {
    ROTATION_0(0);

    final int value;

    Rotation(int value) {
        this.value = value;
    }
}
