package com.bririvo.Modules.posPrinter.connection;

import android.graphics.Bitmap;

import com.bririvo.Modules.posPrinter.connection.escpos.Attribute;
import com.bririvo.Modules.posPrinter.device.BluetoothScanner;
import com.bririvo.Modules.posPrinter.label.ByteConverter;
import com.bririvo.Modules.posPrinter.label.Direction;
import com.bririvo.Modules.posPrinter.label.ErrorLevel;
import com.bririvo.Modules.posPrinter.label.FontType;
import com.bririvo.Modules.posPrinter.label.LabelBuilder;
import com.bririvo.Modules.posPrinter.label.Mirror;
import com.bririvo.Modules.posPrinter.label.Rotation;
import com.bririvo.Modules.posPrinter.label.Toggle;
import com.bririvo.Modules.posPrinter.label.WriteMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * <p>
 * Handles the stream and system connection with the various interfaces including Bluetooth,
 * USB and Network Sockets.
 * </p>
 */
public abstract class BasePrinter {

    public boolean ignoreBlank;
    /**
     * label width
     */
    public int widthDots;
    /**
     * label height
     */
    public int heightDots;
    /**
     * print paper density
     */
    public int density;

    protected OutputStream output;
    protected InputStream input;

    public String address;

    public byte[] pendingBytes;

    short idleCount;
    protected boolean keepAlive = false;
    public boolean useRaster = false;
    public boolean pageMode = false;

    /**
     * printer charset
     */
    public String charset = "gbk";

    private ConnectionEntry session;
    private boolean checkStatus = true;

    /**
     * Finds or registers the single ConnectionEntry for this address, so every printer object with
     * the same address shares one pair of write and read locks.
     */
    public BasePrinter(String address, boolean keepAlive, boolean checkStatus) {
        this.address = address;
        this.keepAlive = keepAlive;
        this.checkStatus = checkStatus;

        // This first scan runs without the lock, so the common case where the entry already exists
        // takes no lock.
        for (int i = 0; i < BasePrinter.s_connRegistry.size(); i++) {
            if (s_connRegistry.get(i).address.equals(address)) {
                session = s_connRegistry.get(i);
                break;
            }
        }

        if (session == null) {

            // lock the connRegistry with a ReentrantLock
            BasePrinter.s_connRegistryLock.lock();

            // The scan repeats under the lock because another thread may have added the entry
            // after the unlocked scan; without it, one address could end up with two entries and
            // two separate lock pairs.
            for (int i = 0; i < BasePrinter.s_connRegistry.size(); i++) {
                if (s_connRegistry.get(i).address.equals(address)) {
                    session = s_connRegistry.get(i);
                    break;
                }
            }

            if (session == null) {
                session = new ConnectionEntry(this, address);
                s_connRegistry.add(session);
            }

            // unlock the connRegistry
            BasePrinter.s_connRegistryLock.unlock();
        }

        if (keepAlive) {
            new Thread(m_keepAliveTask).start();
        }
    }

    // the runnable to keep alive

    private Runnable m_keepAliveTask = new KeepAliveTask(this);

    protected boolean needsStatusRead() {
        return false;
    }

    /**
     * Opens the output first and then the input, under the session's read lock; openInput uses the
     * socket that openConnection creates, so this order must hold.
     */
    private void connectLocked() {
        session.readLock.lock();
        try {
            this.openConnection();
            this.openInput();
        } finally {
            session.readLock.unlock();
        }
    }

