/*
 * Writes bytes to a UsbPrinter by bulk transfers on its OUT endpoint, splitting every write into
 * packets of half the endpoint's max packet size.
 */
package com.bririvo.Modules.posPrinter.connection;

import java.io.IOException;
import java.io.OutputStream;

final class UsbOutputStream extends OutputStream {

    private UsbPrinter printer;

    UsbOutputStream(UsbPrinter printer) {
        this.printer = printer;
    }

    @Override
    public final void close() {
    }

    @Override
    public final void write(int oneByte) throws IOException {
        byte[] buffer = new byte[1];
        buffer[0] = (byte) oneByte;
        this.write(buffer);
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        this.write(buffer, 0, buffer.length);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {

        // use half of the endpoint's max packet size, 512 if it is unknown
        int maxPacketSize = 512;
        try {
            // If outEndpoint is null or the call fails, 512 stays; a 64-byte max packet gives
            // 32-byte chunks, so 100 bytes go as 32, 32, 32 and 4.
            maxPacketSize = this.printer.outEndpoint.getMaxPacketSize() / 2;
        } catch (Exception ee) {
        }

        // send with packets
        while (count > 0) {
            // get the next packet
            int packetSize = Math.min(count, maxPacketSize);
            byte[] smallBuffer = new byte[packetSize];

            for (int i = 0; i < packetSize; i++) {
                smallBuffer[i] = buffer[i + offset];
            }

            offset += packetSize;
            count -= packetSize;

            // send
            if (this.printer.usbConnection.bulkTransfer(printer.outEndpoint, smallBuffer, packetSize,3000) < 0) {
                throw new IOException("发送失败");
            }
        }

    }

}
