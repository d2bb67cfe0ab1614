package com.bririvo.Modules.posPrinter;

import static com.bririvo.Modules.posPrinter.ModuleHost.await;
import static com.bririvo.Modules.posPrinter.ModuleHost.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.bririvo.Modules.posPrinter.connection.BluetoothPrinter;
import com.bririvo.Modules.posPrinter.connection.SocketPrinter;
import com.bririvo.Modules.posPrinter.connection.UsbPrinter;
import com.bririvo.Modules.posPrinter.connection.connector.PrinterConnector;
import com.bririvo.Modules.posPrinter.device.UsbPrinterFinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NetworkPrinter;

@RunWith(RobolectricTestRunner.class)
public class PosPrinterModuleTest {
    static final String BT = "00:11:22:AA:BB:CC";
    @Rule
    public final StandIn printer = new StandIn();
    final Context context = RuntimeEnvironment.getApplication();

    /** The network printer stand-in on 127.0.0.1:9100 for each test; received holds what it got. */
    static final class StandIn extends ExternalResource {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private NetworkPrinter printer;

        @Override
        protected void before() throws Throwable {
            printer = new NetworkPrinter(received).start();
        }

        @Override
        protected void after() {
            try {
                printer.close();
            } catch (IOException e) {
            }
        }
    }

    static Object[] call(String name, String args) throws Exception {
        return await(start(name, args));
    }

    /** A null serial makes a device that this app has no permission for. */
    static UsbDevice usbPrinter(int productId, String serial) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(0, null, 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/00" + (serial == null ? 3 : 2), 0x0416, productId, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        if (serial == null) {
                            throw new SecurityException("no permission");
                        }
                        return serial;
                    }
                });
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, serial != null);
        return device;
    }

    BluetoothDevice bluetoothPrinter(int bondState) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BT);
        shadowOf(device).setName("BT Printer");
        shadowOf(device).setBondState(bondState);
        return device;
    }

    @Test
    public void getUsbPrinters() throws Exception {
        usbPrinter(22304, "A1");
        assertEquals("[{\"name\":\"\\/dev\\/bus\\/usb\\/001\\/002\",\"address\":\"u:22304:Printer:A1\"}]",
                call("getUsbPrinters", "{}")[0].toString());
    }

    @Test
    public void usbIdsMatchWithAndWithoutSerial() {
        UsbDevice device = usbPrinter(22304, "A1");
        usbPrinter(22305, null);
        UsbPrinterFinder finder = new UsbPrinterFinder(context);
        assertSame(device, finder.findDevice("u:22304:Printer:A1"));
        assertSame(device, finder.findDevice("U:22304:PRINTER"));
        assertNull(finder.findDevice("u:22304:Printer:B2"));
        assertNull(finder.findDevice("u:22306:Printer"));
    }

    @Test
    public void getBondedBluetoothPrinters() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bluetoothPrinter(BluetoothDevice.BOND_BONDED)));
        assertEquals("[{\"name\":\"BT Printer\",\"address\":\"" + BT + "\",\"isBonded\":true}]",
                call("getBluetoothPrinters", "{\"status\":\"bonded\"}")[0].toString());
    }

    @Test
    public void discoverBluetoothPrinters() throws Exception {
        BlockingQueue<Object[]> answers = start("getBluetoothPrinters", "{\"status\":\"all\"}");
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothPrinter(BluetoothDevice.BOND_NONE)));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals("[{\"name\":\"BT Printer\",\"address\":\"" + BT + "\",\"isBonded\":false}]", await(answers)[0].toString());
    }

    @Test
    public void getPrinterStatus() throws Exception {
        assertEquals("{\"cashboxOpen\":\"no\",\"online\":\"yes\",\"paper\":\"yes\"}",
                call("getPrinterStatus", "{\"printerAddr\":\"127.0.0.1\"}")[0].toString());
        printer.after();
        assertEquals("{\"msg\":\"无法连接打印机！127.0.0.1\"}", call("getPrinterStatus", "{\"printerAddr\":\"127.0.0.1\"}")[1].toString());
        assertEquals("{\"msg\":\"usb打印机不支持读取状态\"}", call("getPrinterStatus", "{\"printerAddr\":\"u:1:Printer\"}")[1].toString());
    }

    @Test
    public void sendEscCommandToPrinter() throws Exception {
        assertEquals("{\"result\":\"ok\"}", call("sendEscCommandToPrinter", "{\"printerAddr\":\"127.0.0.1\",\"decCmd\":[27,64,255]}")[0].toString());
        assertArrayEquals(new byte[]{0x1b, 0x40, (byte) 0xff, 0x10, 0x04, 0x01}, printer.received.toByteArray());
    }

    Object[] bond(int endState) throws Exception {
        BluetoothDevice device = bluetoothPrinter(BluetoothDevice.BOND_NONE);
        shadowOf(device).setCreatedBond(true);
        BlockingQueue<Object[]> answers = start("createBondToPrinter", "{\"address\":\"" + BT + "\",\"pin\":\"1234\"}");
        assertArrayEquals("1234".getBytes(), shadowOf(device).getPin());
        Intent changed = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, endState);
        context.sendBroadcast(new Intent(changed).putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CD")));
        context.sendBroadcast(new Intent(changed).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return await(answers);
    }

    @Test
    public void createBondToPrinter() throws Exception {
        assertEquals("{\"result\":\"ok\"}", bond(BluetoothDevice.BOND_BONDED)[0].toString());
        assertEquals("{\"msg\":\"蓝牙配对失败\"}", bond(BluetoothDevice.BOND_NONE)[1].toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void removeBondToPrinter() throws Exception {
        BluetoothDevice device = bluetoothPrinter(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setCreatedBond(true);
        assertEquals("{\"result\":\"ok\"}", call("removeBondToPrinter", "{\"address\":\"" + BT + "\"}")[0].toString());
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        assertEquals("{\"msg\":\"null is not a valid Bluetooth address\"}", call("removeBondToPrinter", "{}")[1].toString());
    }

    @Test
    public void oneFailedTaskIsListedAndTheOthersPrint() throws Exception {
        String fail = "{\"msg\":\"打印出错，u:1:Printer未连接\",\"errors\":[{\"printerAddr\":\"u:1:Printer\",\"msg\":\"打印出错，u:1:Printer未连接\",\"taskIndex\":1}]}";
        for (String method : new String[]{"print", "printOnSpecifiedPrinters"}) {
            printer.received.reset();
            Object[] answer = call(method, "{\"taskList\":[{\"printerAddr\":\"127.0.0.1\",\"content\":\"ok<BR>\"},{\"printerAddr\":\"u:1:Printer\",\"content\":\"x\"}]}");
            assertEquals(fail, answer[1].toString());
            assertArrayEquals("ok\n\n\n\u0010\u0004\u0001".getBytes(), printer.received.toByteArray());
        }
    }

    @Test
    public void connectorChoosesByAddressAndKeepsKeepAlivePrinters() {
        assertTrue(PrinterConnector.create("u:22304:Printer", "0000", false, true) instanceof UsbPrinter);
        assertTrue(PrinterConnector.create(BT, "0000", false, true) instanceof BluetoothPrinter);
        assertTrue(PrinterConnector.create("printer.local", "0000", false, true) instanceof SocketPrinter);
        assertNotSame(PrinterConnector.create("printer.local", "0000", false, true), PrinterConnector.create("printer.local", "0000", false, true));
        assertSame(PrinterConnector.create("printer.local", "0000", true, true), PrinterConnector.create("printer.local", "0000", true, true));
    }
}
