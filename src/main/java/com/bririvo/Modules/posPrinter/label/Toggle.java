package com.bririvo.Modules.posPrinter.label;

/**
 * The on or off that TSPL SET commands take.
 */
public enum Toggle {
    ON("ON");

    final String value;

    Toggle(String value) {
        this.value = value;
    }
}
