package com.bririvo.Modules.posPrinter.label;

/**
 * The mirror setting that the TSPL DIRECTION command takes after the direction.
 */
public enum Mirror {
    NORMAL(0);

    final int value;

    Mirror(int value) {
        this.value = value;
    }
}
