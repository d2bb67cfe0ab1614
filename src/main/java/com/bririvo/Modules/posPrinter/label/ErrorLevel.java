package com.bririvo.Modules.posPrinter.label;

/**
 * The error correction level that the TSPL QRCODE command takes.
 */
public enum ErrorLevel {
    LEVEL_L("L");

    final String value;

    ErrorLevel(String value) {
        this.value = value;
    }
}
