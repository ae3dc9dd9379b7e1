/*
 * Client for a length-prefixed binary protocol over plain or SSL sockets that exchanges patients,
 * ECG studies, decisions, expert lists and files with a remote server. Every public operation
 * follows the same path: connect opens a socket and performs the handshake, the operation writes a
 * little-endian command code and its payload, reads the reply through readResponseCode and
 * readFully, and disconnect closes the socket in a finally block. Text payloads are encoded as
 * windows-1251 and pass through the additive byte cipher in encryptInPlace and decryptInPlace,
 * keyed by the account key. One socket field is shared by all methods of an instance, so each
 * operation must own it from connect to disconnect. A static flag makes plain ITEMS connections
 * from all instances wait for one another.
 */
package com.welvono.network.cgm.server;

import com.welvono.network.cgm.ProfileType;
import com.welvono.network.cgm.CgmClient;
import com.welvono.network.cgm.model.ExpertRecord;
import com.welvono.network.cgm.model.Expert;
import com.welvono.network.cgm.model.Patient;
import com.welvono.network.cgm.util.DoubleValue;
import com.welvono.network.exceptions.ExpertNotFoundException;
import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.tools.measurement.Measurement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each public method opens a new connection and closes it before returning, so no connection
 * survives between calls; operations on the same instance must not overlap because they share the
 * socket field.
 */
public class ServerApi implements Server {
    /**
     * Picks the port pair used by connect: DEVICE_EXPERT uses the device or SSL device port and
     * gets an extra status check in the handshake, while ITEMS uses the items port and ends the
     * handshake with command 3.
     */
    private enum ServerType {DEVICE_EXPERT, ITEMS}

    private static final Logger logger = LoggerFactory.getLogger(ServerApi.class);
    /**
     * Shared by every instance: connect sets it after opening a plain ITEMS socket, and other
     * ITEMS connects spin in 10 ms sleeps until disconnect clears it. SSL connections never set
     * it.
     */
    private static volatile boolean itemsPortBusy = false;
    /**
     * Applied through setSoTimeout, so every blocking read waits at most this many milliseconds
     * before readFully turns the timeout into a NetworkException.
     */
    private final int timeout;
    /**
     * Number of socket-opening attempts connect makes; each failure to open the socket uses one,
     * and the handshake itself is never retried.
     */
    private final int retryCount;
    /**
     * Selects the transport in connect and reconnectAfterUpdate: 0 means a plain Socket, 1 means
     * an SSL socket from createSslSocket, and any other value makes connect throw.
     */
    private final int connectionType;
    /**
     * Current connection, replaced by connect and reconnectAfterUpdate and closed by disconnect;
     * every read and write helper uses it directly.
     */
    private Socket socket = null;
    /**
     * Tells disconnect whether this instance holds the shared itemsPortBusy flag, so that closing
     * the socket releases the flag only once.
     */
    private boolean itemsSocketActive = true;
    /**
     * May start out null; connect and several getters fill it lazily from CgmClient.getCurrent(),
     * and removeProfile clears it again.
     */
    private CgmClient profile;
    /**
     * Volatile because networkStop is called from another thread while sendStudy or sendHolStudy
     * loops; both methods reset it to false when they start, so a stop requested before the call
     * is discarded.
     */
    private volatile boolean stopRequested = false;
    /**
     * Parses BirthDate text in the patient XML: two-digit day, two-digit month and four-digit year
     * separated by dots.
     */
    private final SimpleDateFormat birthDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Builds the twelve-digit folder suffix used by getECGsPack: two digits each for day, month,
     * year, hour, minute and second, with no separators.
     */
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("ddMMyyHHmmss");

    /**
     * Leaves profile null; connect resolves it from CgmClient.getCurrent() on first use.
     */
    public ServerApi(int timeout, int retryCount, int connectionType) {
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.connectionType = connectionType;
    }

    public ServerApi(int timeout, int retryCount, int connectionType, CgmClient profile) {
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.connectionType = connectionType;
        this.profile = profile;
    }

