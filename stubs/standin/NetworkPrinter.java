/*
 * Stand-in for a network receipt printer: listens on 127.0.0.1:9100, keeps every byte it receives,
 * and answers each real-time status request DLE EOT n (0x10 0x04 n) with one status byte of a
 * printer that is online, has paper and has its drawer closed.
 *
 * Run: java stubs/standin/NetworkPrinter.java [file]   (appends to file, or writes to stdout)
 */
package standin;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class NetworkPrinter implements Closeable {

    /** n = 1: fixed bits 1 and 4, bit 2 set (drawer closed), bit 3 clear (online) */
    static final int PRINTER_STATUS = 0x16;
    /** any other n: only the fixed bits, so nothing is wrong (paper present) */
    static final int OTHER_STATUS = 0x12;

    private final ServerSocket server;
    private final OutputStream received;

    public NetworkPrinter(OutputStream received) throws IOException {
        this.received = received;
        this.server = new ServerSocket(9100, 50, InetAddress.getLoopbackAddress());
    }

    /** Serves on a background thread, for a test. */
    public NetworkPrinter start() {
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Takes one connection at a time, as a printer does, until closed. */
    void serve() {
        while (true) {
            try (Socket socket = server.accept()) {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                int beforeLast = -1, last = -1, b;
                while ((b = in.read()) != -1) {
                    received.write(b);
                    if (beforeLast == 0x10 && last == 0x04) {
                        received.flush();
                        out.write(b == 1 ? PRINTER_STATUS : OTHER_STATUS);
                        out.flush();
                    }
                    beforeLast = last;
                    last = b;
                }
                received.flush();
            } catch (IOException dropped) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException {
        OutputStream received = args.length > 0 ? new FileOutputStream(args[0], true) : System.out;
        new NetworkPrinter(received).serve();
    }
}
