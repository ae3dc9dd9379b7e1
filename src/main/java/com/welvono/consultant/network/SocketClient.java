/*
 * Wraps one TCP connection to a server. A background thread drains the socket into a byte queue,
 * the read methods take bytes from that queue with timeouts, and writes go straight to the
 * socket's output stream. Integers travel as four little-endian bytes, and readInt turns negative
 * values into ServerException. connect must run before any read or write; disconnect stops the
 * reader thread, closes the socket and drops queued bytes.
 */
package com.welvono.consultant.network;

import com.welvono.consultant.network.exceptions.ServerException;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Клиентский сокет
 */
public class SocketClient {
    private static final Logger logger = LoggerFactory.getLogger(SocketClient.class);

    /**
     * 600000 ms is 10 minutes, set as the socket read timeout; the reader thread only calls read
     * once available() reports bytes.
     */
    private final int socketTimeout = 600000;
    private Socket socket;
    private Thread readerThread;
    /**
     * Volatile so the reader thread sees the flag set by disconnect on another thread and leaves
     * its loop.
     */
    private volatile boolean closed = false;
    /**
     * Unbounded queue of single bytes; the reader thread is its only producer and the read methods
     * are its consumers.
     */
    private final LinkedBlockingQueue<Byte> inputQueue = new LinkedBlockingQueue<>();

