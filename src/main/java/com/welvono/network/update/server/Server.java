/*
 * Implementations hold one connection: connect comes first, the file calls use it, and disconnect
 * ends it. Every call except isConnected and networkStop reports failure as NetworkException.
 */
package com.welvono.network.update.server;

import com.welvono.network.exceptions.NetworkException;

import java.util.function.LongConsumer;

/** A session with the global update server: list, size and load the update files it holds. */
public interface Server {

    void connect() throws NetworkException;

    void disconnect() throws NetworkException;

    boolean isConnected();

    /** Aborts the I/O in progress (called from the Swing thread by a progress dialog's cancel). */
    void networkStop();

    /** Bare file names. */
    String[] getServerFiles() throws NetworkException;

    /**
     * The size is a long, while loadFile returns the content as a single byte array.
     */
    long getFileLen(String fileName) throws NetworkException;

    /** The whole file; {@code onChunk} gets the byte count of each chunk as it arrives. */
    byte[] loadFile(String fileName, LongConsumer onChunk) throws NetworkException;
}
