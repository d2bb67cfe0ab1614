package com.bririvo.Modules.posPrinter.label;

/**
 * The print direction that the TSPL DIRECTION command takes.
 */
public enum Direction {
    FORWARD(0);

    final int value;

    Direction(int value) {
        this.value = value;
    }
}