    /**
     * Opens a socket and runs the handshake in this order: the server sends a version code that
     * must be 1, the client sends the GUID, DEVICE_EXPERT reads an extra status, the client sends
     * the encrypted password, the server sends a status, and ITEMS finishes with command 3, which
     * must be answered with 1. Only failures to open the socket are retried; any handshake error
     * closes the socket and is thrown. Status -23 updates the server settings and status -4
     * refreshes the credentials, and after either one connect calls itself once more, starting
     * again with a full retry count.
     */
    private void connect(ServerType serverType) throws NetworkException {
        int retries = retryCount;
        if (profile == null) {
            // Resolved before the retry loop, so a profile set later through setProfile takes
            // effect only on the next connect.
            profile = CgmClient.getCurrent();
        }
        if (profile == null) {
            throw new NetworkException("Профайл не найден!");
        }

        do {
            try {
                // Busy-wait on the shared flag. It only ever becomes true for plain ITEMS sockets,
                // so in SSL mode this loop never waits.
                while (serverType == ServerType.ITEMS && itemsPortBusy) {
                    Thread.sleep(10);
                }
                switch (connectionType) {
                    case 0:
                        // A NetworkException thrown here is not in the retry catch list, so
                        // missing host or server id fails at once without using retries.
                        if (profile.getHost() == null || profile.getServerId() == null) {
                            throw new NetworkException("Настройки сервера не найдены или некорректны, подключение невозможно!");
                        }
                        if (serverType == ServerType.DEVICE_EXPERT) {
                            socket = new Socket(profile.getHost(), profile.getDevicePort());
                        } else if (serverType == ServerType.ITEMS) {
                            socket = new Socket(profile.getHost(), profile.getItemsPort());
                            // Set only after the socket constructor succeeds, so a failed attempt
                            // leaves the flag clear for other waiting threads.
                            itemsPortBusy = true;
                            itemsSocketActive = true;
                        }
                        break;
                    case 1:
                        if (serverType == ServerType.DEVICE_EXPERT) {
                            socket = createSslSocket(profile.getSslDevicePort());
                        } else if (serverType == ServerType.ITEMS) {
                            socket = createSslSocket(profile.getSslItemsPort());
                        }
                        break;
                    default:
                        throw new NetworkException("! Unknown connection type (" + connectionType + ")");
                }
                // Options are applied after the switch, so both the plain and the SSL socket
                // receive the read timeout, keep-alive and send buffer size.
                socket.setSoTimeout(timeout);
                socket.setKeepAlive(true);
                socket.setSendBufferSize(10000);
            } catch (NoSuchAlgorithmException | KeyManagementException | IOException | InterruptedException e) {
                logger.error(e.getMessage(), e);
                // With retryCount 3, attempts that fail to open the socket bring the counter to 2,
                // 1 and then 0, and the third failure throws.
                retries--;
                if (retries == 0) {
                    throw new NetworkException("Соединение с сервером не установлено");
                }
                continue;
            }

            try {
                // readResponseCode already throws on any negative code, so this check only rejects
                // a positive version other than 1, or 0.
                int response = readResponseCode();
                if (response != 1) {
                    throw new NetworkException("! This version of network protocol isn't supported !");
                }

                // The GUID goes out as a 4-byte little-endian length followed by unencrypted
                // windows-1251 bytes.
                byte[] id = profile.getAccount().getGuid().getBytes("windows-1251");
                writeInt(id.length);
                writeBytes(id);
                if (serverType == ServerType.DEVICE_EXPERT) {
                    // Read raw rather than through readResponseCode so that each negative status
                    // can be mapped to its own message below.
                    byte[] responseBytes = new byte[4];
                    readFully(responseBytes);
                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(responseBytes);
                    int status = buffer.getInt(0);
                    if (status < 0) {
                        switch (status) {
                            case -23:
/*start - выполнение команды от сервера*/
                                byte[] size_bytes = new byte[4];
                                readFully(size_bytes);
                                buffer.clear();
                                buffer.put(size_bytes);
                                byte[] message = new byte[buffer.getInt(0)];
                                readFully(message);
                                disconnect();
                                if (updateIniFile(message)) {
                                    connect(serverType);
                                    return;
                                }
                                throw new NetworkException("Ошибка при обновлении данных сервера!");
/*end - выполнение команды от сервера*/
                            case -21:
                                throw new NetworkException("Ошибка сервера " + status + ": Устройство неактивно");
                            case -17:
                                throw new NetworkException("Ошибка сервера " + status + ": Устройство блокировано (счет заблокирован)");
                            case -12:
                                throw new NetworkException("Ошибка сервера " + status + ": Устройство занято (соединение с таким GUID уже существует)");
                            case -18:
                                throw new NetworkException("Ошибка сервера " + status + ": Недостаточно средств на счете");
                            case -13:
                                throw new NetworkException("Ошибка сервера " + status + ": Неверный пароль");
                            case -10:
                                throw new NetworkException("Ошибка сервера " + status + ": Устройство не зарегистрировано на сервере");
                            default:
                                throw new NetworkException("Неверный ответ, код:" + status);
                        }
                    }
                }
/*Отправка пароля*/
                byte[] key = encryptToBytes(profile.getAccount().getPassword(), profile.getAccount().getKey());
                if (key != null) {
                    writeInt(key.length);
                    writeBytes(key);
                } else {
                    writeInt(0);
                }
/*Проверка подключения*/
                byte[] responseBytes = new byte[4];
                readFully(responseBytes);
                ByteBuffer buffer = ByteBuffer.allocate(4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put(responseBytes);
                int status = buffer.getInt(0);
                if (status < 0) {
                    switch (status) {
                        case -23:
/*start - выполнение команды от сервера*/
                            byte[] size_bytes = new byte[4];
                            readFully(size_bytes);
                            buffer.clear();
                            buffer.put(size_bytes);
                            byte[] message = new byte[buffer.getInt(0)];
                            readFully(message);
                            disconnect();
                            if (updateIniFile(message)) {
                                connect(serverType);
                                return;
                            }
                            throw new NetworkException("Ошибка при обновлении данных сервера!");
/*end - выполнение команды от сервера*/
                        case -21:
                            throw new NetworkException("Ошибка сервера " + status + ": Устройство неактивно");
                        case -17:
                            throw new NetworkException("Ошибка сервера " + status + ": Устройство блокировано (счет заблокирован)");
                        case -12:
                            throw new NetworkException("Ошибка сервера " + status + ": Устройство занято (соединение с таким GUID уже существует)");
                        case -18:
                            throw new NetworkException("Ошибка сервера " + status + ": Недостаточно средств на счете");
                        case -10:
                            throw new NetworkException("Ошибка сервера " + status + ": Устройство не зарегистрировано на сервере");
                        case -13:
                            // An ITEMS connection rejects a wrong password directly; only
                            // DEVICE_EXPERT tries the credential refresh, which itself connects to
                            // the items port.
                            if (serverType == ServerType.ITEMS) {
                                throw new NetworkException("Ошибка сервера " + status + ": Неверный пароль");
                            }
                            disconnect();
                            if (reconnectAfterUpdate()) {
                                connect(serverType);
                                return;
                            }
                            throw new NetworkException("Ошибка авторизации (невалидный профайл)");
                        case -4:
                            disconnect();
                            if (reconnectAfterUpdate()) {
                                connect(serverType);
                                return;
                            }
                            throw new NetworkException("Ошибка авторизации (невалидный профайл)");
                        default:
                            throw new NetworkException("Неверный ответ, код:" + status);
                    }
                }

                if (serverType == ServerType.ITEMS) {
                    // Command 3 completes the ITEMS handshake; the server must reply 1, and any
                    // other positive value or 0 is reported with its code.
                    writeInt(3);
                    int answer = readResponseCode();
                    if (answer != 1) {
                        throw new NetworkException("Ошибка подключения, код " + answer);
                    }
                }
            } catch (IOException e) {
                disconnect();
                logger.error(e.getMessage(), e);
                throw new NetworkException(e.getMessage());
            } catch (NetworkException e) {
                disconnect();
                throw e;
            }
            // On success the loop runs only once; continue is reached only from the socket-opening
            // failures above.
            return;
        } while (true);
    }

    /**
     * A null key manager and trust manager make SSLContext use the JVM defaults, and the HTTPS
     * endpoint identification algorithm makes the handshake check the server certificate against
     * profile.getHost().
     */
    private Socket createSslSocket(int port) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        SSLContext sslcontext = SSLContext.getInstance("SSL");
        sslcontext.init(null, null, new SecureRandom());
        SSLSocket sslSocket = (SSLSocket) sslcontext.getSocketFactory().createSocket(profile.getHost(), port);
        SSLParameters parameters = sslSocket.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(parameters);
        return sslSocket;
    }

