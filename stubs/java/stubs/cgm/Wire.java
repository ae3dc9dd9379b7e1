package stubs.cgm;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Part of the CGM server stand-in (see CgmServer): the framing of the CGM protocol on one socket
 * (little-endian int32, int length + bytes) and its additive cipher keyed by windows-1251 text.
 */
final class Wire implements AutoCloseable {
    static final Charset CP1251 = Charset.forName("windows-1251");
    private static final int POLL_MS = 100;
    private static final int WAIT_MS = 60000;

    final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    Wire(Socket socket) throws IOException {
        this.socket = socket;
        socket.setSoTimeout(POLL_MS);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /** The next int if one starts within the poll time, else null; EOFException when the peer closed. */
    Integer poll() throws IOException {
        int first;
        try {
            first = in.read();
        } catch (SocketTimeoutException e) {
            return null;
        }
        if (first < 0) {
            throw new EOFException();
        }
        byte[] rest = read(3);
        return ByteBuffer.wrap(new byte[]{(byte) first, rest[0], rest[1], rest[2]}).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** Whether more bytes arrive within the given time. */
    boolean more(int millis) throws IOException {
        for (int waited = 0; in.available() == 0 && waited < millis; waited += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return in.available() > 0;
    }

    byte[] read(int n) throws IOException {
        if (n < 0) {
            throw new IOException("negative length " + n);
        }
        byte[] buffer = new byte[n];
        int offset = 0;
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (offset < n) {
            try {
                int count = in.read(buffer, offset, n - offset);
                if (count < 0) {
                    throw new EOFException();
                }
                offset += count;
                deadline = System.currentTimeMillis() + WAIT_MS;
            } catch (SocketTimeoutException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
        }
        return buffer;
    }

    int readInt() throws IOException {
        return ByteBuffer.wrap(read(4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    byte[] readBlob() throws IOException {
        return read(readInt());
    }

    /** A blob decrypted with the key. */
    byte[] readEnc(String key) throws IOException {
        return crypt(readBlob(), key, -1);
    }

    void writeInt(int value) throws IOException {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }

    void write(byte[] bytes) throws IOException {
        out.write(bytes);
    }

    void writeBlob(byte[] bytes) throws IOException {
        writeInt(bytes.length);
        out.write(bytes);
    }

    /** A windows-1251 text (null as empty) encrypted with the key, as a blob. */
    void writeEnc(String key, String text) throws IOException {
        writeBlob(crypt((text == null ? "" : text).getBytes(CP1251), key, 1));
    }

    /** Adds (sign 1) or subtracts (sign -1) the key bytes cyclically over the longer of data and key. */
    static byte[] crypt(byte[] data, String key, int sign) {
        byte[] result = data.clone();
        byte[] k = key.getBytes(CP1251);
        if (result.length == 0 || k.length == 0) {
            return result;
        }
        for (int i = 0; i < Math.max(result.length, k.length); i++) {
            result[i % result.length] += sign * k[i % k.length];
        }
        return result;
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
