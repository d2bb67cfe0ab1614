package com.bririvo.Modules.posPrinter.label;

/**
 * The TSPL font name; TSS24.BF2 is the printer's simplified Chinese font, which reads GBK.
 */
public enum FontType {
    SIMPLIFIED_CHINESE("TSS24.BF2");

    final String value;

    FontType(String value) {
        this.value = value;
    }
}
