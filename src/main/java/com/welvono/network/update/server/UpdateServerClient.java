/*
 * Talks to the update server over one socket that connect opens and disconnect closes. Every
 * command helper gets the socket through socket(), so a command called before connect or after
 * disconnect fails with NetworkException. All reads go through readBlock, which loops until the
 * exact byte count arrives, so readInt and the size read never return partial values. Any
 * IOException is logged and turned into a NetworkException by failed, including the one a
 * networkStop from another thread causes by closing the socket under a blocked read.
 */
package com.welvono.network.update.server;

import com.welvono.network.exceptions.NetworkException;

import javax.net.ssl.SSLSocketFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.LongConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the global update server. Its address is the setting res/updateserver.properties
 * (keys host and port) of the program folder. The protocol uses ServerApi's framing: int32
 * little-endian values and int32-length-prefixed blocks. The server greets with 1; the client then
 * sends commands: 1 list (count, then one name block each), 2 size (name block; an int64 size,
 * negative if missing), 3 load (name block; the length, negative if missing, then the bytes),
 * 0 end of session.
 */
public class UpdateServerClient implements Server {

    private static final Logger log = LoggerFactory.getLogger(UpdateServerClient.class);
    /**
     * Resolved against the working directory, so the address is found only when the program runs
     * from its own folder.
     */
    static final File SETTINGS = new File("res", "updateserver.properties");
    /**
     * Each request starts with one of these as an int32; CMD_BYE is sent only by disconnect.
     */
    static final int CMD_BYE = 0, CMD_LIST = 1, CMD_SIZE = 2, CMD_LOAD = 3;

    private final int timeoutMs;
    /**
     * Counts total connection attempts, not extra ones: 3 gives three tries, and 0 or less still
     * gives one.
     */
    private final int retries;
    private final int connectionType;
    /**
     * Volatile because networkStop reads it from the Swing thread while a worker thread does the
     * I/O; each accessor copies it to a local before checking it.
     */
    private volatile Socket socket;

    /** connectionType 0 is plain TCP, 1 is SSL, as for ServerApi. */
    public UpdateServerClient(int timeoutMs, int retries, int connectionType) {
        this.timeoutMs = timeoutMs;
        this.retries = retries;
        this.connectionType = connectionType;
    }

    @Override
    public void connect() throws NetworkException {
        Properties address = new Properties();
        try (InputStream in = new FileInputStream(SETTINGS)) {
            address.load(in);
        } catch (IOException e) {
            throw new NetworkException("Адрес сервера обновлений не задан (" + SETTINGS + ")");
        }
        // Missing keys give an empty host and port 0 rather than failing here.
        String host = address.getProperty("host", "").trim();
        int port = Integer.parseInt(address.getProperty("port", "0").trim());
        int left = retries;
        while (true) {
            try {
                // connectionType 1 uses the JVM's default SSL socket factory; any other value
                // opens a plain socket.
                Socket s = connectionType == 1 ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
                // The timeout also covers every later read, so a stalled server ends a command
                // with SocketTimeoutException, which becomes NetworkException.
                s.setSoTimeout(timeoutMs);
                // Stored before the greeting is read, because readInt reads through the field.
                socket = s;
                // A greeting other than 1 closes the link and throws NetworkException; that is not
                // an IOException, so connect ends without further retries.
                if (readInt() != 1) {
                    disconnect();
                    throw new NetworkException("! This version of network protocol isn't supported !");
                }
                return;
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                // Closes a socket that connected but failed the greeting; the field is then
                // cleared so isConnected reports false.
                networkStop();
                socket = null;
                // Attempts follow each other with no pause.
                if (--left <= 0) {
                    throw new NetworkException("Соединение с сервером обновлений не установлено");
                }
            }
        }
    }

