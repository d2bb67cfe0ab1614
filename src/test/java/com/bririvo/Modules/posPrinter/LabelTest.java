package com.bririvo.Modules.posPrinter;

import static com.bririvo.Modules.posPrinter.PosPrinterModuleTest.call;
import static com.bririvo.Modules.posPrinter.ReceiptTest.blackLeftColumn;
import static com.bririvo.Modules.posPrinter.ReceiptTest.bytes;
import static com.bririvo.Modules.posPrinter.ReceiptTest.join;
import static com.bririvo.Modules.posPrinter.ReceiptTest.readQr;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bririvo.Modules.posPrinter.label.ByteConverter;
import com.bririvo.Modules.posPrinter.label.LabelBuilder;
import com.bririvo.Modules.posPrinter.label.WriteMode;
import com.bririvo.Modules.posPrinter.markup.parser.Tag;
import com.bririvo.Modules.posPrinter.markup.parser.TagParser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelTest {
    static final String SETUP = "SIZE 40 mm,30 mm\r\nDENSITY 2\r\nDIRECTION 0,0\r\nREFERENCE 0,0\r\nSET TEAR ON\r\nCLS\r\n";
    @Rule
    public final PosPrinterModuleTest.StandIn printer = new PosPrinterModuleTest.StandIn();

    @Test
    public void printLabelOnSpecifiedPrinters() throws Exception {
        String content = "中文标签<BR><QR>abc</QR><BR><BASE64>" + blackLeftColumn() + "</BASE64>";
        assertEquals("{\"result\":\"ok\"}", call("printOnSpecifiedPrinters", "{\"taskList\":[{\"printerAddr\":\"127.0.0.1\",\"content\":\"" + content
                + "\",\"copyNum\":2,\"tscSetting\":{\"width\":40,\"height\":30,\"gap\":2}}]}")[0].toString());
        byte[] label = join((SETUP + "TEXT 20,20,\"TSS24.BF2\",0,1,1,\"中文标签\"\r\nQRCODE 20,50,L,5,A,0,\"abc\"\r\nBITMAP 10,80,1,2,0,").getBytes("gbk"),
                bytes(0x7f, 0x7f), "\r\nPRINT 1,1\r\n".getBytes(), bytes(0x10, 0x04, 0x01));
        assertArrayEquals(join(label, label), printer.received.toByteArray());
    }

    @Test
    public void printRasterLabel() throws Exception {
        String content = "<text left=\\\"4\\\" top=\\\"2\\\" size=\\\"24\\\">HI</text><qr left=\\\"0\\\" top=\\\"40\\\" width=\\\"120\\\">abc</qr>";
        call("print", "{\"taskList\":[{\"printerAddr\":\"127.0.0.1\",\"type\":2,\"content\":\"" + content
                + "\",\"tscSetting\":{\"width\":40,\"height\":30,\"gap\":2}}]}");
        byte[] got = printer.received.toByteArray();
        Matcher bitmap = Pattern.compile("BITMAP 10,10,(\\d+),(\\d+),0,").matcher(new String(got, "ISO-8859-1"));
        assertTrue(new String(got, "ISO-8859-1").startsWith(SETUP + "BITMAP") && bitmap.find());
        int rowBytes = Integer.parseInt(bitmap.group(1)), rows = Integer.parseInt(bitmap.group(2));
        assertEquals(38, rowBytes);
        assertEquals(225, rows);
        assertEquals("abc", readQr(got, bitmap.end() + 40 * rowBytes, rowBytes, 120, false));
        int textDots = 0;
        for (int i = bitmap.end(); i < bitmap.end() + 40 * rowBytes; i++) {
            textDots += Integer.bitCount(~got[i] & 0xff);
        }
        assertTrue(textDots > 20);
        assertEquals("\r\nPRINT 1,1\r\n\u0010\u0004\u0001", new String(got, bitmap.end() + rows * rowBytes, got.length - bitmap.end() - rows * rowBytes, "ISO-8859-1"));
    }

    @Test
    public void tagsEndAtTheirBracketAndKeepBlanksInValues() {
        List<Tag> tags = new TagParser("<qr value=\"a b\" >x</qr><text bold>y</text>").tags;
        assertEquals(2, tags.size());
        assertEquals("a b", tags.get(0).getAttribute("value"));
        assertEquals("x", tags.get(0).value);
        assertEquals("text", tags.get(1).name);
        assertEquals("y", tags.get(1).value);
    }

    @Test
    public void bitmapBits() {
        int dark = Color.BLACK, light = Color.WHITE, clear = Color.TRANSPARENT;
        Bitmap bitmap = Bitmap.createBitmap(new int[]{
                dark, light, light, light, light, light, light, light, light, dark,
                clear, dark, light, light, light, light, light, light, light, light}, 10, 2, Bitmap.Config.ARGB_8888);
        LabelBuilder label = new LabelBuilder();
        label.addBitmap(3, 4, WriteMode.OVERWRITE, 10, bitmap);
        assertArrayEquals(join("BITMAP 3,4,2,2,0,".getBytes(), bytes(0x7f, 0xbf, 0xbf, 0xff), "\r\n".getBytes()), ByteConverter.toBytes(label.getCommand()));
        label = new LabelBuilder();
        label.addBitmap(0, 0, WriteMode.OVERWRITE, 5, bitmap);
        assertTrue(new String(ByteConverter.toBytes(label.getCommand()), 0, 15).equals("BITMAP 0,0,1,1,"));
    }
}
