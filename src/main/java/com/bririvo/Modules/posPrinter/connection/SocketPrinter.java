/*
 * Connects to a network printer over TCP at the given host or IP address on fixed port 9100, which
 * no constructor changes, and hands the socket's streams to BasePrinter. A socket is opened only
 * while output is null, so repeated opens reuse it until closeConnection clears the streams and
 * socket. Because needsStatusRead returns true, each print without keep-alive waits for one status
 * byte before closing, unless status checks were turned off.
 */
package com.bririvo.Modules.posPrinter.connection;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketPrinter extends BasePrinter {

    private int port = 9100;

    private Socket socket;

    public SocketPrinter(String address, boolean keepAlive, boolean checkStatus) {
        super(address, keepAlive, checkStatus);
    }

    @Override
    protected final boolean needsStatusRead() {
        return true;
    }

    @Override
    public final void openConnection() {
        try {
            if (this.output == null) {
                socket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(address, this.port);

                try {
                    // The connect attempt is limited to 1500 ms; any failure, including a timeout
                    // or an unresolved host, is replaced by a message naming only the address.
                    socket.connect(socketAddress, 1500);
                } catch (Exception e) {
                    throw new Exception("无法连接打印机！" + this.address);
                }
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
                input = this.socket.getInputStream();
            }                
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void closeConnection() {
        try {
            try {
                // Each stream is closed in its own try, so a failing close still nulls the field
                // and the socket is still closed afterwards.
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
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
