package com.bririvo.Modules.posPrinter.label;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Turns built commands and bitmaps into the bytes that go to a printer.
 */
public final class ByteConverter {

    /**
     * Joins a command from LabelBuilder: text parts in GBK, byte arrays as they are.
     */
    public static byte[] toBytes(List<Object> command) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : command) {
            byte[] bytes = part instanceof byte[] ? (byte[]) part : ((String) part).getBytes(Charset.forName("GBK"));
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /**
     * One bit a pixel, most significant bit first, each row padded to whole bytes; a bit is set
     * where the pixel is dark and not transparent.
     */
    public static byte[] toDots(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int rowBytes = (width + 7) / 8;
        byte[] dots = new byte[rowBytes * bitmap.getHeight()];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    dots[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }
        return dots;
    }
}
