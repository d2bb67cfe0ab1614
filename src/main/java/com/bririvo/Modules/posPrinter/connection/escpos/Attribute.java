package com.bririvo.Modules.posPrinter.connection.escpos;

import android.graphics.Bitmap;

import com.bririvo.Modules.posPrinter.connection.BasePrinter;
import com.bririvo.Modules.posPrinter.device.BluetoothScanner;
import com.bririvo.Modules.posPrinter.label.ByteConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ESC/POS commands for receipts and status requests.
 */
public final class Attribute {

    /** What ends a line of receipt or label markup; BasePrinter splits labels with it too. */
    public static final Pattern LINE_END = Pattern.compile("(\\<BR\\>)|(\\<br\\>)|(\\<cut\\>)|(\\<CUT\\>)");
    /** An opening or closing markup tag, which is stripped from a line's text. */
    public static final Pattern TAG = Pattern.compile("(\\<(\\w)+\\>)|(\\<\\/(\\w)+\\>)");

    /** GS V 66 0: feeds to the cutter and cuts part way */
    private static final byte[] FEED_AND_CUT = {0x1d, 0x56, 0x42, 0x00};

    /**
     * DLE EOT n, the real-time status request
     */
    public static byte[] statusRequest(int n) {
        return new byte[]{0x10, 0x04, (byte) n};
    }

    /**
     * The receipt for content, printCount times over. BR ends a line and CUT ends it and cuts; a
     * line holding QR or BASE64 prints its text as a QR code or an image, any other its text in
     * the printer's charset, a blank one left out when printer.ignoreBlank is set.
     */
    public static byte[] buildCommands(String content, int printCount, BasePrinter printer) throws IOException {
        ByteArrayOutputStream receipt = new ByteArrayOutputStream();
        Matcher lineEnd = LINE_END.matcher(content);
        int start = 0;
        while (true) {
            boolean ended = lineEnd.find();
            String line = content.substring(start, ended ? lineEnd.start() : content.length());
            String text = TAG.matcher(line).replaceAll("");
            if (line.contains("<QR>")) {
                writeRaster(receipt, BluetoothScanner.createQrCode(text, 240, 240, null));
            } else if (line.contains("<BASE64>")) {
                writeRaster(receipt, BluetoothScanner.decodeBase64(text));
            } else if (!(printer.ignoreBlank && text.trim().isEmpty()) && (ended || !line.isEmpty())) {
                receipt.write(text.getBytes(printer.charset));
                receipt.write(0x0a);
            }
            if (!ended) {
                break;
            }
            if (lineEnd.group().equalsIgnoreCase("<CUT>")) {
                receipt.write(FEED_AND_CUT);
            }
            start = lineEnd.end();
        }
        ByteArrayOutputStream copies = new ByteArrayOutputStream();
        for (int i = 0; i < printCount; i++) {
            receipt.writeTo(copies);
        }
        return copies.toByteArray();
    }

    /**
     * GS v 0, a raster image; a QR code or image that could not be made is left out.
     */
    private static void writeRaster(ByteArrayOutputStream out, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        int rows = bitmap.getHeight();
        out.write(new byte[]{0x1d, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8)});
        out.write(ByteConverter.toDots(bitmap));
    }
}