    @Override
    public void disconnect() throws NetworkException {
        // Cleared first, so other calls see no connection from now on even if the goodbye or the
        // close fails.
        Socket s = socket;
        socket = null;
        if (s != null && !s.isClosed()) {
            try {
                // The goodbye is best effort: if the server already dropped the link, this only
                // produces a debug log.
                writeInt(s, CMD_BYE);
            } catch (IOException e) {
                log.debug(e.getMessage(), e);
            }
            try {
                s.close();
            } catch (IOException e) {
                // Only a failure to close the socket reaches the caller.
                throw new NetworkException(e.getMessage());
            }
        }
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        // Stays true after the peer hangs up; only a local close or disconnect makes it false.
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public void networkStop() {
        // Closing the socket makes a read or write blocked in another thread throw, which ends the
        // running command with NetworkException. The field is left set, so a later command fails
        // on the closed socket rather than reporting no connection.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                log.debug(e.getMessage(), e);
            }
        }
    }

    @Override
    public String[] getServerFiles() throws NetworkException {
        try {
            writeInt(socket(), CMD_LIST);
            // The reply is a count followed by one length-prefixed UTF-8 name per file; a count of
            // 0 gives an empty array.
            String[] names = new String[readInt()];
            for (int i = 0; i < names.length; i++) {
                names[i] = new String(readBlock(readInt(), null), StandardCharsets.UTF_8);
            }
            return names;
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public long getFileLen(String fileName) throws NetworkException {
        try {
            request(CMD_SIZE, fileName);
            byte[] size = readBlock(8, null);
            // Eight little-endian bytes form the int64 size; for example, 00 04 00 00 00 00 00 00
            // reads as 1024.
            long len = ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getLong();
            if (len < 0) {
                // The negative size becomes the exception's code, narrowed to int.
                throw new NetworkException("Файл " + fileName + " не найден на сервере обновлений", (int) len);
            }
            return len;
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public byte[] loadFile(String fileName, LongConsumer onChunk) throws NetworkException {
        try {
            request(CMD_LOAD, fileName);
            // Unlike the size reply, this length is an int32, so one load fits in a single Java
            // array.
            int len = readInt();
            if (len < 0) {
                throw new NetworkException("Файл " + fileName + " не найден на сервере обновлений", len);
            }
            // onChunk gets each read's byte count, not a running total, so a progress listener has
            // to add them up itself.
            return readBlock(len, onChunk);
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /**
     * Frames a request as the command, the UTF-8 byte length of the name and the name bytes, in
     * three writes straight to the socket stream. For example, CMD_SIZE with a.zip sends 02 00 00
     * 00, then 05 00 00 00, then the five name bytes.
     */
    private void request(int command, String fileName) throws IOException, NetworkException {
        Socket s = socket();
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        writeInt(s, command);
        writeInt(s, name.length);
        s.getOutputStream().write(name);
    }

    private Socket socket() throws NetworkException {
        Socket s = socket;
        if (s == null) {
            throw new NetworkException("! Connection doesn't exist !");
        }
        return s;
    }

    /**
     * Logs the IOException and carries only its message into the new exception.
     */
    private NetworkException failed(IOException e) {
        log.error(e.getMessage(), e);
        return new NetworkException(e.getMessage());
    }

    private int readInt() throws IOException, NetworkException {
        return ByteBuffer.wrap(readBlock(4, null)).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Reads at most 64 KiB per call and keeps reading until length bytes are in; end of stream
     * before that throws NetworkException. A length of 0 returns an empty array without reading.
     */
    private byte[] readBlock(int length, LongConsumer onChunk) throws IOException, NetworkException {
        byte[] data = new byte[length];
        InputStream in = socket().getInputStream();
        int offset = 0;
        while (offset < length) {
            int read = in.read(data, offset, Math.min(length - offset, 65536));
            if (read < 0) {
                throw new NetworkException("! No response from server !");
            }
            offset += read;
            if (onChunk != null) {
                onChunk.accept(read);
            }
        }
        return data;
    }

    private static void writeInt(Socket s, int value) throws IOException {
        OutputStream out = s.getOutputStream();
        // Every int goes out as four little-endian bytes; for example, 1 is sent as 01 00 00 00.
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }
}
