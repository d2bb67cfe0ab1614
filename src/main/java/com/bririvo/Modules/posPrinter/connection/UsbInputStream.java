package com.bririvo.Modules.posPrinter.connection;

import java.io.InputStream;

/**
 * USB printers are not read from (no status, and the input endpoint is not used), so this stream
 * is always at its end.
 */
final class UsbInputStream extends InputStream {

    UsbInputStream(UsbPrinter printer) {
    }

    @Override
    public final int read() {
        return -1;
    }
}