    /**
     * A connection failure is logged and rethrown as ServerException, and in that case no reader
     * thread is started.
     */
    public final void connect(String ip, int port, int connectionRetry) throws ServerException {
        try {
            // Устанавливаем соединение
            socket = new Socket(ip, port);

            socket.setSoTimeout(socketTimeout);
            socket.setKeepAlive(true);
            // 10000 bytes is a size hint to the operating system for the send buffer.
            socket.setSendBufferSize(10000);

            // Resetting the flag lets a new reader loop run after an earlier disconnect.
            closed = false;
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
            throw new ServerException("! The number of connection attempts has been exhausted !");
        }

        readerThread = new Thread(() -> {
            // While no data arrives the sleep doubles while it is below 1000: 10, 20, 40, 80, 160,
            // 320, 640, then stays at 1280 ms. Any data resets it to 10.
            long step = 10;

            while (!closed) {
                if (this.socket != null && !this.socket.isClosed()) {
                    int readable = 0;
                    try {
                        readable = socket.getInputStream().available();
                    } catch (IOException ex) {
                        logger.error(ex.getMessage(), ex);
                    }

                    if (readable > 0) {
                        step = 10;

                        // Reading at most the number of available bytes keeps read from blocking
                        // while waiting for more.
                        byte[] data = new byte[readable];
                        int count = readable;
                        try {
                            count = socket.getInputStream().read(data);
                        } catch (IOException ex) {
                           logger.error(ex.getMessage(), ex);
                        }
                        if (count > 0) {
                            for (int i = 0; i < count; ++i) {
                                try {
                                    // put on an unbounded queue does not wait for space, so the
                                    // reader never stalls here.
                                    inputQueue.put(data[i]);
                                } catch (InterruptedException ex) {
                                   logger.error(ex.getMessage(), ex);
                                }
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(step);
                        } catch (InterruptedException e) {
                        }
                        if (step < 1000) {
                            step *= 2;
                        }
                    }
                }
            }
        });
        readerThread.start();
    }

    public final void disconnect() {
        // Set first so the reader loop exits at its next check.
        closed = true;
        try {
            if (socket != null && !socket.isClosed()) {
                //завершаем конвейер
                try {
                    // Both directions are shut down before close so the peer sees the end of the
                    // stream.
                    socket.shutdownOutput();
                    socket.shutdownInput();
                } catch (IOException ex) {
                    // a connection reset by the peer cannot be shut down, but it is still closed below
                    logger.error(ex.getMessage(), ex);
                }

                if (socket != null) {
                    socket.close();
                }
                socket = null;

                if (readerThread != null) {
                    // Interrupting wakes the reader thread from its backoff sleep so it can see
                    // the closed flag sooner.
                    readerThread.interrupt();
                }
                // Dropping unread bytes keeps them from being read after a reconnect; this runs
                // only when the socket was still open.
                inputQueue.clear();
            }
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * A null socket counts as disconnected; a socket that is not connected triggers a full
     * disconnect. The result is the closed flag.
     */
    public final boolean isDisconnected() {
        if (socket == null) {
            closed = true;
        } else if (!socket.isConnected()) {
            disconnect();
        }
        return closed;
    }

    /**
     * Each byte waits up to timeoutMillisecond, and a timeout or interrupt retries the same byte.
     * After the fourth timeout, all-zero bytes return 0, e.g. after about 4 s with a 1000 ms
     * timeout, and a partly received int throws.
     */
    public final int readInt(final int timeoutMillisecond) throws ServerException {
        byte[] buffer = new byte[4];
        int count = 0;
        byte[] emptyBuffer = new byte[4];
        for (int i = 0; i < buffer.length; ++i) {
            // Checked at the top of each pass, so it takes effect on the pass after the fourth
            // timeout.
            if (count == 4) {
                if (Arrays.equals(buffer, emptyBuffer)) {
                    return 0;
                }
                throw new ServerException("! Connection with server is lost !");
            }
            Byte b = null;
            try {
                b = inputQueue.poll(timeoutMillisecond, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                //Если поток был поставлен на паузу и его убили
            }
            if (b != null) {
                buffer[i] = b;
            } else {
                // A timeout does not advance i, so the same byte position is polled again.
                --i;
                ++count;
            }
        }
        // E.g. bytes 05 00 00 00 give 5 and FF FF FF FF give -1.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(buffer);
        int errCode = byteBuffer.getInt(0);

        // Zero and positive values are returned as they are, and every negative value throws. Only
        // -4 and -11 pass their code to the exception; -8 and any unlisted negative value fall to
        // the default case.
        if (errCode < 0) {
            switch (errCode) {
                case -1: {
                    logger.error("Server.ERROR");
                    throw new ServerException("! Server error !");
                }
                case -2: {
                    logger.error("Server.UNKNOWN_ERROR");
                    throw new ServerException("! Server unknown error !");
                }
                case -5: {
                    logger.error("Server.ITEM_IS_NOT_FOUND_ERROR");
                    throw new ServerException("! Server error: items is not found !");
                }
                case -3: {
                    logger.error("Server.CLIENT_IS_NOT_FOUND_ERROR");
                    throw new ServerException("! Server error: client is not found !");
                }
                case -4: {
                    logger.error("Server.CLIENT_IS_NOT_AUTHORIZED_ERROR");
                    throw new ServerException("! Server error: client is not authorized !", -4);
                }
                case -6: {
                    logger.error("Server.NO_DATABASE_ERROR");
                    throw new ServerException("! Server error: no database !");
                }
                case -7: {
                    logger.error("Server.DAY_LOG_NOT_FOUND_ERROR");
                    throw new ServerException("! Server error: day log is not found !");
                }
                case -9: {
                    logger.error("Server.CLIENT_IS_NOT_ACTIVATED");
                    throw new ServerException("! Server error: inactive client !");
                }
                case -10: {
                    logger.error("Server.CLIENT_DOMAIN_IS_NOT_ACTIVATED");
                    throw new ServerException("! Server error: inactive client domain !");
                }
                case -11: {
                    logger.error("Server.SERVER_CONNECTION_DATA_CHANGED");
                    throw new ServerException("! Server error: server connection data changed (migration) !", -11);
                }
                default: {
                    logger.error("Server.UNKNOWN_ERROR");
                    throw new ServerException("! Server error: unknown error !");
                }
            }
        } else {
            return errCode;
        }
    }

    /**
     * Fills the caller's buffer in place and returns it. Each byte waits up to 60 s, and a timeout
     * or interrupt throws even if earlier bytes arrived; an empty buffer returns at once.
     */
    public final byte[] readBytes(byte[] buffer) throws ServerException {
        for (int i = 0; i < buffer.length; ++i) {
            Byte b = null;
            try {
                b = inputQueue.poll(60000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                logger.error(e.getMessage(), e);
            }

            if (b != null) {
                buffer[i] = b;
            } else {
                throw new ServerException("! Connection with server is lost !");
            }
        }

        return buffer;
    }

    /**
     * Writes the whole buffer in one call; any exception, including one from an unset socket,
     * becomes ServerException.
     */
    public final void writeBytes(byte[] buffer) throws ServerException {
        try {
            socket.getOutputStream().write(buffer, 0, buffer.length);
        } catch (Exception ex) {
           logger.error(ex.getMessage(), ex);
            throw new ServerException("Socket is unavailable!");
        }
    }

    //для записи int в сокет
    public final void writeInt(int i) throws ServerException {
        // Uses the same byte order as readInt, e.g. 1 is sent as 01 00 00 00.
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.putInt(i);
        byte[] buffer = buff.array();
        try {
            socket.getOutputStream().write(buffer, 0, buffer.length);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new ServerException("Socket is unavailable!");
        }
    }
}
