package com.bririvo.Modules.posPrinter.connection.connector;

import android.bluetooth.BluetoothAdapter;

import com.bririvo.Modules.posPrinter.connection.BasePrinter;
import com.bririvo.Modules.posPrinter.connection.BluetoothPrinter;
import com.bririvo.Modules.posPrinter.connection.SocketPrinter;
import com.bririvo.Modules.posPrinter.connection.UsbPrinter;

import java.util.HashMap;

/**
 * Picks the printer for an address: "u:..." is USB, a Bluetooth address is Bluetooth, anything
 * else is a host on port 9100. Keep-alive printers are made once per address and handed out again,
 * since each new one starts its own KeepAliveTask.
 */
public final class PrinterConnector {

    private static final HashMap<String, BasePrinter> s_keptAlive = new HashMap<>();

    public static synchronized BasePrinter create(String address, String pin, boolean keepAlive, boolean canReadStatus) {
        BasePrinter printer = keepAlive ? s_keptAlive.get(address) : null;
        if (printer == null) {
            if (address.startsWith("u:")) {
                printer = new UsbPrinter(address, keepAlive, canReadStatus);
            } else if (BluetoothAdapter.checkBluetoothAddress(address)) {
                printer = new BluetoothPrinter(address, null, keepAlive, canReadStatus);
            } else {
                printer = new SocketPrinter(address, keepAlive, canReadStatus);
            }
            if (keepAlive) {
                s_keptAlive.put(address, printer);
            }
        }
        return printer;
    }
}