    /**
     * Reads the new host from "Address", or from "ServerAddress" when "Address" is missing, and a
     * port chosen by profile type: "DevicePort" for DEVICE and "ExpertPort" for EXPERT. A missing
     * port key passes null to updateServerAddress. Profile types other than these two, a missing
     * host, or any parsing error return false, and the callers then throw.
     */
    private boolean updateIniFile(byte[] message) {
        try {
            // The payload is decoded as UTF-8, unlike the windows-1251 text used elsewhere in the
            // protocol.
            JSONObject newSettings = new JSONObject(new String(message, StandardCharsets.UTF_8));
            String host = null;
            if (newSettings.has("Address")) {
                host = newSettings.getString("Address");
            } else if (newSettings.has("ServerAddress")) {
                host = newSettings.getString("ServerAddress");
            }

            if (host == null) {
                logger.error("ServerApi: updateIniFile(): new ip address is missing!");
                return false;
            }

            if (profile.getProfileType() == ProfileType.DEVICE) {
                Integer deviceServerPort = newSettings.has("DevicePort") ? Integer.valueOf(newSettings.getInt("DevicePort")) : null;
                return profile.updateServerAddress(host, deviceServerPort);
            } else if (profile.getProfileType() == ProfileType.EXPERT) {
                Integer expertServerPort = newSettings.has("ExpertPort") ? Integer.valueOf(newSettings.getInt("ExpertPort")) : null;
                return profile.updateServerAddress(host, expertServerPort);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Opens a fresh connection to the items port, logs in with a fixed text encrypted with the
     * account key in place of the password, and on command 55 receives the password, key, zone and
     * description, then saves the profile. It returns true only when every step succeeds and
     * save() reports success. The caller has already closed the previous socket.
     */
    private boolean reconnectAfterUpdate() throws NetworkException {
        try {
            switch (connectionType) {
                case 0:
                    socket = new Socket(profile.getHost(), profile.getItemsPort());
                    break;
                case 1:
                    socket = createSslSocket(profile.getSslItemsPort());
                    break;
                default:
                    return false;
            }
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            logger.error(e.getMessage(), e);
        }

        // This read is outside the try block, so an error code or timeout here propagates as a
        // NetworkException instead of returning false.
        int response = readResponseCode();
        if (response != 1) {
            return false;
        }

        try {
            byte[] id = profile.getAccount().getGuid().getBytes("windows-1251");
            writeInt(id.length);
            writeBytes(id);

            // encryptToBytes returns a fresh array, so the fixed string is never modified.
            byte[] key = encryptToBytes("ANYNAME", profile.getAccount().getKey());
            if (key != null) {
                writeInt(key.length);
                writeBytes(key);
            } else {
                writeInt(0);
            }

            byte[] responseBytes = new byte[4];
            readFully(responseBytes);
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(responseBytes);
            int status = buffer.getInt(0);
            if (status < 0) {
                disconnect();
                return false;
            }

            // Same ITEMS handshake completion as in connect: command 3 must be answered with 1
            // before any other command.
            writeInt(3);
            int answer = readResponseCode();
            if (answer != 1) {
                disconnect();
                return false;
            }

            writeInt(55);
            byte[] bytes = new byte[readResponseCode()];
            readFully(bytes);
            // The password and, next, the new key are both decrypted with the old key, because
            // getKey() is called before setKey replaces it.
            decryptInPlace(profile.getAccount().getKey(), bytes);
            profile.getAccount().setPassword(new String(bytes, "windows-1251"));

            bytes = new byte[readResponseCode()];
            readFully(bytes);
            decryptInPlace(profile.getAccount().getKey(), bytes);
            // From here on getKey() returns the new key, so zone and description are decrypted
            // with the key that has just arrived. Moving this setKey call would change which key
            // decodes them.
            profile.getAccount().setKey(new String(bytes, "windows-1251"));

            bytes = new byte[readResponseCode()];
            readFully(bytes);
            // Zone and description may be empty: a zero length reads nothing and leaves the stored
            // value unchanged, while password and key are always overwritten, by an empty string
            // if needed.
            if (bytes.length > 0) {
                decryptInPlace(profile.getAccount().getKey(), bytes);
                profile.getAccount().setZone(new String(bytes, "windows-1251"));
            }

            bytes = new byte[readResponseCode()];
            readFully(bytes);
            if (bytes.length > 0) {
                decryptInPlace(profile.getAccount().getKey(), bytes);
                profile.getAccount().setDescription(new String(bytes, "windows-1251"));
            }
            disconnect();

            // The profile is marked modified before save(), and the boolean result of save()
            // becomes the result of the whole refresh.
            profile.setModified(true);
            return profile.save();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        disconnect();
        return false;
    }

    /**
     * Closing a Socket that is already closed has no effect, so operations call this from both
     * catch and finally without harm. The shared flag is cleared only while itemsSocketActive is
     * true, so a second close does not release a flag that another connection has since taken.
     */
    private void disconnect() throws NetworkException {
        try {
            socket.close();
            if (itemsSocketActive) {
                itemsPortBusy = false;
                itemsSocketActive = false;
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        }
    }

    /**
     * Used by the sendStudy polling loop. A plain socket reports whether unread bytes are
     * buffered, while an SSL socket is always reported as readable, so the caller goes straight
     * into a read that is bounded by the socket timeout.
     */
    private boolean isDataAvailable() throws NetworkException {
        try {
            if (socket.isClosed()) {
                return false;
            }
            boolean dataIsAvailable;
            if (socket instanceof SSLSocket) {
                dataIsAvailable = true;
            } else {
                dataIsAvailable = socket.getInputStream().available() > 0;
            }
            // Throws only when nothing is buffered and the socket was never connected; otherwise
            // false means the caller should wait and poll again.
            if (!dataIsAvailable && !socket.isConnected()) {
                throw new NetworkException("! Connection doesn't exist !");
            }
            return dataIsAvailable;
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        }
    }

    /**
     * Reads one 4-byte little-endian int, for example bytes 10 00 00 00 give 16. It is used both
     * for status codes and for lengths, so every negative value is an error: -23 applies the
     * server settings and always throws, asking the caller to try again, and any other negative
     * value is thrown with its code, which callers inspect through getCode() or the message text.
     */
    private int readResponseCode() throws NetworkException {
        byte[] responseBytes = new byte[4];
        readFully(responseBytes);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(responseBytes);
        final int responseCode = buffer.getInt(0);
        if (responseCode < 0) {
            switch (responseCode) {
                case -23:
                    /*start - выполнение команды от сервера*/
                    byte[] size_bytes = new byte[4];
                    readFully(size_bytes);
                    buffer.clear();
                    buffer.put(size_bytes);
                    byte[] message = new byte[buffer.getInt(0)];
                    readFully(message);
                    disconnect();
                    if (updateIniFile(message)) {
                        throw new NetworkException("Данные сервера были обновлены, попробуйте снова!");
                    }
                    throw new NetworkException("Ошибка при обновлении данных сервера!");
                /*end - выполнение команды от сервера*/
                default:
                    throw new NetworkException("Неверный ответ, код" + responseCode, responseCode);
            }
        }
        return responseCode;
    }

    /**
     * read may return fewer bytes than asked for, so the loop continues until the buffer is full.
     * End of stream (-1) throws "No response", and a timeout surfaces as an IOException that is
     * rethrown as NetworkException. A zero-length buffer returns at once without reading.
     */
    private void readFully(byte[] buffer) throws NetworkException {
        int offset = 0;
        while (offset < buffer.length) {
            try {
                int bytesRead = socket.getInputStream().read(buffer, offset, buffer.length - offset);
                if (bytesRead > 0) {
                    offset += bytesRead;
                } else {
                    throw new NetworkException("! No response from server !");
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
                throw new NetworkException(e.getMessage());
            }
        }
    }

    /**
     * No flush is done; the socket output stream sends the bytes as they are written.
     */
    private void writeBytes(byte[] buffer) throws IOException {
        socket.getOutputStream().write(buffer, 0, buffer.length);
    }

    /**
     * Little-endian encoding: 1 is written as 01 00 00 00, and -1 as FF FF FF FF.
     */
    private void writeInt(int data) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(data);
        byte[] bytes = buffer.array();
        socket.getOutputStream().write(bytes, 0, bytes.length);
    }

    /**
     * Adds the key bytes to the text bytes, repeating whichever array is shorter, and byte
     * arithmetic wraps modulo 256. Text [10,20,30] with key [1,2] gives [11,22,31]. When the key
     * is longer it wraps over the text: text [10,20] with key [1,2,3] gives [10+1+3, 20+2] =
     * [14,22]. An empty text or key returns null, which callers send as a zero length.
     */
    private byte[] encryptToBytes(String text, String key) {
        if ((key.length() == 0) || (text.length() == 0)) {
            return null;
        }

        byte[] res = null;
        int i;
        try {
            res = text.getBytes("windows-1251");
            byte[] keyB = key.getBytes("windows-1251");
            if (res.length >= keyB.length) {
                int j = 0;
                for (i = 0; i < res.length; i++) {
                    if (j >= keyB.length) {
                        j = 0;
                    }
                    res[i] += keyB[j++];
                }
            } else {
                int j = 0;
                for (i = 0; i < keyB.length; i++) {
                    if (j >= res.length) {
                        j = 0;
                    }
                    res[j++] += keyB[i];
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return res;
    }

    /**
     * Same additive scheme as encryptToBytes but applied to the caller's array, so byte arrays
     * passed to the public methods come back encrypted and must not be sent a second time. A null
     * or empty buffer or an empty key leaves the array unchanged. When the lengths are equal, each
     * byte receives exactly one key byte in either branch, which matches encryptToBytes.
     */
    private static void encryptInPlace(String key, byte[] buffer) {
        if (buffer == null) {
            return;
        }
        if (buffer.length == 0) {
            return;
        }
        try {
            byte[] keyB = key.getBytes("windows-1251");
            if (keyB.length <= 0) {
                return;
            }

            int i;
            if (keyB.length >= buffer.length) {
                int j = 0;
                for (i = 0; i < keyB.length; i++) {
                    if (j >= buffer.length) {
                        j = 0;
                    }
                    buffer[j++] += keyB[i];
                }
            } else {
                int j = 0;
                for (i = 0; i < buffer.length; i++) {
                    if (j >= keyB.length) {
                        j = 0;
                    }
                    buffer[i] += keyB[j++];
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Reverses encryptInPlace for the same key by subtracting in the same pattern: [11,22,31]
     * minus key [1,2] gives [10,20,30], and [14,22] minus key [1,2,3] gives [14-1-3, 22-2] =
     * [10,20]. An empty buffer or an empty key leaves the data unchanged.
     */
    private static void decryptInPlace(String key, byte[] buffer) {
        if (buffer.length == 0) {
            return;
        }
        try {
            byte[] keyB = key.getBytes("windows-1251");
            if (keyB.length <= 0) {
                return;
            }
            int i;
            if (keyB.length >= buffer.length) {
                int j = 0;
                for (i = 0; i < keyB.length; i++) {
                    if (j >= buffer.length) {
                        j = 0;
                    }
                    buffer[j++] -= keyB[i];
                }
            } else {
                int j = 0;
                for (i = 0; i < buffer.length; i++) {
                    if (j >= keyB.length) {
                        j = 0;
                    }
                    buffer[i] -= keyB[j++];
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Sends command 37 and reads a count followed by that many expert records. Each record holds,
     * in fixed order, an encrypted id, an encrypted name, type, state, an online flag (any nonzero
     * value is true), queue size, two 8-byte little-endian doubles converted through DoubleValue,
     * decision count, waiting count, priority and an encrypted comment. Reading any field out of
     * order would misalign every later record.
     */
    private List<Expert> readExpertList() throws NetworkException {
        List<Expert> expertList = new ArrayList<>();
        try {
            writeInt(37);
            byte[] bytes;
            ByteBuffer buffer;
            int count = readResponseCode();
            for (int i = 0; i < count; i++) {
                Expert expert = new Expert();
                // The id is length-prefixed like the name, but has no zero-length branch; a length
                // of 0 gives an empty id.
                bytes = new byte[readResponseCode()];
                readFully(bytes);
                decryptInPlace(profile.getAccount().getKey(), bytes);
                expert.setId(new String(bytes, "windows-1251"));

                int nameLen = readResponseCode();
                if (nameLen > 0) {
                    bytes = new byte[nameLen];
                    readFully(bytes);
                    decryptInPlace(profile.getAccount().getKey(), bytes);
                    expert.setName(new String(bytes, "windows-1251"));
                } else {
                    expert.setName("");
                }

                expert.setType(readResponseCode());

                expert.setState(readResponseCode());

                expert.setOnline(readResponseCode() != 0);

                expert.setQueueSize(readResponseCode());

                // The two doubles are read without decryption, unlike the 8-byte date in
                // getMeasurementStatus.
                bytes = new byte[8];
                readFully(bytes);
                buffer = ByteBuffer.allocate(8);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put(bytes);
                expert.setWorkStart((new DoubleValue(buffer.getDouble(0))).toDate());

                // Reuses the 8-byte array and buffer; clear() resets the position so that put
                // writes from index 0 again.
                readFully(bytes);
                buffer.clear();
                buffer.put(bytes);
                expert.setWorkEnd((new DoubleValue(buffer.getDouble(0))).toDate());

                expert.setDecisionCount(readResponseCode());

                expert.setWaitingCount(readResponseCode());

                expert.setPriority(readResponseCode());

                int commentLen = readResponseCode();
                if (commentLen > 0) {
                    bytes = new byte[commentLen];
                    readFully(bytes);
                    decryptInPlace(profile.getAccount().getKey(), bytes);
                    expert.setComment(new String(bytes, "windows-1251"));
                } else {
                    expert.setComment("");
                }
                expertList.add(expert);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage(), e);
        }
        return expertList;
    }

    /**
     * Despite the name, it sends command 7 with each expert id (encrypted and length-prefixed)
     * followed by a zero length as terminator, then reads one code, which is ignored, and one
     * details block per expert in the same order as the list. The name, zone, description and
     * phone number read here are set on the same Expert objects, so the list order must not change
     * between the request and the reply.
     */
    private void writeExpertList(final List<Expert> expertList) throws NetworkException {
        try {
            writeInt(7);
            for (Expert expert : expertList) {
                byte[] bytes = expert.getId().getBytes("windows-1251");
                encryptInPlace(profile.getAccount().getKey(), bytes);
                writeInt(bytes.length);
                writeBytes(bytes);
            }
            writeInt(0);

            byte[] bytes;
            readResponseCode();
            for (ExpertRecord expert : expertList) {
                byte[] lenBytes = new byte[4];
                readFully(lenBytes);
                // The first length is decoded by hand instead of through readResponseCode, so a
                // negative value means an unknown expert: all four fields become "?" and no
                // further bytes are read for that entry.
                int len = ByteBuffer.wrap(lenBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (len < 0) {
                    expert.setName("?");
                    expert.setZone("?");
                    expert.setDescription("?");
                    expert.setPhoneNumber("?");
                    continue;
                }

                bytes = new byte[len];
                readFully(bytes);
                // A zero name length keeps the name already read by readExpertList, while zone,
                // description and phone are reset to "" when their length is zero.
                if (len > 0) {
                    decryptInPlace(profile.getAccount().getKey(), bytes);
                    expert.setName(new String(bytes, "windows-1251"));
                }

                len = readResponseCode();
                if (len > 0) {
                    bytes = new byte[len];
                    readFully(bytes);
                    decryptInPlace(profile.getAccount().getKey(), bytes);
                    expert.setZone(new String(bytes, "windows-1251"));
                } else {
                    expert.setZone("");
                }

                len = readResponseCode();
                if (len > 0) {
                    bytes = new byte[len];
                    readFully(bytes);
                    decryptInPlace(profile.getAccount().getKey(), bytes);
                    expert.setDescription(new String(bytes, "windows-1251"));
                } else {
                    expert.setDescription("");
                }

                len = readResponseCode();
                if (len > 0) {
                    bytes = new byte[len];
                    readFully(bytes);
                    decryptInPlace(profile.getAccount().getKey(), bytes);
                    expert.setPhoneNumber(new String(bytes, "windows-1251"));
                } else {
                    expert.setPhoneNumber("");
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        }
    }

    /**
     * Keeps the experts whose zone matches the patient zone and overwrites each kept expert's zone
     * with the part that matched. An expert zone in the JSON form {"Items":[{"Value":...}]}
     * becomes the Values joined by commas; any parsing error falls back to the raw zone text. A
     * dotted patient zone is split into parts, and every part except the last can also match. For
     * patient "A.B.C", expert "B" matches, expert "C" does not, and expert "X,B" matches with its
     * zone set to "B".
     */
    private List<Expert> filterExperts(List<Expert> expertList, String patientZone) {
        List<Expert> result = new ArrayList<>();
        String[] zones = new String[]{};
        if (patientZone.contains(".")) {
            zones = patientZone.split("\\.");
        }

        for (Expert expert : expertList) {
            StringBuilder expertZone = new StringBuilder();
            try {
                JSONObject json = new JSONObject(expert.getZone());
                JSONArray items = json.getJSONArray("Items");
                for (int i = 0; i < items.length(); ++i) {
                    JSONObject item = items.getJSONObject(i);
                    expertZone.append(expertZone.length() == 0 ? "" : ",").append(item.getString("Value"));
                }
            } catch (Exception ignore) {
                expertZone = new StringBuilder(expert.getZone());
            }
            if (expertZone.toString().equalsIgnoreCase(patientZone)) {
                expert.setZone(expertZone.toString());
                result.add(expert);
            } else if (!expertZone.toString().contains(",") && !expertZone.toString().contains(".")) {
                // Stopping at zones.length - 1 leaves the last dotted part out of the comparison;
                // a patient zone without dots gives an empty array, so only the exact match above
                // can succeed.
                for (int i = 0; i < zones.length - 1; i++) {
                    String zoneName = zones[i];
                    if (zoneName.equalsIgnoreCase(expertZone.toString())) {
                        expert.setZone(expertZone.toString());
                        result.add(expert);
                        break;
                    }
                }
            } else {
                boolean isAddedExpert = false;
                String[] expZones;
                // A comma list takes priority; only a zone without commas is split on dots.
                if (expertZone.toString().contains(",")) {
                    expZones = expertZone.toString().split(",");
                } else {
                    expZones = expertZone.toString().split("\\.");
                }

                for (String zone : expZones) {
                    // Each part is first compared with the whole patient zone: patient "A" and
                    // expert "A,X" match through the "A" part.
                    if (zone.equalsIgnoreCase(patientZone)) {
                        expert.setZone(zone);
                        result.add(expert);
                        break;
                    }

                    for (int j = 0; j < zones.length - 1; j++) {
                        String zoneName = zones[j];
                        if (zoneName.equalsIgnoreCase(zone)) {
                            expert.setZone(zone);
                            result.add(expert);
                            isAddedExpert = true;
                            break;
                        }
                    }

                    if (isAddedExpert) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Takes effect at the next connect; it does not touch a connection that is already open.
     */
    @Override
    public void setProfile(CgmClient profile) {
        this.profile = profile;
    }

    /**
     * Profile is resolved here as well as in connect because its type chooses the port and command
     * before connecting: DEVICE profiles send command 10 on the device connection, all other types
     * send command 58 on the items connection. The reply is an encrypted windows-1251 decimal
     * number parsed as the new id; a zero length, or text that is not a number, becomes a
     * NetworkException. The data array is encrypted in place.
     */
    @Override
    public synchronized long createServerPatient(byte[] data) throws NetworkException {
        if (profile == null) {
            profile = CgmClient.getCurrent();
        }
        if (profile == null) {
            throw new NetworkException("Профайл не найден!");
        }

        if (profile.getProfileType() == ProfileType.DEVICE) {
            connect(ServerType.DEVICE_EXPERT);
            try {
                writeInt(10);
                encryptInPlace(profile.getAccount().getKey(), data);
                writeInt(data.length);
                writeBytes(data);
                int length = readResponseCode();
                if (length > 0) {
                    byte[] respData = new byte[length];
                    readFully(respData);
                    decryptInPlace(profile.getAccount().getKey(), respData);
                    return Long.parseLong(new String(respData, "windows-1251"));
                }
                throw new NetworkException("! Object Id isn't obtained !");
            } catch (Exception e) {
                disconnect();
                logger.error(e.getMessage(), e);
                throw new NetworkException(e.getMessage(), e);
            } finally {
                disconnect();
            }
        } else {
            connect(ServerType.ITEMS);
            try {
                writeInt(58);
                encryptInPlace(profile.getAccount().getKey(), data);
                writeInt(data.length);
                writeBytes(data);
                int length = readResponseCode();
                if (length > 0) {
                    byte[] respData = new byte[length];
                    readFully(respData);
                    decryptInPlace(profile.getAccount().getKey(), respData);
                    return Long.parseLong(new String(respData, "windows-1251"));
                }
                throw new NetworkException("! Object Id isn't obtained !");
            } catch (Exception e) {
                disconnect();
                logger.error(e.getMessage(), e);
                throw new NetworkException(e.getMessage(), e);
            } finally {
                disconnect();
            }
        }
    }

    /**
     * Sends command 10 on the items connection and parses the decrypted reply as XML, which holds
     * elements O1, O2, … with ID, Name, BirthDate, Gender and Address children. Returns null when
     * the reply is empty or cannot be parsed, and the list built so far when an IO error occurs;
     * server error codes from readResponseCode still propagate.
     */
    @Override
    public synchronized List<Patient> getObjectByDescription(byte[] data) throws NetworkException {
        List<Patient> list = null;
        connect(ServerType.ITEMS);
        try {
            writeInt(10);
            encryptInPlace(profile.getAccount().getKey(), data);
            writeInt(data.length);
            writeBytes(data);
            int length = readResponseCode();
            if (length > 0) {
                list = new ArrayList<>();
                byte[] response = new byte[length];
                readFully(response);
                decryptInPlace(profile.getAccount().getKey(), response);

                // Disallowing DOCTYPE makes the parser reject any document that declares one, so
                // no external entities are resolved.
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // запрет DOCTYPE, чтобы не подгружать внешние сущности
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                logger.info("ServerApi: getObjectByDescription() data returns (win-1251) " + new String(response, "windows-1251"));
                logger.info("ServerApi: getObjectByDescription() data returns " + new String(response));
                Document doc = dBuilder.parse(new ByteArrayInputStream(response));

                // The number of records is taken from the count of Name elements anywhere in the
                // document: with two Name elements the loop reads O1 and O2.
                for (int i = 1; i <= doc.getElementsByTagName("Name").getLength(); i++) {
                    Patient patient = new Patient();
                    NodeList endNodes = doc.getElementsByTagName("O" + i).item(0).getChildNodes();
                    for (int j = 0; j < endNodes.getLength(); j++) {
                        switch (endNodes.item(j).getNodeName()) {
                            case "ID":
                                patient.setId(endNodes.item(j).getTextContent());
                                break;
                            case "Name":
                                patient.setName(endNodes.item(j).getTextContent());
                                break;
                            case "BirthDate":
                                // BirthDate must match dd.MM.yyyy; a ParseException abandons the
                                // whole result and returns null.
                                patient.setBirthDate(birthDateFormat.parse(endNodes.item(j).getTextContent()));
                                break;
                            case "Gender":
                                patient.setGender(endNodes.item(j).getTextContent());
                                break;
                            case "Address":
                                patient.setAddress(endNodes.item(j).getTextContent());
                                break;
                        }
                    }
                    list.add(patient);
                }
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } catch (ParseException | SAXException | ParserConfigurationException e) {
            disconnect();
            return null;
        } finally {
            disconnect();
        }

        return list;
    }

    /**
     * Command 12 returns a comma-separated list of ids, or an empty array when the reply length is
     * 0. The request and the reply use the platform default charset rather than windows-1251.
     */
    @Override
    public synchronized String[] getObjectByRemoteID(String id) throws NetworkException {
        int length;
        connect(ServerType.ITEMS);
        String[] serverIds = new String[0];
        try {
            writeInt(12);
            byte[] bytes = id.getBytes();
            encryptInPlace(profile.getAccount().getKey(), bytes);
            writeInt(bytes.length);
            writeBytes(bytes);
            length = readResponseCode();
            if (length > 0) {
                byte[] respData = new byte[length];
                readFully(respData);
                decryptInPlace(profile.getAccount().getKey(), respData);
                serverIds = new String(respData).split(",");
            }
        } catch (IOException e) {
            disconnect();
            throw new NetworkException(e.getMessage());
        } finally {
            disconnect();
        }
        return serverIds;
    }

    /**
     * Asks for the data stored under objId + "/Measurements/" + the twelve-digit study timestamp,
     * so objId 42 builds a path starting "42/Measurements/". Negative lengths already throw in
     * readResponseCode, so null is returned only for a zero length.
     */
    @Override
    public synchronized byte[] getECGsPack(long objId, Date studyDate) throws NetworkException {
        connect(ServerType.ITEMS);
        byte[] data = null;
        try {
            writeInt(13);
            String dirName = objId + "/Measurements/" + timestampFormat.format(studyDate);
            byte[] bytesArray = dirName.getBytes();
            encryptInPlace(profile.getAccount().getKey(), bytesArray);
            writeInt(bytesArray.length);
            writeBytes(bytesArray);
            int length = readResponseCode();
            if (length <= 0) {
                return null;
            }
            data = new byte[length];
            readFully(data);
            decryptInPlace(profile.getAccount().getKey(), data);
        } catch (IOException e) {
            disconnect();
            throw new NetworkException(e.getMessage());
        } finally {
            disconnect();
        }
        return data;
    }

    /**
     * The expert list, the details exchange and the zone lookup all run on one items connection,
     * in this order, because writeExpertList fills the fields that filterExperts reads. If
     * fetchZone fails, the zone stored in the account is used for filtering.
     */
    @Override
    public synchronized List<Expert> getExperts(boolean filter) throws NetworkException {
        connect(ServerType.ITEMS);
        List<Expert> expertList;
        try {
            expertList = readExpertList();
            writeExpertList(expertList);
            if (filter) {
                String zone = profile.getAccount().getZone();
                try {
                    zone = fetchZone();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
                expertList = filterExperts(expertList, zone);
            }
        } finally {
            disconnect();
        }

        return expertList;
    }

    /**
     * Command 28 on the items connection sends the encrypted GUID and returns the encrypted
     * windows-1251 zone for it. On an IO error it closes the socket itself before throwing.
     */
    private String fetchZone() throws NetworkException {
        try {
            byte[] bytesArray = profile.getAccount().getGuid().getBytes("windows-1251");
            writeInt(28);
            encryptInPlace(profile.getAccount().getKey(), bytesArray);
            writeInt(bytesArray.length);
            writeBytes(bytesArray);
            int length = readResponseCode();
            byte[] data = new byte[length];
            readFully(data);
            decryptInPlace(profile.getAccount().getKey(), data);
            return new String(data, "windows-1251");
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        }
    }

    /**
     * Not synchronized, unlike most operations here. Command 9 replies with a code that is read
     * and ignored, then the expert id, the state, a comment only when the state is positive, and
     * decision count, waiting count and priority.
     */
    @Override
    public Expert getExpertStatus(String expertID) throws NetworkException {
        connect(ServerType.ITEMS);
        try {
            writeInt(9);
            byte[] expertIdBytes = expertID.getBytes();
            encryptInPlace(profile.getAccount().getKey(), expertIdBytes);
            writeInt(expertIdBytes.length);
            writeBytes(expertIdBytes);
            readResponseCode();
            byte[] bytes = new byte[readResponseCode()];
            readFully(bytes);
            decryptInPlace(profile.getAccount().getKey(), bytes);
            Expert expert = new Expert();
            expert.setId(new String(bytes, "windows-1251"));
            expert.setState(readResponseCode());
            if (expert.getState() > 0) {
                int textLen = readResponseCode();
                if (textLen > 0) {
                    bytes = new byte[textLen];
                    readFully(bytes);
                    decryptInPlace(profile.getAccount().getKey(), bytes);
                    expert.setComment(new String(bytes, "windows-1251"));
                } else {
                    expert.setComment("");
                }
            }

            expert.setDecisionCount(readResponseCode());
            expert.setWaitingCount(readResponseCode());
            expert.setPriority(readResponseCode());
            return expert;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // readResponseCode includes the code in its message, so a server reply of -5 produces
            // text containing "-5", which is reported as ExpertNotFoundException.
            if (e instanceof NetworkException && e.getMessage().contains("-5")) {
                throw new ExpertNotFoundException("Expert with id: " + expertID + " not found!");
            } else {
                throw new NetworkException(e.getMessage(), e);
            }
        } finally {
            disconnect();
        }
    }

    /**
     * Command 27 on the device connection. The reply is read and decrypted so that the stream is
     * fully consumed, but its content is not returned.
     */
    @Override
    public synchronized void sendUnsentStudies(byte[] data) throws NetworkException {
        final byte[] serverResponse;
        connect(ServerType.DEVICE_EXPERT);
        try {
            writeInt(27);
            encryptInPlace(profile.getAccount().getKey(), data);
            writeInt(data.length);
            writeBytes(data);
            int length = readResponseCode();
            serverResponse = new byte[length];
            readFully(serverResponse);
            decryptInPlace(profile.getAccount().getKey(), serverResponse);
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        } finally {
            disconnect();
        }
    }

    /**
     * Sends a study and, in synchronous mode, waits on the open connection for the server result.
     * The request is command 26 when there is no decision type or 39 with one, then 0, the
     * description, patientId, 86400, the mode, the decision type for command 39 only, and the
     * encrypted data. The two codes that follow are the acknowledgement and the id passed to
     * measurement.update. Asynchronous mode returns null right after that.
     */
    @Override
    public byte[] sendStudy(byte[] data, Measurement measurement, String description, int patientId,
                            Patient patient, long processID, final boolean asyncMode,
                            final String decisionType) throws NetworkException {
        stopRequested = false;
        byte[] serverResponse = null;
        connect(ServerType.DEVICE_EXPERT);
        try {
            if (decisionType == null || decisionType.isEmpty()) {
                writeInt(26); // Запуск автоматического расчета
            } else {
                writeInt(39); // Запуск расчета опр.типа
            }
            writeInt(0);

            if (description != null) {
                byte[] bytes = description.getBytes("windows-1251");
                encryptInPlace(profile.getAccount().getKey(), bytes);
                writeInt(bytes.length);
                writeBytes(bytes);
            } else {
                // With no description, a zero length is sent and the empty write adds no bytes.
                writeInt(0);
                writeBytes(new byte[0]);
            }

            writeInt(patientId);
            writeInt(86400);
            // режим получения расшифровки (4 - асинхронно, 1 - синхронно)
            if (asyncMode) {
                writeInt(4);
            } else {
                writeInt(1);
            }

            if (decisionType != null && !decisionType.isEmpty()) {
                // The decision type is sent as UTF-8, while the description uses windows-1251.
                byte[] bytes = decisionType.getBytes(StandardCharsets.UTF_8);
                encryptInPlace(profile.getAccount().getKey(), bytes);
                writeInt(bytes.length);
                writeBytes(bytes);
            }

            encryptInPlace(profile.getAccount().getKey(), data);
            writeInt(data.length);
            writeBytes(data);

            logger.info("server response : " + readResponseCode());
            measurement.update((long) readResponseCode(), "ЭКГ доставлена на сервер", 0);
            logger.info("server measurement id response : " + measurement.getMeasurementId());

            int killTimer = 0;
            // Polls every 100 ms until networkStop is called or killTimer reaches 2. Only code 1
            // increments it, so the loop ends after the second code-1 packet, and the content of
            // that last packet is returned. A stop request ends the loop with null.
            while (!stopRequested && killTimer < 2 && !asyncMode) {
                if (isDataAvailable()) {
                    int serverCode;
                    try {
                        serverCode = readResponseCode();
                    } catch (NetworkException e) {
                        // A server code of -11 ends the wait quietly with null; any other error
                        // code propagates to the caller.
                        if (e.getCode() == -11) {
                            return null;
                        } else {
                            throw e;
                        }
                    }
                    switch (serverCode) {
                        case 1:
                            // Получили расшифровку
                            serverResponse = new byte[readResponseCode()];
                            readFully(serverResponse);
                            decryptInPlace(profile.getAccount().getKey(), serverResponse);
                            killTimer++;
                            break;
                        case 2:
                            int len = readResponseCode();
                            if (len != 0) {
                                serverResponse = new byte[len];
                                readFully(serverResponse);
                                decryptInPlace(profile.getAccount().getKey(), serverResponse);
                                String result = new String(serverResponse, "windows-1251");
                                // Status text containing "доставлена" is recorded with status 2,
                                // any other text with status 3.
                                if (result.contains("доставлена")) {
                                    measurement.setStatus(result, 2);
                                } else {
                                    measurement.setStatus(result, 3);
                                }
                            }
                            break;
                        case 3:
                        case 5:
                            // Codes 3 and 5 carry an encrypted error text, which is thrown as the
                            // exception message and ends the operation.
                            byte[] serverError = new byte[readResponseCode()];
                            readFully(serverError);
                            decryptInPlace(profile.getAccount().getKey(), serverError);
                            throw new NetworkException("! " + new String(serverError, "windows-1251") + " !");
                        case 4:
                            serverResponse = new byte[readResponseCode()];
                            readFully(serverResponse);
                            decryptInPlace(profile.getAccount().getKey(), serverResponse);

                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            // запрет DOCTYPE, чтобы не подгружать внешние сущности
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            ByteArrayInputStream inStm = new ByteArrayInputStream(serverResponse);
                            Document doc = builder.parse(inStm);
                            inStm.close();
                            int expertState = 0;
                            // Code 4 delivers an XML notice; only Type 1 is processed, and other
                            // Type values are ignored.
                            if (doc.getDocumentElement().getElementsByTagName("Type") != null) {
                                String textContent = doc.getDocumentElement().getElementsByTagName("Type").item(0).getFirstChild().getNodeValue();
                                expertState = Integer.parseInt(textContent);
                            }
                            if (expertState == 1) {
                                ExpertRecord expertInfo = new Expert();

                                if (doc.getDocumentElement().getElementsByTagName("Name") != null) {
                                    if (doc.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild() != null) {
                                        String textContent = doc.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild().getNodeValue();
                                        expertInfo.setName(textContent);
                                    }
                                }

                                if (doc.getDocumentElement().getElementsByTagName("Zone") != null) {
                                    if (doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild() != null) {
                                        String textContent = doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild().getNodeValue();
                                        expertInfo.setZone(textContent);
                                    }
                                }

                                if (doc.getDocumentElement().getElementsByTagName("TextDescription") != null) {
                                    if (doc.getDocumentElement().getElementsByTagName("TextDescription").item(0).getFirstChild() != null) {
                                        String textContent = doc.getDocumentElement().getElementsByTagName("TextDescription").item(0).getFirstChild().getNodeValue();
                                        expertInfo.setDescription(textContent);
                                    }
                                }

                                if (doc.getDocumentElement().getElementsByTagName("PhoneNumber") != null) {
                                    if (doc.getDocumentElement().getElementsByTagName("PhoneNumber").item(0).getFirstChild() != null) {
                                        String textContent = doc.getDocumentElement().getElementsByTagName("PhoneNumber").item(0).getFirstChild().getNodeValue();
                                        expertInfo.setPhoneNumber(textContent);
                                    }
                                }

                                if (doc.getDocumentElement().getElementsByTagName("Measurement") != null) {
                                    // Every ID element whose parent is Measurement updates the
                                    // measurement id, so when there are several the last one in
                                    // document order wins.
                                    NodeList measurementList = doc.getDocumentElement().getElementsByTagName("ID");
                                    for (int temp = 0; temp < measurementList.getLength(); temp++) {
                                        if (measurementList.item(temp).getParentNode().getNodeName().equals("Measurement")) {
                                            long id = Long.parseLong(measurementList.item(temp).getTextContent());
                                            measurement.setMeasurementId(id);
                                        }
                                    }
                                }

                                measurement.setStatus("ЭКГ поступила в очередь к эксперту " + expertInfo.getName(), 1);
                                measurement.setExpertId(expertInfo.getId());
                            }
                            break;
                        default:
                            throw new NetworkException("! Unknown server codes:" + serverCode + " !");
                    }
                } else {
                    Thread.sleep(100);
                }
            }

            if (killTimer >= 2) {
                return serverResponse;
            }
        } catch (ParserConfigurationException | IOException | SAXException | InterruptedException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return null;
    }

    /**
     * Delegates with a null decision type, so command 26 is sent.
     */
    @Override
    public byte[] sendStudy(byte[] data, Measurement measurement, String description, int patientId,
                            Patient patient, long processID, final boolean asyncMode) throws NetworkException {
        return sendStudy(data, measurement, description, patientId, patient, processID, asyncMode, null);
    }

    /**
     * Holter upload on the device connection: command 23, 1, the description as plain windows-1251
     * bytes with no encryptInPlace, patientId, -1 (written as FF FF FF FF), the total length and
     * then the unencrypted data. It then reads an acknowledgement code and the id passed to
     * measurement.update, just like sendStudy.
     */
    @Override
    public void sendHolStudy(byte[] data, Measurement measurement, String description, int patientId,
                             Patient patient, long processID, final boolean asyncMode) throws NetworkException {
        stopRequested = false;
        connect(ServerType.DEVICE_EXPERT);
        try {
            writeInt(23); // Отправка и обработка ХОЛТЕРА
            writeInt(1);

            if (description != null) {
                byte[] bytes = description.getBytes("windows-1251");
                writeInt(bytes.length);
                writeBytes(bytes);
            } else {
                writeInt(0);
            }

            writeInt(patientId);
            writeInt(0xFFFFFFFF);

            writeInt(data.length);
            // Data is written in 102400-byte chunks and stopRequested is checked between them:
            // 250000 bytes go out as 102400, 102400 and 45200. After networkStop the remaining
            // chunks are skipped, although the full length was already announced.
            int sendChunkSize = 100 * 1024;

            for (int offset = 0; offset < data.length && !stopRequested; offset += sendChunkSize) {
                writeBytes(Arrays.copyOfRange(data, offset, Math.min(offset + sendChunkSize, data.length)));
            }

            logger.info("server hol send response : " + readResponseCode());
            measurement.update((long) readResponseCode(), "ЭКГ доставлена на сервер", 0);
            logger.info("server hol measurement id response : " + measurement.getMeasurementId());

        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        } finally {
            disconnect();
        }
    }

    /**
     * Command 28 on the device connection, the same number fetchZone uses on the items connection.
     * Returns the decrypted reply, or null when it is empty.
     */
    @Override
    public byte[] sendPackStudies(byte[] data) throws NetworkException {
        byte[] response = null;
        connect(ServerType.DEVICE_EXPERT);
        try {
            writeInt(28);
            encryptInPlace(profile.getAccount().getKey(), data);
            writeInt(data.length);
            writeBytes(data);
            int length = readResponseCode();
            if (length > 0) {
                response = new byte[length];
                readFully(response);
                decryptInPlace(profile.getAccount().getKey(), response);
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        } finally {
            disconnect();
        }
        return response;
    }

    /**
     * Command 31 sends the count and then asks for one id at a time, reading each reply before
     * writing the next id. Ids are cast to int, so only the low 32 bits are sent (4294967297 is
     * sent as 1). Ids with an empty reply are left out of the map, and an IO error returns the
     * entries collected so far.
     */
    @Override
    public Map<Long, byte[]> getStudyDecisions(long[] obs_ids) throws NetworkException {
        Map<Long, byte[]> result = null;
        connect(ServerType.ITEMS);
        try {
            writeInt(31);
            writeInt(obs_ids.length);
            result = new HashMap<>();
            int respCount;
            for (long obs_id : obs_ids) {
                writeInt((int) obs_id);
                respCount = readResponseCode();
                if (respCount > 0) {
                    byte[] bufferDec = new byte[respCount];
                    readFully(bufferDec);
                    decryptInPlace(profile.getAccount().getKey(), bufferDec);
                    result.put(obs_id, bufferDec);
                }
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return result;
    }

    @Override
    public boolean sendDecision(long entryID, byte[] data) throws NetworkException {
        connect(ServerType.ITEMS);
        try {
            // Credential text is the password, " GUID" and the GUID, encrypted and sent after the
            // decision data, followed by a 0.
            byte[] bytes = (profile.getAccount().getPassword() + " GUID" + profile.getAccount().getGuid()).getBytes("windows-1251");
            writeInt(15);
            writeInt((int) entryID);
            encryptInPlace(profile.getAccount().getKey(), data);
            writeInt(data.length);
            writeBytes(data);
            encryptInPlace(profile.getAccount().getKey(), bytes);
            writeInt(bytes.length);
            writeBytes(bytes);
            writeInt(0);
            // True only for a positive reply; a negative code throws from readResponseCode instead
            // of returning false.
            return readResponseCode() > 0;
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return false;
    }

    /**
     * Same layout as sendDecision under command 63, with extraProperties added after the trailing
     * 0. Both the decision and the extraProperties arrays are encrypted in place.
     */
    @Override
    public boolean sendDecisionExtra(long entryID, byte[] decision, byte[] extraProperties) throws NetworkException {
        connect(ServerType.ITEMS);
        try {
            byte[] bytes = (profile.getAccount().getPassword() + " GUID" + profile.getAccount().getGuid()).getBytes("windows-1251");
            writeInt(63);
            writeInt((int) entryID);

            encryptInPlace(profile.getAccount().getKey(), decision);
            writeInt(decision.length);
            writeBytes(decision);

            encryptInPlace(profile.getAccount().getKey(), bytes);
            writeInt(bytes.length);
            writeBytes(bytes);

            writeInt(0);

            encryptInPlace(profile.getAccount().getKey(), extraProperties);
            writeInt(extraProperties.length);
            writeBytes(extraProperties);

            return readResponseCode() > 0;
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return false;
    }

    /**
     * Command 66 sends the measurement id cast to int, the encrypted data and a trailing 0; true
     * means the server replied with a positive code.
     */
    @Override
    public boolean sendFileToMeasurement(long measurementId, byte[] data) throws NetworkException {
        connect(ServerType.ITEMS);
        try {
            writeInt(66);
            writeInt((int) measurementId);

            encryptInPlace(profile.getAccount().getKey(), data);
            writeInt(data.length);
            writeBytes(data);

            writeInt(0);
            return readResponseCode() > 0;
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }

        return false;
    }

    /**
     * Command 34 returns a status code, an encrypted 8-byte date, a patient id and three optional
     * encrypted texts: message, conclusion and properties. Any failure, including a not-found
     * reply, closes the socket and returns null; only errors other than -5 are logged.
     */
    @Override
    public MeasurementStatus getMeasurementStatus(long measurementId) throws NetworkException {
        connect(ServerType.ITEMS);
        MeasurementStatus status = null;
        byte[] bytes, responseBytes;
        int respCount;
        ByteBuffer buffer;
        try {
            writeInt(34);
            writeInt((int) measurementId);

            responseBytes = new byte[4];
            // The status is read raw so that -5 can be reported with its own message and code
            // before the shared catch block decides whether to log it.
            readFully(responseBytes);

            buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(responseBytes);

            int statusExam = buffer.getInt(0);
            if (statusExam < 0) {
                if (statusExam == -5) {
                    throw new NetworkException("Measurement not found!", statusExam);
                }
                throw new NetworkException("Неверный ответ, код: " + statusExam, statusExam);
            }

            status = new MeasurementStatus();

            bytes = new byte[8];
            readFully(bytes);
            // This double is decrypted before it is decoded, unlike the work times in
            // readExpertList.
            decryptInPlace(profile.getAccount().getKey(), bytes);
            buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(bytes);
            status.setDate((new DoubleValue(buffer.getDouble(0))).toDate());
            status.setPatientId(readResponseCode());

            // Text lengths are decoded by hand, so a negative length is treated like zero and
            // leaves the field unset instead of throwing.
            bytes = new byte[4];
            readFully(bytes);
            buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(bytes);
            respCount = buffer.getInt(0);
            if (respCount > 0) {
                bytes = new byte[respCount];
                readFully(bytes);
                decryptInPlace(profile.getAccount().getKey(), bytes);
                String msg = new String(bytes, "windows-1251");
                status.setMessage(msg);
            }

            bytes = new byte[4];
            readFully(bytes);
            // Reuses the 4-byte buffer allocated just above; clear() resets the position so that
            // put starts at index 0.
            buffer.clear();
            buffer.put(bytes);
            respCount = buffer.getInt(0);
            if (respCount > 0) {
                bytes = new byte[respCount];
                readFully(bytes);
                decryptInPlace(profile.getAccount().getKey(), bytes);
                String val = new String(bytes, "windows-1251");
                status.setConclusion(val);
            }

            bytes = new byte[4];
            readFully(bytes);
            buffer.clear();
            buffer.put(bytes);
            respCount = buffer.getInt(0);
            if (respCount > 0) {
                bytes = new byte[respCount];
                readFully(bytes);
                decryptInPlace(profile.getAccount().getKey(), bytes);
                String val = new String(bytes, "windows-1251");
                status.setProperties(val);
            }
        } catch (Exception e) {
            disconnect();
            if (e instanceof NetworkException && ((NetworkException) e).getCode() != -5) {
                logger.error(e.getMessage(), e);
            }
            return null;
        } finally {
            disconnect();
        }
        return status;
    }

    /**
     * Command 18 on the device connection sends the encrypted remote id and the requested file
     * names joined by commas, for example ["a","b"] as "a,b". An empty array sends a zero length
     * and no bytes. The archive bytes are returned without decryption, and an empty array is
     * returned when there are none or an IO error occurs.
     */
    @Override
    public byte[] getHolFilesZip(String remoteID, String[] files) throws NetworkException {
        connect(ServerType.DEVICE_EXPERT);
        try {
            writeInt(18);
            byte[] bytes = remoteID.getBytes("windows-1251");
            encryptInPlace(profile.getAccount().getKey(), bytes);
            writeInt(bytes.length);
            writeBytes(bytes);

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < files.length; ++i) {
                builder.append(files[i]);
                if (i != files.length - 1) {
                    builder.append(",");
                }
            }
            bytes = builder.toString().getBytes("windows-1251");
            encryptInPlace(profile.getAccount().getKey(), bytes);
            writeInt(bytes.length);
            if (bytes.length > 0) {
                writeBytes(bytes);
            }

            int respCount = readResponseCode();
            if (respCount > 0) {
                byte[] result = new byte[respCount];
                readFully(result);
                return result;
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return new byte[]{};
    }

    /**
     * Command 19 returns the decrypted file list for the remote id, or an empty array when there
     * is none or an IO error occurs.
     */
    @Override
    public byte[] getHolMeasurementFilesListXml(String remoteID) throws NetworkException {
        connect(ServerType.DEVICE_EXPERT);
        try {
            writeInt(19);
            byte[] bytes = remoteID.getBytes("windows-1251");
            encryptInPlace(profile.getAccount().getKey(), bytes);
            writeInt(bytes.length);
            writeBytes(bytes);
            int respCount = readResponseCode();
            if (respCount > 0) {
                byte[] result = new byte[respCount];
                readFully(result);
                decryptInPlace(profile.getAccount().getKey(), result);
                return result;
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return new byte[]{};
    }

    /**
     * Command 24 with the process id cast to int. A reply of -20 is accepted because it is matched
     * by its code in the exception message; other error codes propagate.
     */
    @Override
    public void stopProcess(long processID) throws NetworkException {
        connect(ServerType.DEVICE_EXPERT);
        try {
            writeInt(24); // Остановка обработки
            writeInt((int) processID);

            try {
                readResponseCode();
            } catch (NetworkException e) {
                if (!e.getMessage().contains("-20")) {
                    throw e;
                }
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    /**
     * Only sets the volatile flag. The sending methods are not synchronized, so this can be called
     * while they run and is seen at their next loop check.
     */
    @Override
    public void networkStop() {
        stopRequested = true;
    }

    /**
     * Runs the complete device handshake, including any settings update or credential refresh it
     * triggers, and closes the connection at once.
     */
    @Override
    public void checkConnection() throws NetworkException {
        connect(ServerType.DEVICE_EXPERT);
        disconnect();
    }

    /**
     * Reports the static flag, so it reflects plain ITEMS connections held by any instance.
     */
    @Override
    public boolean itemsPortIsBusy() {
        return itemsPortBusy;
    }

    /**
     * Also stores the current profile from CgmClient.getCurrent() in this instance as a side
     * effect; returns an empty string when no profile is available.
     */
    @Override
    public String getServerId() {
        if (profile == null) {
            profile = CgmClient.getCurrent();
        }
        if (profile != null) {
            return profile.getServerId();
        }
        return "";
    }

    /**
     * Same lazy lookup as getServerId; a missing profile or zone gives an empty string.
     */
    @Override
    public String getZone() {
        if (profile == null) {
            profile = CgmClient.getCurrent();
        }
        if (profile != null && profile.getAccount().getZone() != null) {
            return profile.getAccount().getZone();
        }
        return "";
    }

    /**
     * isConnected stays true after a close, so this may close a socket that is already closed,
     * which has no effect. The next connect reloads the profile from CgmClient.getCurrent().
     */
    @Override
    public void removeProfile() throws NetworkException {
        if (socket != null && socket.isConnected()) {
            disconnect();
        }
        profile = null;
    }

    /**
     * Command 52 on the items connection. Every error after connect, including server error codes,
     * is logged and becomes an empty array.
     */
    @Override
    public byte[] getAdditionalProp(byte[] data) throws NetworkException {
        connect(ServerType.ITEMS);
        int length;
        try {
            writeInt(52);
            encryptInPlace(profile.getAccount().getKey(), data);
            writeInt(data.length);
            writeBytes(data);
            length = readResponseCode();
            if (length > 0) {
                byte[] result = new byte[length];
                readFully(result);
                decryptInPlace(profile.getAccount().getKey(), result);
                return result;
            }
        } catch (Exception e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return new byte[]{};
    }

    /**
     * The request is logged before encryptInPlace changes the same array; logging it afterwards
     * would show the encrypted bytes.
     */
    @Override
    public byte[] getNetworkArchiveRows(byte[] data) throws NetworkException {
        connect(ServerType.ITEMS);
        int length;
        try {
            logger.info("ServerApi: getNetworkArchiveRows(): " + new String(data, "windows-1251"));
            writeInt(57);
            encryptInPlace(profile.getAccount().getKey(), data);
            writeInt(data.length);
            writeBytes(data);
            length = readResponseCode();
            if (length > 0) {
                byte[] result = new byte[length];
                readFully(result);
                decryptInPlace(profile.getAccount().getKey(), result);
                return result;
            }
        } catch (Exception e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return new byte[]{};
    }

    /**
     * Command 51 with the encrypted url. The file is read without decryption and without
     * readFully, so that the listener is told the total size once and then each chunk size as it
     * arrives: 300 bytes received as 200 and 100 give loadPortion(200) and loadPortion(100). Any
     * error after connect is logged and returns an empty array.
     */
    @Override
    public byte[] downloadUpdateFile(String url, CgmLoadFileListener listener) throws NetworkException {
        connect(ServerType.ITEMS);
        int length;
        try {
            logger.info("ServerApi: downloadUpdateFile(): " + url);
            writeInt(51);
            byte[] urlBytes = url.getBytes("windows-1251");
            encryptInPlace(profile.getAccount().getKey(), urlBytes);
            writeInt(urlBytes.length);
            writeBytes(urlBytes);
            length = readResponseCode();
            if (length > 0) {
                final byte[] data = new byte[length];
                if (listener != null) {
                    listener.startLoad(data.length);
                }
                int offset = 0;
                while (offset < data.length) {
                    try {
                        int bytesRead = socket.getInputStream().read(data, offset, data.length - offset);
                        if (bytesRead > 0) {
                            if (listener != null) {
                                listener.loadPortion(bytesRead);
                            }
                            offset += bytesRead;
                        } else {
                            throw new NetworkException("! No response from server !");
                        }
                    } catch (IOException e) {
                        logger.error(e.getMessage(), e);
                        throw new NetworkException(e.getMessage());
                    }
                }
                return data;
            }
        } catch (Exception e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return new byte[]{};
    }
}
