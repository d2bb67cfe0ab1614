package com.bririvo.Modules.posPrinter;

import static com.bririvo.Modules.posPrinter.PosPrinterModuleTest.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.bririvo.Modules.posPrinter.connection.SocketPrinter;
import com.bririvo.Modules.posPrinter.connection.escpos.Attribute;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    @Rule
    public final PosPrinterModuleTest.StandIn printer = new PosPrinterModuleTest.StandIn();

    /** A 2x2 PNG whose left column is black, as base64. */
    static String blackLeftColumn() {
        Bitmap bitmap = Bitmap.createBitmap(new int[]{Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** Reads a QR code from the top left size x size dots of the rows that start at offset. */
    static String readQr(byte[] dots, int offset, int rowBytes, int size, boolean setIsDark) throws Exception {
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % size, y = i / size;
            // Dot x of row y is bit 7 - x % 8 of byte x / 8 in that row, with the most significant
            // bit leftmost; for x = 9 that is mask 0x40 in the row's second byte.
            boolean set = (dots[offset + y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0;
            // setIsDark chooses whether a set bit becomes a black module; the receipt raster uses
            // set bits for printed dots.
            pixels[i] = set == setIsDark ? Color.BLACK : Color.WHITE;
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)))).getText();
    }

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void printReceiptTwiceAfterDrawerKickAndPrefix() throws Exception {
        String content = "商品 Apple<BR><QR>https://example.com</QR><BR><BASE64>" + blackLeftColumn() + "</BASE64><BR>合计 10<CUT>";
        assertEquals("{\"result\":\"ok\"}", call("print", "{\"taskList\":[{\"printerAddr\":\"127.0.0.1\",\"content\":\"" + content
                + "\",\"copyNum\":2,\"openCashBox\":true,\"cmd\":[27,97,1]}]}")[0].toString());
        byte[] got = printer.received.toByteArray();
        byte[] status = bytes(0x10, 0x04, 0x01);
        // Eleven leading bytes come once: the drawer kick ESC p (5), the status request DLE EOT 1
        // (3) and the caller's cmd ESC a 1 (3). Then come the first copy's text and the GS v 0
        // header for a raster 30 bytes wide and 240 rows high, that is, 240 dots square.
        byte[] start = join(bytes(0x1b, 0x70, 0x00, 0x3c, 0xff), status, bytes(0x1b, 0x61, 0x01), "商品 Apple\n".getBytes("gbk"), bytes(0x1d, 0x76, 0x30, 0, 30, 0, 240, 0));
        assertArrayEquals(start, Arrays.copyOf(got, start.length));
        assertEquals("https://example.com", readQr(got, start.length, 30, 240, true));
        // The 2x2 image becomes a raster 1 byte wide and 2 rows high; each row's 0x80 sets only
        // the leftmost dot, which is the black column.
        byte[] end = join(bytes(0x1d, 0x76, 0x30, 0, 1, 0, 2, 0, 0x80, 0x80), "合计 10\n".getBytes("gbk"), bytes(0x1d, 0x56, 0x42, 0x00));
        // One copy runs from offset 11: its text and raster header (start.length - 11), the 7200
        // QR raster bytes, then the image, the total line and the cut.
        int copy = start.length - 11 + 30 * 240 + end.length;
        assertArrayEquals(end, Arrays.copyOfRange(got, 11 + copy - end.length, 11 + copy));
        assertArrayEquals(Arrays.copyOfRange(got, 11, 11 + copy), Arrays.copyOfRange(got, 11 + copy, 11 + 2 * copy));
        // A second status request follows both copies and ends the stream.
        assertArrayEquals(status, Arrays.copyOfRange(got, 11 + 2 * copy, got.length));
    }

    @Test
    public void blankLinesCutsAndCharset() throws Exception {
        SocketPrinter socketPrinter = new SocketPrinter("127.0.0.1", false, true);
        String content = "a<BR><BR> <br>中<cut>b";
        // <BR> and <br> both end a line, even an empty one or a lone space, <cut> emits GS V 66 0,
        // and trailing text gets its own newline; text is GBK-encoded here.
        assertArrayEquals(join("a\n\n \n中\n".getBytes("gbk"), bytes(0x1d, 0x56, 0x42, 0), "b\n".getBytes()), Attribute.buildCommands(content, 1, socketPrinter));
        socketPrinter.ignoreBlank = true;
        socketPrinter.charset = "utf-8";
        byte[] once = join("a\n中\n".getBytes("utf-8"), bytes(0x1d, 0x56, 0x42, 0), "b\n".getBytes());
        // With ignoreBlank set, the empty and space-only lines vanish, the charset switches to
        // UTF-8, and a copy count of 2 repeats the whole command sequence back to back.
        assertArrayEquals(join(once, once), Attribute.buildCommands(content, 2, socketPrinter));
        // Content made only of blank lines and empty tags yields no bytes at all.
        assertEquals(0, Attribute.buildCommands("<BR> <br><B></B><BR>", 1, socketPrinter).length);
    }
}