    /**
     * print the text
     *
     * @param content text content
     */
    public final void printText(String content, int printCount) throws IOException {
        // Null or empty content prints nothing, whatever printCount is.
        if (content == null || content.length() == 0) {
            return;
        }

        // In page mode the label is built once and sent printCount times; otherwise printCount is
        // passed to Attribute.buildCommands.
        if (this.pageMode) {
            byte[] bytes;
            if (useRaster) {
                bytes = BluetoothScanner.renderLabel(widthDots, heightDots, density, content);
            } else {
                LabelBuilder label = new LabelBuilder();
                label.setSize(widthDots, heightDots);
                label.setDensity(density);
                label.setDirection(Direction.FORWARD, Mirror.NORMAL);
                label.setReference(0, 0);
                label.setTear(Toggle.ON);
                label.clear();

                // vertical position of the next line
                int y = 20;
                // Splits only on the exact spellings <BR>, <br>, <cut> and <CUT>, and each piece
                // becomes one line of the label.
                String[] lines = Attribute.LINE_END.split(content);
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    boolean isQrCode = line.contains("<QR>");
                    boolean isImage = line.contains("<BASE64>");
                    // Strips all tags, so a line such as <QR>abc</QR> leaves only abc as the
                    // payload.
                    String text = Attribute.TAG.matcher(line).replaceAll("");
                    int lineHeight;
                    if (isQrCode) {
                        // The QR size scales with label height: with heightDots 60, (int)(5.0 *
                        // 2.0) gives 10.
                        label.addQrCode(20, y, ErrorLevel.LEVEL_L, (int) (5.0 * (heightDots / 30.0)),
                                Rotation.ROTATION_0, text);
                        lineHeight = 30;
                    } else if (isImage) {
                        // With widthDots 40, maxWidth is 300.
                        int maxWidth = (int) (widthDots * 7.5);
                        Bitmap bitmap = BluetoothScanner.decodeBase64(text);
                        Bitmap scaled;
                        if (bitmap.getWidth() > maxWidth) {
                            // Keeps the aspect ratio: a 600x200 bitmap with maxWidth 300 becomes
                            // 300x100.
                            scaled = Bitmap.createScaledBitmap(bitmap, maxWidth,
                                    (int) ((double) bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
                            // The source bitmap is recycled only when a scaled copy replaces it.
                            bitmap.recycle();
                        } else {
                            scaled = bitmap;
                        }
                        lineHeight = scaled.getHeight() + 10;
                        label.addBitmap(10, y, WriteMode.OVERWRITE, scaled.getWidth(), scaled);
                    } else {
                        label.addText(20, y, FontType.SIMPLIFIED_CHINESE, Rotation.ROTATION_0, "1", "1", text);
                        lineHeight = 30;
                    }
                    y += lineHeight;
                }
                label.addPrint(1, 1);
                bytes = ByteConverter.toBytes(label.getCommand());
            }
            for (int i = 0; i < printCount; i++) {
                this.writeWithRetry(bytes, null);
            }
        } else {
            // When the content contains <CUT>, the trailing feed lines are not written.
            boolean partialCut = content.contains("<CUT>");

            // escpos instructions
            byte[] instructions = Attribute.buildCommands(content, printCount, this);

            // feed lines
            final byte[] feedCut = {0x0a, 0x0a};

            // finish
            this.writeWithRetry(instructions, partialCut ? null : feedCut);

        }
    }

    /**
     * print the image or the command
     *
     * @param instruction instruction
     */
    public final void printBytes(byte[] instruction) {

        // write with retry
        if (instruction.length != 0) {
            this.writeWithRetry(instruction, null);
        }
    }

    /**
     * Holds the session write lock across connect, write and close, so writes to the same address
     * never interleave.
     */
    protected final void writeWithRetry(byte[] instructions, byte[] extraData) {
        // reset the idle count

        this.idleCount = 0;
        session.writeLock.lock();
        try {

            int maxTries = 5;

            // if connection keep alive is enabled then only try to connect once
            if (this.keepAlive) {
                maxTries = 0;
            }

            int tries = 0;
            while (true) {
                Exception error;
                try {
                    // try to connect through the relevant interface
                    connectLocked();

                    // try the send data
                    try {
                        // do we have pending instructions to print? then write those first
                        if (this.pendingBytes != null) {
                            this.output.write(this.pendingBytes);

                            // Cleared only after the write succeeds, so pending bytes stay queued
                            // if it throws.
                            this.pendingBytes = null;
                        }

                        // write the actual instructions
                        this.output.write(instructions);

                        // if there are any extra data to write now is the time to include them
                        if (extraData != null) {
                            this.output.write(extraData);
                        }

                        // close the connection if keep alive is not required
                        if (!this.keepAlive) {
                            // Reads one status byte before closing.
                            if (this.needsStatusRead() && this.checkStatus) {
                                this.output.write(Attribute.statusRequest(0x01));
                                this.input.read();
                            }
                            this.closeConnection();
                        }

                        return;
                    } catch (Exception e) {
                        error = e;
                    }

                    // a failed write is not retried
                    tries = maxTries;
                } catch (Exception e) {
                    error = e;
                }

                // Closes after any failure; the open methods only connect when output is null, so
                // the next try starts fresh.
                this.closeConnection();
                if (++tries >= maxTries) {
                    throw new Exception("打印出错，" + error.getMessage());
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ee) {
                }
            }

        } catch (Exception e) {
            // Checked exceptions are rethrown without being declared.
            throw sneakyThrow(e);
        } finally {
            session.writeLock.unlock();
        }
    }

    /**
     * Opens the connection to the printer device, should be overwritten by subclasses
     */
    public abstract void openConnection();

    public abstract void openInput();

    /**
     * Closes the connection to the printer device, should be overwritten by subclasses
     */
    public abstract void closeConnection();


    /**
     * <p>
     * Gets the cash box, online and paper state from the printer and returns it as JSON.
     * </p>
     *
     * @return the printer state; a failure to read it is thrown to the caller
     */
    public JSONObject queryStatus() {

        // Uses the same write lock as writeWithRetry, so a status query never runs in the middle
        // of a print.
        session.writeLock.lock();
        try {
            JSONObject printerStatus = new JSONObject();

            // connect the stream
            connectLocked();

            // get the printer status
            output.write(Attribute.statusRequest(0x01));
            int n = input.read();

            // A clear bit means yes, a set bit means no.
            if ((n & 0x04) == 0) {
                printerStatus.put("cashboxOpen", "yes");
            } else {
                printerStatus.put("cashboxOpen", "no");
            }

            if ((n & 0x08) == 0) {
                printerStatus.put("online", "yes");
            } else {
                printerStatus.put("online", "no");
            }

            output.write(Attribute.statusRequest(0x02));
            n = input.read();

            if ((n & 0x20) == 0) {
                printerStatus.put("paper", "yes");
            } else {
                printerStatus.put("paper", "no");
            }

            if (!keepAlive) {
                closeConnection();
            }
            return printerStatus;
        } catch (Exception err) {
            // Any failure, including I/O, closes a connection opened for this query and is thrown.
            if (!keepAlive) {
                closeConnection();
            }
            throw sneakyThrow(err);
        } finally {
            session.writeLock.unlock();
        }
    }

    /**
     * Opens the cash box connected to the printer
     */
    public final void openCashDrawer() {
        final byte[] cashDrawerOpenBytes = {0x1b, 0x70, 0x00, 0x3c, (byte) 0xff};
        this.writeWithRetry(cashDrawerOpenBytes, null);
    }

    private static ReentrantLock s_connRegistryLock = new ReentrantLock();

    /**
     * Entries are added here and never removed; the list is safe to scan while another thread adds.
     */
    private static List<ConnectionEntry> s_connRegistry = new CopyOnWriteArrayList<>();

    /**
     * stops the keep alive task on cleanup
     */
    @Override
    protected void finalize() throws Throwable {
        // make sure to stop the keepalive thread
        this.keepAlive = false;
        super.finalize();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
