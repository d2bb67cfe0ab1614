package com.bririvo.Modules.posPrinter.label;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a TSPL label, one command a call, each ended by CRLF. Text is kept as strings for
 * ByteConverter to encode in GBK; bitmap data is kept as raw bytes.
 */
public final class LabelBuilder {

    private final List<Object> command = new ArrayList<>();

    private void add(String line) {
        command.add(line + "\r\n");
    }

    /** width and height in mm */
    public void setSize(int width, int height) {
        add("SIZE " + width + " mm," + height + " mm");
    }

    public void setDensity(int density) {
        add("DENSITY " + density);
    }

    public void setDirection(Direction direction, Mirror mirror) {
        add("DIRECTION " + direction.value + "," + mirror.value);
    }

    public void setReference(int x, int y) {
        add("REFERENCE " + x + "," + y);
    }

    public void setTear(Toggle toggle) {
        add("SET TEAR " + toggle.value);
    }

    public void clear() {
        add("CLS");
    }

    public void addQrCode(int x, int y, ErrorLevel level, int cellWidth, Rotation rotation, String content) {
        add("QRCODE " + x + "," + y + "," + level.value + "," + cellWidth + ",A," + rotation.value + ",\"" + content + "\"");
    }

    /**
     * Prints the bitmap width dots wide (scaled when it is not); in TSPL's data a clear bit prints
     * a dot, so the dark pixels' bits are inverted.
     */
    public void addBitmap(int x, int y, WriteMode mode, int width, Bitmap bitmap) {
        if (bitmap.getWidth() != width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        }
        byte[] dots = ByteConverter.toDots(bitmap);
        for (int i = 0; i < dots.length; i++) {
            dots[i] = (byte) ~dots[i];
        }
        command.add("BITMAP " + x + "," + y + "," + (width + 7) / 8 + "," + bitmap.getHeight() + "," + mode.value + ",");
        command.add(dots);
        command.add("\r\n");
    }

    public void addText(int x, int y, FontType font, Rotation rotation, String xMultiplication, String yMultiplication, String text) {
        add("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + xMultiplication + "," + yMultiplication + ",\"" + text + "\"");
    }

    public void addPrint(int sets, int copies) {
        add("PRINT " + sets + "," + copies);
    }

    public List<Object> getCommand() {
        return command;
    }
}
