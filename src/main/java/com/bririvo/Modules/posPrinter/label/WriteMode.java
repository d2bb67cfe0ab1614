package com.bririvo.Modules.posPrinter.label;

/**
 * The mode that the TSPL BITMAP command takes: 0 overwrites what is already in the label.
 */
public enum WriteMode {
    OVERWRITE(0);

    final int value;

    WriteMode(int value) {
        this.value = value;
    }
}
