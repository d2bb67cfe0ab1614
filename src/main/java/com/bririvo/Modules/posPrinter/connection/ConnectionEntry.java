/*
 * Holds the per-address pair of locks that every BasePrinter with that address shares to serialize
 * connects and writes.
 */
package com.bririvo.Modules.posPrinter.connection;

import java.util.concurrent.locks.ReentrantLock;

final class ConnectionEntry {

    public String address;
    public ReentrantLock writeLock = new ReentrantLock();
    public ReentrantLock readLock = new ReentrantLock();

    public ConnectionEntry(BasePrinter printer, String address) {
        this.address = address;
    }

}
