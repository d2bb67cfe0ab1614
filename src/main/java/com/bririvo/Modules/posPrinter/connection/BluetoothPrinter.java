/*
 * Connects to a paired Bluetooth printer by its MAC address over an RFCOMM socket and gives
 * BasePrinter the socket's streams. openConnection does nothing while output is set, except that
 * it first drops a socket reporting itself disconnected, so the next print reconnects.
 * closeConnection clears the streams, socket and cached device, so every new connection looks up
 * the device and checks its pairing again.
 */
package com.bririvo.Modules.posPrinter.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.util.UUID;

public final class BluetoothPrinter extends BasePrinter {

    /**
     * Standard Bluetooth Serial Port Profile service UUID, used by both socket variants below.
     */
    private static final UUID SerialPortUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothPrinter(String address, String name, boolean keepAlive, boolean checkStatus) {
        super(address, keepAlive, checkStatus);
    }

    @Override
    protected final boolean needsStatusRead() {
        // A print without keep-alive reads one status byte before closing unless the printer has
        // this one fixed address.
        return !this.address.equals("00:11:22:33:44:55");
    }

    @Override
    public final void openConnection() {

        try {
            // close the current connection if the socket is no longer connected
            if (socket != null && !socket.isConnected()) {
                this.closeConnection();
            }

            // The device is looked up only when none is cached and output is null; closeConnection
            // nulls device, so this runs on every fresh connection.
            if (device == null && this.output == null) {

                // get the bluetooth adapter
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // get the remote printer device
                device = bluetoothAdapter.getRemoteDevice(this.address);

                // the printer must be paired first
                if (device == null) {
                    throw new Exception("无法连接蓝牙打印机" + this.address);
                } else {
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        throw new Exception("请先绑定配对蓝牙打印机");
                    }
                }
            }

            // open a new socket and output stream
            if (this.output == null) {
                // API level 10 and later get an unauthenticated RFCOMM socket; older levels use
                // the secure variant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    socket = device.createInsecureRfcommSocketToServiceRecord(SerialPortUUID);
                } else {
                    socket = device.createRfcommSocketToServiceRecord(SerialPortUUID);
                }

                try {
                    socket.connect();
                } catch (Exception e) {
                    // The device name can be null, so an empty string keeps the message well
                    // formed; the message carries the name, the address and the connect failure's
                    // text.
                    String name = this.device.getName();
                    if (name == null)
                        name = "";

                    throw new Exception("无法连接蓝牙打印机(" + name + "," + this.address + ")" + e.getMessage());
                }

                // Output is set only after connect succeeds, so a non-null output means a
                // connected socket, which the null checks above rely on.
                this.output = socket.getOutputStream();
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void openInput() {
        try {
            if (input == null) {
                input = socket.getInputStream();
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void closeConnection() {
        try {
            try {
                if (input != null) {
                    input.close();
                    input = null;
                }
            } catch (Exception e) {
                input = null;
            }

            try {
                if (output != null) {
                    output.close();
                    output = null;
                }
            } catch (Exception e) {
                output = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

            this.device = null;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked at run time, so the original checked exception leaves methods that
        // declare none, unchanged.
        throw (T) thrown;
    }
}
