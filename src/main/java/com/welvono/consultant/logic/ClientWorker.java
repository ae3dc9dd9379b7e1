/*
 * Runs the consultant side of a length-prefixed binary socket protocol. One long-lived session
 * connection receives events and measurements. Every data request opens a short second connection
 * to the items-data port, repeats the login handshake, sends one command and then disconnects.
 * connect() must run first: it logs in, follows redirects or refreshes expert data on two specific
 * error codes, learns the items-data port and, for type-1 servers, checks the account through an
 * XML exchange. Afterwards readEvent and readMeasurement pull work, the load methods fetch and
 * unpack study data into a local viewer folder, and the send and finish methods return results.
 * Payloads pass through an additive key derived from the selected expert's password, and the
 * Server object is the state that the redirect, sync and billing steps update.
 */
package com.welvono.consultant.logic;

import com.welvono.common.signature.Signature;
import com.welvono.consultant.callbacks.UICallback;
import com.welvono.consultant.exceptions.ClentWorkerException;
import com.welvono.consultant.ini.IniFile;
import com.welvono.consultant.network.SocketClient;
import com.welvono.consultant.network.exceptions.DataParseException;
import com.welvono.consultant.network.exceptions.ServerException;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.objects.MeasurementType;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.time.DeviceDateTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.WebSocket;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Holds one session connection plus the Server it logs into. Most public methods dereference the
 * connection field directly, so connect() must have completed before readEvent, readMeasurement,
 * sendStop, ping or finishStudy are called.
 */
public class ClientWorker {

    private static final Logger logger = LoggerFactory.getLogger(ClientWorker.class);

    /**
     * Injected from outside through setWebSocket; in this class it is used only to close the
     * socket in disconnect().
     */
    private WebSocket webSocket;
    /**
     * The session connection, replaced by a fresh SocketClient on every connect(); items-data
     * requests never use it and open their own SocketClient instead.
     */
    private SocketClient connection;
    private final Server server;
    /**
     * Becomes true only after connectWithRedirect returns without throwing, and is cleared at the
     * start of disconnect(). It tracks the login state, not whether the socket is still open;
     * isAlive() checks the socket.
     */
    private boolean connected = false;
    private final Signature signature;

    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;

    public ClientWorker(Server server, Signature signature) {
        this.server = server;
        this.signature = signature;
    }

    public Server getServer() {
        return server;
    }

    public void setWebSocket(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    /**
     * Best-effort shutdown. Command 5 is written on the session socket, the method waits half a
     * second, then it closes. Write failures and interrupts are swallowed, so this method never
     * throws. The WebSocket is closed with status 1000, the normal-closure code of the WebSocket
     * standard.
     */
    public void disconnect() {
        logger.info("ClientWorker: disconnect()");
        connected = false;
        if (connection != null && !connection.isDisconnected()) {
            try {
                connection.writeInt(5);
            } catch (Exception e) {
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            connection.disconnect();
        }
        if (webSocket != null) {
            try {
                webSocket.close(1000, "User side");
            } catch (Exception e) {
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * An open previous session is closed before a new SocketClient replaces it. If
     * connectWithRedirect throws, connected keeps its previous value, which disconnect() or a
     * fresh instance leaves false.
     */
    public void connect() throws ServerException, ConnectException {
        logger.info("ClientWorker: connect()");
        if (connection != null && !connection.isDisconnected()) {
            connection.disconnect();
        }
        connection = new SocketClient();
        connectWithRedirect(connection, server.getIp(), server.getPort());
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Combines the socket state with a ping write. Because of the short-circuit, ping() runs only
     * when connection is non-null, so the catch block can always call disconnect on it.
     */
    public boolean isAlive() {
        boolean alive = connection != null && !connection.isDisconnected();
        try {
            return alive && ping();
        } catch (Exception e) {
            connection.disconnect();
            return false;
        }
    }

    /**
     * The two-step login used for every items-data connection; unlike connectWithRedirect it has
     * no redirect or sync recovery. The server must open with 1. The client sends the
     * length-prefixed expert id and the encrypted login and expects 1. It then writes 3 and
     * expects 1 again. A non-numeric port string makes Integer.parseInt throw an unchecked
     * NumberFormatException.
     */
    private void handshake(SocketClient client, String ip, String port) throws ServerException, ConnectException {
        client.connect(ip, Integer.parseInt(port), 0);

        //==== step 1
        int response = client.readInt(1000 * 60);
        if (response != 1) {
            throw new ServerException("! This version of network protocol isn't supported !");
        }
        byte[] id = server.getSelectedExpert().getId().getBytes();
        client.writeInt(id.length);
        client.writeBytes(id);
        byte[] bt = encryptText(server.getSelectedExpert().getLogin(), server.getSelectedExpert().getPassword());
        // encryptText returns null when the login or the password is empty; in that case neither a
        // length nor any credential bytes are written.
        if (bt != null) {
            client.writeInt(bt.length);
            client.writeBytes(bt);
        }

        checkResponse(client.readInt(1000 * 60));

        //==== step 2
        client.writeInt(3);
        checkResponse(client.readInt(1000 * 60));
    }

    /**
     * Each pass of the loop is a complete login attempt against currentIp and currentPort. A
     * continue starts again from a new connect on the same SocketClient, which was disconnected
     * first. Error code -4 triggers syncExpertData and a retry at the same address. Error code -11
     * makes the server's JSON body repoint the Server and the retry go to the new address. Any
     * other code, or a failed recovery, rethrows the original exception.
     */
    private void connectWithRedirect(SocketClient client, String currentIp, String currentPort)
            throws ServerException {
        while (true) {
            client.connect(currentIp, Integer.parseInt(currentPort), 0);

            //==== step 1
            int response = client.readInt(1000 * 60);
            if (response != 1) {
                throw new ServerException("! This version of network protocol isn't supported !");
            }
            byte[] id = server.getSelectedExpert().getId().getBytes();
            client.writeInt(id.length);
            client.writeBytes(id);

            byte[] bt = encryptText(server.getSelectedExpert().getLogin(), server.getSelectedExpert().getPassword());
            if (bt != null) {
                client.writeInt(bt.length);
                client.writeBytes(bt);
            }

            try {
                response = client.readInt(1000 * 60);
            } catch (ServerException e) {
                if (e.getErrorCode() == -4) {
                    client.disconnect();
                    if (syncExpertData(currentIp)) {
                        continue;
                    }
                } else if (e.getErrorCode() == -11) {
                    // With code -11 the stream still carries a length followed by that many bytes
                    // of JSON, and they must be read before the socket is closed.
                    byte[] inputBytes = new byte[client.readInt(1000 * 60)];
                    client.readBytes(inputBytes);
                    client.disconnect();
                    if (updateConnectionFromJson(inputBytes)) {
                        // updateConnectionFromJson has just written the new address into server,
                        // so the next pass reads it back from there.
                        currentIp = server.getIp();
                        currentPort = server.getPort();
                        continue;
                    }
                }
                throw e;
            }
            // Reached only when readInt returned normally; any value other than 1 still aborts
            // through checkResponse.
            checkResponse(response);

            //==== step 2
            client.writeInt(3);

            // The step-2 reply gets the same -4 and -11 recovery as the step-1 reply, because the
            // server may answer either step with these codes.
            try {
                response = client.readInt(1000 * 60);
            } catch (ServerException e) {
                if (e.getErrorCode() == -4) {
                    client.disconnect();
                    if (syncExpertData(currentIp)) {
                        continue;
                    }
                } else if (e.getErrorCode() == -11) {
                    byte[] inputBytes = new byte[client.readInt(1000 * 60)];
                    client.readBytes(inputBytes);
                    client.disconnect();
                    if (updateConnectionFromJson(inputBytes)) {
                        currentIp = server.getIp();
                        currentPort = server.getPort();
                        continue;
                    }
                }
                throw e;
            }
            checkResponse(response);

            // The session login, unlike handshake, carries two extra fields after step 2. The
            // first is a length-prefixed block decrypted with the expert password. The second is
            // the integer port that every later handshake call uses through getItemsDataPort. Both
            // must be consumed before the session stream is used for events.
            int new_password_size = client.readInt(1000 * 60);
            byte[] new_password = new byte[new_password_size];
            new_password = client.readBytes(new_password);
            new_password = decryptBytes(server.getSelectedExpert().getPassword(), new_password);
            int items_data_port = client.readInt(1000 * 60);
            // Stored as a string because handshake takes the port as a string and parses it
            // itself.
            server.setItemsDataPort(String.valueOf(items_data_port));

            // For servers of type 1, the login is extended by an account check over a separate
            // items-data connection. It depends on the items-data port set just above.
            if (server.getType() == 1) {
                try {
                    DocumentBuilder documentBuilder;
                    DocumentBuilderFactory documentBuilderFactory;
                    documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    // the billing reply comes from the network: no external entities
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    // Builds ROOT containing Number (the billing login), Password (the upper-case
                    // hex MD5 of the billing password encoded as windows-1251) and GUID (the
                    // expert id).
                    Document doc = documentBuilder.newDocument();
                    Element rootElement = doc.createElement("ROOT");

                    Element number = doc.createElement("Number");
                    number.setTextContent(server.getBillingLogin());
                    rootElement.appendChild(number);

                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(server.getBillingPass().getBytes("windows-1251"));

                    Element password = doc.createElement("Password");
                    // MD5 yields 16 bytes, so toHex turns them into 32 upper-case hex characters.
                    password.setTextContent(toHex(md.digest()));
                    rootElement.appendChild(password);

                    Element expertId = doc.createElement("GUID");
                    expertId.setTextContent(server.getSelectedExpert().getId());
                    rootElement.appendChild(expertId);

                    doc.appendChild(rootElement);

                    StringWriter stringWriter = new StringWriter();
                    TransformerFactory tf = TransformerFactory.newInstance();
                    Transformer transformer = tf.newTransformer();
                    // The XML declaration is kept and names windows-1251. The string is then
                    // encoded with that same charset below, so the declared and the actual
                    // encoding agree.
                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                    transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
                    transformer.transform(new DOMSource(doc), new StreamResult(stringWriter));

                    SocketClient client1 = new SocketClient();
                    // Command 19 is sent on this second connection, not on the session connection
                    // being set up by the loop.
                    handshake(client1, server.getIp(), server.getItemsDataPort());
                    //send password check command - bl_guid
                    client1.writeInt(19);
                    //data
                    byte[] data = stringWriter.toString().getBytes("windows-1251");
                    // The request is encrypted with the expert password, while the reply below is
                    // decrypted with the billing password, so both secrets must match the server's
                    // records.
                    data = encryptBytes(server.getSelectedExpert().getPassword(), data);
                    client1.writeInt(data.length);
                    client1.writeBytes(data);

                    // A length of zero or less skips all account checks; the loop then reaches
                    // break and the login counts as successful.
                    long res = client1.readInt(1000 * 60);
                    if (res > 0) {
                        data = new byte[(int)res];
                        data = client1.readBytes(data);
                        data = decryptBytes(server.getBillingPass(), data);
                        client1.disconnect();
                        Document xmlResult = documentBuilder.parse(new ByteArrayInputStream(data));
                        // A missing or empty site_users_id tag leaves 0, which fails the check
                        // below. Non-numeric text makes Integer.parseInt throw
                        // NumberFormatException, which the catch list below does not cover.
                        int site_users_id = 0;
                        if (xmlResult.getElementsByTagName("site_users_id") != null
                                && xmlResult.getElementsByTagName("site_users_id").getLength() > 0
                                && xmlResult.getElementsByTagName("site_users_id").item(0).getTextContent() != null) {
                            site_users_id = Integer.parseInt(
                                    xmlResult.getElementsByTagName("site_users_id").item(0).getTextContent());
                        }
                        if (site_users_id <= 0) {
                            throw new ServerException("Устройство не активировано. Зарегистрируйтесь на сайте.");
                        }
                        // Same extraction pattern as site_users_id: a missing or empty active tag
                        // leaves 0 and aborts the login with a ServerException.
                        int active = 0;
                        if (xmlResult.getElementsByTagName("active") != null
                                && xmlResult.getElementsByTagName("active").getLength() > 0
                                && xmlResult.getElementsByTagName("active").item(0).getTextContent() != null) {
                            active = Integer.parseInt(
                                    xmlResult.getElementsByTagName("active").item(0).getTextContent());
                        }
                        if (active <= 0) {
                            throw new ServerException("Пользователь не активен. Подтвердите регистрацию на сайте.");
                        }
                        // Each name field and the credential pair default to empty, so a missing
                        // SULogin or SUPassword fails the comparison at the end.
                        String fam="", Name="", PName="", SULogin="", SUPassword="";
                        if (xmlResult.getElementsByTagName("Fam") != null
                                && xmlResult.getElementsByTagName("Fam").getLength() > 0
                                && xmlResult.getElementsByTagName("Fam").item(0).getTextContent() != null) {
                            fam = xmlResult.getElementsByTagName("Fam").item(0).getTextContent();
                        }
                        if (xmlResult.getElementsByTagName("Name") != null
                                && xmlResult.getElementsByTagName("Name").getLength() > 0
                                && xmlResult.getElementsByTagName("Name").item(0).getTextContent() != null) {
                            Name = xmlResult.getElementsByTagName("Name").item(0).getTextContent();
                        }
                        if (xmlResult.getElementsByTagName("PName") != null
                                && xmlResult.getElementsByTagName("PName").getLength() > 0
                                && xmlResult.getElementsByTagName("PName").item(0).getTextContent() != null) {
                            PName = xmlResult.getElementsByTagName("PName").item(0).getTextContent();
                        }
                        if (xmlResult.getElementsByTagName("SULogin") != null
                                && xmlResult.getElementsByTagName("SULogin").getLength() > 0
                                && xmlResult.getElementsByTagName("SULogin").item(0).getTextContent() != null) {
                            SULogin = xmlResult.getElementsByTagName("SULogin").item(0).getTextContent();
                        }
                        if (xmlResult.getElementsByTagName("SUPassword") != null
                                && xmlResult.getElementsByTagName("SUPassword").getLength() > 0
                                && xmlResult.getElementsByTagName("SUPassword").item(0).getTextContent() != null) {
                            SUPassword = xmlResult.getElementsByTagName("SUPassword").item(0).getTextContent();
                        }
                        // The billing name is stored only if the three parts contain some
                        // non-space text. For example, Fam "A" with Name and PName empty is stored
                        // as "A" followed by two spaces.
                        if ((fam + " " + Name + " " + PName).replace(" ", "").equals("") == false) {
                            server.setBillingName(fam + " " + Name + " " + PName);
                        }
                        // The earlier digest() reset md, so this is the MD5 of the expert password
                        // alone. Its hex form is compared case-insensitively with SUPassword, and
                        // SULogin must equal the expert login exactly.
                        md.update(server.getSelectedExpert().getPassword().getBytes("windows-1251"));
                        if (SUPassword.equalsIgnoreCase(toHex(md.digest())) == false
                                || SULogin.equals(server.getSelectedExpert().getLogin()) == false) {
                            throw new ServerException("Неправильно введен логин или пароль");
                        }
                    }
                } catch (ParserConfigurationException | NoSuchAlgorithmException | TransformerException
                        | IOException | SAXException e1) {
                    logger.error(e1.getMessage(), e1);
                }
            }

            // The only normal exit from the loop; every other path either continues after a
            // recovery or throws.
            break;
        }
    }

    /**
     * "Address" takes precedence over "ServerAddress", and "ExpertPort" is optional, in which case
     * a null port is passed on. For example, {"ServerAddress":"host","ExpertPort":7000} calls
     * updateConnectionData("host", 7000). Any parse error returns false, which makes
     * connectWithRedirect rethrow the original error.
     */
    private boolean updateConnectionFromJson(byte[] json) {
        try {
            JSONObject json_data = new JSONObject(new String(json, StandardCharsets.UTF_8));
            String newIp = null;
            if (json_data.has("Address")) {
                newIp = json_data.getString("Address");
            } else if (json_data.has("ServerAddress")) {
                newIp = json_data.getString("ServerAddress");
            }
            if (newIp == null) {
                logger.error("ClientWorker: updateConnectionData(): new ip address is missing!");
                return false;
            }
            Integer port = null;
            if (json_data.has("ExpertPort")) {
                port = json_data.getInt("ExpertPort");
            }
            return server.updateConnectionData(newIp, port);
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Refreshes the selected expert's profile after error -4. It connects to the same host on
     * fixed port 5002 and runs the login steps with the constant login "ANYNAME" encrypted under
     * the expert password. Command 55 is then sent. The server returns four length-prefixed
     * encrypted windows-1251 strings in this order: login, zone, description, phone. The boolean
     * result of updateDataXml decides whether connectWithRedirect retries.
     */
    private boolean syncExpertData(String ip) {
        SocketClient client = new SocketClient();
        try {
            client.connect(ip, 5002, 0);
        } catch (ServerException e) {
            logger.error(e.getMessage(), e);
            return false;
        }
        try {
            //==== step 1
            int response = client.readInt(1000 * 60);
            if (response != 1) {
                return false;
            }
            byte[] clientId = server.getSelectedExpert().getId().getBytes();
            client.writeInt(clientId.length);
            client.writeBytes(clientId);

            byte[] clientLogin = encryptText("ANYNAME", server.getSelectedExpert().getPassword());
            if (clientLogin != null) {
                client.writeInt(clientLogin.length);
                client.writeBytes(clientLogin);
            }
            checkResponse(client.readInt(1000 * 60));

            //==== step 2
            client.writeInt(3);
            checkResponse(client.readInt(1000 * 60));

            //==== step 3
            client.writeInt(55);

            int bytesLength = client.readInt(1000 * 60);
            byte[] bytes = new byte[bytesLength];
            client.readBytes(bytes);
            // The login is overwritten here, so the retry in connectWithRedirect encrypts the
            // refreshed login rather than the one that was rejected.
            bytes = decryptBytes(server.getSelectedExpert().getPassword(), bytes);
            server.getSelectedExpert().setLogin(new String(bytes, "windows-1251"));

            bytesLength = client.readInt(1000 * 60);
            bytes = new byte[bytesLength];
            client.readBytes(bytes);
            bytes = decryptBytes(server.getSelectedExpert().getPassword(), bytes);
            // An empty reply for the zone passes through decryptBytes unchanged and is stored as
            // an empty string.
            server.getSelectedExpert().setZone(new String(bytes, "windows-1251"));

            bytesLength = client.readInt(1000 * 60);
            bytes = new byte[bytesLength];
            client.readBytes(bytes);
            // Description and phone are only replaced when non-empty, so an empty reply keeps the
            // values already held by the expert.
            if (bytes.length > 0) {
                bytes = decryptBytes(server.getSelectedExpert().getPassword(), bytes);
                server.getSelectedExpert().setDescription(new String(bytes, "windows-1251"));
            }

            bytesLength = client.readInt(1000 * 60);
            bytes = new byte[bytesLength];
            client.readBytes(bytes);
            if (bytes.length > 0) {
                bytes = decryptBytes(server.getSelectedExpert().getPassword(), bytes);
                server.getSelectedExpert().setPhoneNumber(new String(bytes, "windows-1251"));
            }

            client.disconnect();

            // The socket is closed before the profile is persisted; a failure to persist returns
            // false and ends the redirect recovery.
            return server.getSelectedExpert().updateDataXml();
        } catch (IOException | ServerException e) {
            logger.error(e.getMessage(), e);
            client.disconnect();
        }
        return false;
    }

    /**
     * Every protocol acknowledgement in this class is the integer 1; any other value becomes a
     * ServerException that quotes the received number.
     */
    private void checkResponse(int resp) throws ServerException {
        if (resp != 1) {
            throw new ServerException("unknown message from server (" + resp + ")");
        }
    }

    final private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Emits two upper-case hex characters per byte, high nibble first; masking with 0xFF removes
     * the sign. For example, byte -1 gives v = 255 and "FF", and byte 10 gives "0A".
     */
    private String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length << 1];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j << 1] = HEX_DIGITS[v >>> 4];
            hexChars[(j << 1) + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String( hexChars );
    }

    /**
     * Polls the session with a short timeout of 100. It returns null when not logged in or when
     * the socket is closed, so callers can tell "no session" apart from a read.
     */
    public Integer readEvent() throws ServerException {
        Integer event = null;
        if (connected && !connection.isDisconnected()) {
            event = connection.readInt(100);
        }
        return event;
    }

    /**
     * Skips the guards of readEvent; it needs a connection created by connect(), or it fails with
     * a NullPointerException.
     */
    public Integer readEventNoCheck() throws ServerException {
        return connection.readInt(100);
    }

    /**
     * Reads a measurement announcement from the session stream in fixed order: session id,
     * sender-id length and bytes, object id, measurement id, a type code (only for event 17),
     * process type and priority. A zero session id, an empty sender id or a zero object id returns
     * null before the rest is read. After the sender and patient details are fetched over an
     * items-data connection, the announcement is acknowledged with command 19 and the session id.
     */
    public Measurement readMeasurement(int evnt) throws ServerException, ConnectException {
        int idInSession = connection.readInt(1000 * 60);
        int cmd;
        if (idInSession == 0) {
            return null;
        }
        int bytesNum = connection.readInt(1000 * 60);
        if (bytesNum > 0) {
            byte[] arr = new byte[bytesNum];
            arr = connection.readBytes(arr);
            if (arr.length == 0) {
                return null;
            }
            arr = decryptBytes(server.getSelectedExpert().getPassword(), arr);
            int objectId = connection.readInt(1000 * 60);
            if (objectId == 0) {
                return null;
            }
            int measurementId = connection.readInt(1000 * 60);
            Measurement mt = new Measurement(measurementId);
            mt.setIdInSession(idInSession);
            mt.setSenderId(new String(arr, Charset.forName("windows-1251")));
            mt.setObjectId(objectId);
            // Event 6 always means the standard type with code 0. For event 17 the code is read
            // from the stream. For any other event value no code is read and no type is set.
            if (evnt == 6) {
                mt.setMeasurementTypeCode(0);
                mt.setMeasurementType(MeasurementType.STANDARD);
            } else if (evnt == 17) {
                mt.setMeasurementTypeCode(connection.readInt(1000 * 60));
                switch (mt.getMeasurementTypeCode()) {
                // Codes 1, 9 and 11 share the Holter type; an unlisted code returns null before
                // process type and priority are read.
                case 1, 9, 11:
                    mt.setMeasurementType(MeasurementType.HOLTER);
                    break;
                case 5:
                    mt.setMeasurementType(MeasurementType.HOLTER_BLOOD_PRESSURE);
                    break;
                case 0:
                    mt.setMeasurementType(MeasurementType.STANDARD);
                    break;
                case 2:
                    mt.setMeasurementType(MeasurementType.BLOOD_PRESSURE);
                    break;
                default:
                    return null;
                }
            }
            int processType = connection.readInt(1000 * 60);
            mt.setProcessType(processType);
            int priority = connection.readInt(1000 * 60);
            mt.setPriority(priority);
            SocketClient itemsConnection = new SocketClient();
            handshake(itemsConnection, server.getIp(), server.getItemsDataPort());
            // The finally block closes the items connection even when reading sender or patient
            // data throws; the exception then propagates and no acknowledgement is sent.
            try {
                //send read sender info
                readSenderInfo(mt, itemsConnection);
                //send read patient info
                readPatientInfo(mt, itemsConnection);
            } finally {
                itemsConnection.disconnect();
            }

            // The connection state is checked before each of the two acknowledgement writes, so a
            // session that dropped during the items-data round trip yields null instead of a
            // partly sent acknowledgement.
            if (connection.isDisconnected()) {
                return null;
            }
            cmd = 19;
            connection.writeInt(cmd);
            if (connection.isDisconnected()) {
                return null;
            }
            connection.writeInt(idInSession);
            return mt;
        } else {
            return null;
        }
    }

    /**
     * Writes 15 and the session id on the session connection. Errors are logged and not rethrown,
     * so the caller gets no sign that the stop failed.
     */
    public void sendStop(int idInSession) {
        try {
            if (connection.isDisconnected()) {
                return;
            }
            connection.writeInt(15);
            if (connection.isDisconnected()) {
                return;
            }
            connection.writeInt(idInSession);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Writes two zeros and reads no reply. True therefore means only that the writes did not raise
     * a ServerException. Other exceptions, such as a missing connection, propagate to the caller;
     * isAlive catches them.
     */
    public boolean ping() {
        if (connection.isDisconnected()) {
            return false;
        }
        try {
            int cmd = 0;
            connection.writeInt(cmd);
            connection.writeInt(0);
        } catch (ServerException e) {
            return false;
        }
        return true;
    }

    /**
     * The connection parameter shadows the session field, so everything here runs on the
     * items-data connection passed in. After command 40 the sender id is sent as encrypted UTF-8
     * plus a trailing 0. After an acknowledgement of 1 the reply fields arrive in this order:
     * name, zone, description, phone, an integer role, and skype. Each text field is
     * length-prefixed, encrypted and windows-1251.
     */
    private void readSenderInfo(Measurement m, SocketClient connection) throws ServerException {
        //send read sender info
        connection.writeInt(40);
        byte[] uid = m.getSenderId().getBytes(StandardCharsets.UTF_8);
        uid = encryptBytes(server.getSelectedExpert().getPassword(), uid);
        connection.writeInt(uid.length);
        connection.writeBytes(uid);
        connection.writeInt(0);
        checkResponse(connection.readInt(1000 * 60));
        byte[] senderName = new byte[connection.readInt(1000 * 60)];
        senderName = decryptBytes(server.getSelectedExpert().getPassword(), connection.readBytes(senderName));
        m.setSenderName(decodeText(senderName));

        byte[] senderZone = new byte[connection.readInt(1000 * 60)];
        senderZone = decryptBytes(server.getSelectedExpert().getPassword(), connection.readBytes(senderZone));
        m.setSenderZone(decodeText(senderZone));

        byte[] senderDescription = new byte[connection.readInt(1000 * 60)];
        senderDescription = decryptBytes(server.getSelectedExpert().getPassword(), connection.readBytes(senderDescription));
        m.setSenderDescription(decodeText(senderDescription));

        byte[] senderPhone = new byte[connection.readInt(1000 * 60)];
        senderPhone = decryptBytes(server.getSelectedExpert().getPassword(), connection.readBytes(senderPhone));
        m.setSenderPhone(decodeText(senderPhone));

        int senderRole = connection.readInt(1000 * 60);
        m.setSenderRole(senderRole);

        byte[] senderSkype = new byte[connection.readInt(1000 * 60)];
        senderSkype = decryptBytes(server.getSelectedExpert().getPassword(), connection.readBytes(senderSkype));
        m.setSenderSkype(decodeText(senderSkype));
    }

    /**
     * Reuses the finish command with result code -5, carrying the message as windows-1251 bytes.
     */
    public void sendSessionMessage(Measurement m, String msg) {
        finishStudy(m.getIdInSession(), -5, msg.getBytes(Charset.forName("windows-1251")));
    }

    /**
     * Empty input returns "" at once; an unsupported charset is logged and also yields "".
     */
    private String decodeText(byte[] arr) {
        if (arr.length == 0) {
            return "";
        }
        String st = "";
        try {
            st = new String(arr, "windows-1251");
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return st;
    }

    /**
     * Sends 33 and the measurement id. The reply is "name,timestamp" with the timestamp as
     * two-digit day, month, year, hour, minute and second. A name without a comma is stored whole
     * and no date is set. A timestamp that fails to parse is logged and the date is left unset.
     */
    private void readPatientInfo(Measurement m, SocketClient connection) throws ServerException {
        connection.writeInt(33);
        connection.writeInt(m.getId());
        byte[] patientName = new byte[connection.readInt(1000 * 60)];
        String decode = decodeText(decryptBytes(server.getSelectedExpert().getPassword(), connection.readBytes(patientName)));
        String[] splits = decode.split(",");
        if (splits.length > 0) {
            m.setPatientName(splits[0]);
            if (splits.length > 1) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyHHmmss");
                try {
                    Date d = dateFormat.parse(splits[1]);
                    m.setRegistrationDate(d);
                } catch (ParseException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        } else {
            m.setPatientName(decode);
        }
    }

    /**
     * Requests the object with command 14 and the path objectId/Measurements/id. The path is
     * encoded with the platform default charset and encrypted. The reply length is read first,
     * then the body in pieces of at most 1 MiB. For example, 2.5 MiB arrives as 1 MiB, 1 MiB and
     * 0.5 MiB. The full buffer is decrypted at once, because the key offset starts at the first
     * byte of the whole payload.
     */
    private byte[] downloadMeasurementData(Measurement m) throws ServerException, ConnectException {
        SocketClient itemsConnection = new SocketClient();
        handshake(itemsConnection, server.getIp(), server.getItemsDataPort());
        itemsConnection.writeInt(14);
        String measurementGUID = (m.getObjectId() + "/Measurements/" + m.getId());
        byte[] measurementGUID_crypt = encryptBytes(server.getSelectedExpert().getPassword(), measurementGUID.getBytes());
        itemsConnection.writeInt(measurementGUID_crypt.length);
        itemsConnection.writeBytes(measurementGUID_crypt);
        int bufsize = itemsConnection.readInt(1000 * 60);
        byte[] mData = new byte[bufsize];
        logger.info("ClientWorker: getMeasurementData(): input data len " + bufsize);
        int k = 0;
        while (k < mData.length) {
            byte[] buf = new byte[Math.min(mData.length - k, 1024 * 1024)];
            itemsConnection.readBytes(buf);
            System.arraycopy(buf, 0, mData, k, buf.length);
            k += buf.length;
        }
        logger.info("ClientWorker: getMeasurementData(): input data received len " + k);
        mData = decryptBytes(server.getSelectedExpert().getPassword(), mData);
        itemsConnection.disconnect();
        return mData;
    }

    /**
     * Returns without any network traffic when findExistingStudy has already set the study
     * directory; otherwise the downloaded bytes are handed to prepareBpwFile, and an unpack
     * failure becomes a DataParseException.
     */
    public Measurement loadMeasurement(Measurement measurement, String holviewPath)
            throws ServerException, ConnectException, DataParseException {
        if (findExistingStudy(measurement, holviewPath)) {
            return measurement;
        }
        byte[] mData = downloadMeasurementData(measurement);
        try {
            ZipWorker.prepareBpwFile(mData, measurement, holviewPath);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new DataParseException("! Can't unpack measurement !");
        }
        return measurement;
    }

    public Measurement loadMeasurementFromZip(Measurement measurement, String holviewPath)
            throws ServerException, ConnectException, DataParseException {
        if (findExistingStudy(measurement, holviewPath)) {
            return measurement;
        }
        byte[] mData = downloadMeasurementData(measurement);
        try {
            // Also writes the raw download as temp.zip in the process working directory; a failure
            // to write it is ignored and does not stop unpacking.
            FileUtils.writeByteArrayToFile(new File("temp.zip"), mData);
        } catch (IOException e) {
        }
        try {
            ZipWorker.unpackHolterMeasurement(mData, measurement, holviewPath);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new DataParseException("! Can't unpack measurement !");
        }
        return measurement;
    }

    /**
     * Looks for an earlier extraction under holviewPath/hol. The viewer path must exist, or a
     * DataParseException is thrown. A missing hol folder is created and the method returns false.
     * Otherwise each subfolder's Pacient.dta is read as a windows-1251 ini file. A match needs
     * DB/MeasurementID equal to the measurement id, where a missing or empty key counts as 0. Its
     * data.xml must also have a first Type element equal to the type code. An IOException on a
     * Pacient.dta stops the scan and returns false.
     */
    private boolean findExistingStudy(Measurement measurement, String holviewPath) throws DataParseException {
        File holviewFolder = new File(holviewPath);
        if (!holviewFolder.exists()) {
            throw new DataParseException("! HView.exe not found by the path: " + holviewPath + " !");
        }
        File holFolder = new File(holviewFolder.getAbsolutePath() + File.separator + "hol");
        if (!holFolder.exists()) {
            if (!holFolder.mkdir()) {
                throw new DataParseException("! Cant create hol directory by the path: " + holFolder.getAbsolutePath() + " !");
            }
        } else if (holFolder.isDirectory() && holFolder.listFiles() != null) {
            for (File file : Objects.requireNonNull(holFolder.listFiles())) {
                if (file.isDirectory()) {
                    File checkFile = new File(file.getAbsolutePath() + File.separator + "Pacient.dta");
                    if (checkFile.exists()) {
                        try {
                            IniFile iniFile = new IniFile(checkFile, Charset.forName("windows-1251"));
                            if (iniFile.hasSection("DB")) {
                                // A non-empty, non-numeric MeasurementID makes Integer.parseInt
                                // throw NumberFormatException, which the surrounding IOException
                                // handler does not catch.
                                int id = Integer.parseInt(!iniFile.hasKey("DB", "MeasurementID") || iniFile.getValue("DB", "MeasurementID").isEmpty() ? "0"
                                        : iniFile.getValue("DB", "MeasurementID"));

                                if (id == measurement.getId()) {
                                    checkFile = new File(file.getAbsolutePath() + File.separator + "data.xml");
                                    if (checkFile.exists()) {
                                        try {
                                            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                                            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                                            Document xmlResult = documentBuilder.parse(new ByteArrayInputStream(FileUtils.readFileToByteArray(checkFile)));
                                            if (xmlResult.getElementsByTagName("Type").getLength() > 0) {
                                                int type = Integer.parseInt(xmlResult.getElementsByTagName("Type").item(0)
                                                        .getTextContent());
                                                if (type == measurement.getMeasurementTypeCode()) {
                                                    //we've found an extracted measurement
                                                    measurement.setStudyDir(file);
                                                    return true;
                                                }
                                            }
                                        } catch (SAXException | IOException | ParserConfigurationException e) {
                                            logger.error(e.getMessage(), e);
                                            throw new DataParseException("! Can't parse root data xml file !");
                                        }
                                        byte[] buffer = new byte[1024];
                                        //read the same file as a zip archive
                                        ZipInputStream zis = new ZipInputStream(FileUtils.openInputStream(checkFile));
                                        ZipEntry zipEntry = zis.getNextEntry();
                                        while (zipEntry != null) {
                                            String[] names = zipEntry.getName().split("/");
                                            if (names.length == 0) {
                                                zipEntry = zis.getNextEntry();
                                                continue;
                                            }
                                            String fileName = names[names.length - 1];
                                            if (fileName.equalsIgnoreCase("data.xml") && names.length == 2) {
                                                ByteArrayOutputStream result = new ByteArrayOutputStream();
                                                int length = zis.read(buffer);
                                                while (length > 0) {
                                                    result.write(buffer, 0, length);
                                                    length = zis.read(buffer);
                                                }
                                            }
                                        }
                                        zis.close();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            logger.error(e.getMessage(), e);
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Command 17 with the measurement id and process type returns an acknowledgement and then a
     * length-prefixed encrypted archive, which ZipWorker unpacks. The consultant label comes from
     * the billing name for billing servers, even when that name is null. Otherwise it is the
     * expert description, or the login when the description is null or empty.
     */
    public Measurement loadEcgData(Measurement measurement)
            throws ServerException, ConnectException, DataParseException {
        logger.info("ClientWorker: getMeasurementEcgData()");
        SocketClient itemsConnection = new SocketClient();
        handshake(itemsConnection, server.getIp(), server.getItemsDataPort());
        //ask for measurement data
        itemsConnection.writeInt(17);
        itemsConnection.writeInt(measurement.getId());
        itemsConnection.writeInt(measurement.getProcessType());
        //read ECG measurement object from server
        checkResponse(itemsConnection.readInt(1000 * 60));
        byte[] mData = new byte[itemsConnection.readInt(1000 * 60)];
        mData = decryptBytes(server.getSelectedExpert().getPassword(), itemsConnection.readBytes(mData));
        itemsConnection.disconnect();
        try {
            ZipWorker.unpackMeasurement(mData, measurement, server.getServerId());
            if (server.getType() == Server.SERVER_BILLING_TYPE) {
                if (measurement.getStudy() != null) {
                    measurement.getStudy().setConsultant(server.getBillingName());
                }
            } else {
                if (measurement.getStudy() != null) {
                    if (server.getSelectedExpert().getDescription() != null
                            && server.getSelectedExpert().getDescription().isEmpty() == false) {
                        measurement.getStudy().setConsultant(server.getSelectedExpert().getDescription());
                    } else {
                        measurement.getStudy().setConsultant(server.getSelectedExpert().getLogin());
                    }
                }
            }
        } catch (IOException | ParseException e) {
            logger.error(e.getMessage(), e);
            throw new DataParseException("! Can't unpack measurement !");
        }
        return measurement;
    }

    /**
     * Writes device.info into the study directory as a windows-1251 ini section with From,
     * DateTime, Sender=false and Expert_Name. It then archives the study with its report and
     * uploads it. An existing device.info is deleted first so the file is recreated. A failed
     * delete or create throws ClentWorkerException, while other I/O errors return 0.
     */
    public int sendSignedStudy(Measurement measurement, boolean editableReport, int module, UICallback callback,
            byte[] files) throws ClentWorkerException {
        //write device info
        String name = getExpertName();
        try {
            File f = new File(measurement.getStudyDir().getAbsolutePath() + "/device.info");
            if (f.exists()) {
                if (!f.delete()) {
                    throw new ClentWorkerException(
                            "Невозможно удалить " + measurement.getStudyDir().getAbsolutePath() + "/device.info file!");
                }
            }
            if (!f.createNewFile()) {
                throw new ClentWorkerException(
                        "Невозможно создать " + measurement.getStudyDir().getAbsolutePath() + "/device.info file!");
            }
            try (FileOutputStream fos = new FileOutputStream(f);
                 OutputStreamWriter writer = new OutputStreamWriter(fos, "windows-1251")) {
                writer.write("[Info]\n");
                String from = measurement.getSenderName();
                writer.write("From=" + from + "\n");
                Calendar localCalendar = java.util.Calendar.getInstance();
                // Calendar months count from 0, hence the +1 before building the DeviceDateTime.
                DeviceDateTime timeDevice = new DeviceDateTime(localCalendar.get(Calendar.YEAR),
                        localCalendar.get(Calendar.MONTH) + 1, localCalendar.get(Calendar.DAY_OF_MONTH),
                        localCalendar.get(Calendar.HOUR_OF_DAY), localCalendar.get(Calendar.MINUTE),
                        localCalendar.get(Calendar.SECOND), localCalendar.get(Calendar.MILLISECOND));
                writer.write("DateTime=" + timeDevice.format() + "\n");
                writer.write("Sender=false\n");
                writer.write("Expert_Name=" + name + "\n");
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
        AtomicBoolean cancelled = new AtomicBoolean(false);
        File arch;
        if (editableReport && callback != null) {
            callback.closeProgressDialog();
            callback.showProgressDialog("Подпись ЭЦП...", -1, () -> cancelled.set(true));
        }
        if (callback != null) {
            callback.closeProgressDialog();
            callback.showProgressDialog("Упаковка...", -1, () -> cancelled.set(true));
        }
        // The cancel flag is checked only after archiving finishes, so a cancel pressed during
        // packing takes effect once the archive exists.
        arch = ZipWorker.archiveStudyWithReport(measurement, module);
        if (cancelled.get()) {
            return 0;
        }
        try {
            // The files parameter goes into the package_files slot of sendStudyData, so a non-null
            // value switches the upload to command 64.
            return sendStudyData(measurement, name, FileUtils.readFileToByteArray(arch), null, callback, files);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        return 0;
    }

    /**
     * For billing servers a non-null billing name replaces the expert login.
     */
    public String getExpertName() {
        String expertName = server.getSelectedExpert().getLogin();
        if (server.getType() == Server.SERVER_BILLING_TYPE && server.getBillingName() != null) {
            expertName = server.getBillingName();
        }
        return expertName;
    }

    /**
     * Shortens the expert name to the surname plus initials before uploading the plain study
     * archive. "Aaa Bbb Ccc" becomes "Aaa B C", and a two-letter second part such as "Aaa BC" also
     * becomes "Aaa B C". Any other two-part name, or a one-part name, becomes the first word
     * followed by two spaces.
     */
    public int sendStudyByInitials(Measurement measurement, boolean editableReport, UICallback callback, byte[] files)
            throws ClentWorkerException {
        String expertName = getExpertName();
        String[] nameSpl = expertName.split(" ");
        if (nameSpl.length > 0) {
            expertName = nameSpl[0] + " ";
            if (nameSpl.length > 2) {
                expertName += nameSpl[1].charAt(0) + " ";
                expertName += nameSpl[2].charAt(0);
            } else if (nameSpl.length == 2) {
                if (nameSpl[1].length() == 2) {
                    expertName += nameSpl[1].charAt(0) + " ";
                    expertName += nameSpl[1].charAt(1);
                } else {
                    expertName += " ";
                }
            } else {
                expertName += " ";
            }
        }
        AtomicBoolean cancelled = new AtomicBoolean(false);
        File arch;
        if (callback != null) {
            callback.closeProgressDialog();
            callback.showProgressDialog("Упаковка...", -1, () -> cancelled.set(true));
        }
        arch = ZipWorker.archiveStudy(measurement);
        if (cancelled.get()) {
            return 0;
        }
        try {
            return sendStudyData(measurement, expertName, FileUtils.readFileToByteArray(arch), null, callback, files);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Uploads over a fresh items-data connection. It sends command 32, or 64 when package_files is
     * non-null, then the measurement id, the archive length and the archive in 1024-byte pieces.
     * The expert name, the files block and the package block follow, and a final acknowledgement
     * of 1 is expected. Any ServerException or IOException is logged and yields 0.
     */
    private int sendStudyData(Measurement measurement, String expertName, byte[] archive, byte[] files,
            UICallback callback, byte[] package_files) {
        try {
            SocketClient itemsConnection = new SocketClient();
            handshake(itemsConnection, server.getIp(), server.getItemsDataPort());
            if (package_files == null) {
                itemsConnection.writeInt(32);
            } else {
                itemsConnection.writeInt(64);
            }
            itemsConnection.writeInt(measurement.getId());
            // encryptBytes changes the array in place, so archive itself now holds the encrypted
            // bytes that are sent below.
            encryptBytes(server.getSelectedExpert().getPassword(), archive);
            itemsConnection.writeInt(archive.length);
            AtomicBoolean cancelled = new AtomicBoolean(false);
            if (callback != null) {
                callback.closeProgressDialog();
                // The progress total is the archive size in KiB, one step per piece. For 2500
                // bytes the total is 2 while three steps are reported.
                callback.showProgressDialog("Отправка...", archive.length / 1024, () -> cancelled.set(true));
            }
            int remaining = archive.length;
            int chunkSize = 1024;
            int totalSend = 0;
            // The cancel flag is checked before every piece, and a cancel closes the socket and
            // returns 0. For 2500 bytes the pieces are 1024, 1024 and 452, and remaining goes
            // 2500, 1476, 452 and then -572, clamped to 0.
            while (remaining > 0) {
                if (cancelled.get()) {
                    itemsConnection.disconnect();
                    return 0;
                }
                byte[] chunk = Arrays.copyOfRange(archive, archive.length - remaining,
                        Math.min(archive.length, archive.length - remaining + chunkSize));
                itemsConnection.writeBytes(chunk);
                totalSend += chunk.length;
                remaining -= chunkSize;
                remaining = Math.max(0, remaining);
                if (callback != null) {
                    callback.addProgressIteration();
                }
            }
            logger.info("ClientWorker: sendToServerCommand32: send payload size " + totalSend);
            if (cancelled.get()) {
                itemsConnection.disconnect();
                return 0;
            }
            byte[] nameBytes = expertName.getBytes("windows-1251");
            nameBytes = encryptBytes(server.getSelectedExpert().getPassword(), nameBytes);
            itemsConnection.writeInt(nameBytes.length);
            itemsConnection.writeBytes(nameBytes);
            // Null or empty files send a zero length; the callers in this class always pass null
            // here.
            if (files != null && files.length > 0) {
                files = encryptBytes(server.getSelectedExpert().getPassword(), files);
                itemsConnection.writeInt(files.length);
                itemsConnection.writeBytes(files);
            } else {
                itemsConnection.writeInt(0);
            }
            // A non-null but empty package array still selected command 64 above, yet nothing is
            // written for it here.
            if (package_files != null && package_files.length > 0) {
                package_files = encryptBytes(server.getSelectedExpert().getPassword(), package_files);
                itemsConnection.writeInt(package_files.length);
                itemsConnection.writeBytes(package_files);
            }
            int res = itemsConnection.readInt(1000 * 60);
            checkResponse(res);
            itemsConnection.disconnect();
            // The progress dialog is closed only on success; cancel and error paths leave it to
            // the caller.
            if (callback != null) {
                callback.closeProgressDialog();
            }
            if (res == 1) {
                return 1;
            }
        } catch (ServerException | IOException e) {
            logger.error(e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Command 66, the measurement id, the encrypted files block and a trailing 0. checkResponse
     * throws for anything but 1, so reaching the res check always returns 1.
     */
    public int sendStudyFiles(Measurement measurement, byte[] files) {
        logger.info("ClientWorker: sendToServerFiles(): " + measurement.getId());
        int measurementId = measurement.getId();
        try {
            SocketClient itemsConnection = new SocketClient();
            handshake(itemsConnection, server.getIp(), server.getItemsDataPort());
            //send cmd 66 to send the measurement files
            itemsConnection.writeInt(66);
            itemsConnection.writeInt(measurementId);
            byte[] filesCrypt = encryptBytes(server.getSelectedExpert().getPassword(), files);
            itemsConnection.writeInt(filesCrypt.length);
            itemsConnection.writeBytes(filesCrypt);
            itemsConnection.writeInt(0);
            int res = itemsConnection.readInt(1000 * 60);
            checkResponse(res);
            itemsConnection.disconnect();
            if (res > 0) {
                return 1;
            }
        } catch (ServerException | IOException e) {
            logger.error(e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Sends 15 without files or 63 with files on an items-data connection, followed by the
     * measurement id, the file name and an expert label of login plus " GUID" plus expert id. Next
     * come the comment and the optional files block, each length-prefixed and encrypted. The
     * comment is always empty here, so its length is always written as 0.
     */
    public int sendStudyFromConsultant(Measurement m, String filename, byte[] files) {
        logger.info("ClientWorker: sendToServerFromConsultant(): " + m.getId());
        int measurementId = m.getId();
        try {
            String comment = "";

            String expertName = server.getSelectedExpert().getLogin();
            expertName += " GUID" + server.getSelectedExpert().getId();
            SocketClient itemsConnection = new SocketClient();
            handshake(itemsConnection, server.getIp(), server.getItemsDataPort());
            if (files == null) {
                itemsConnection.writeInt(15);
            } else {
                itemsConnection.writeInt(63);
            }
            itemsConnection.writeInt(measurementId);
            byte[] nameBytes = filename.getBytes("windows-1251");
            nameBytes = encryptBytes(server.getSelectedExpert().getPassword(), nameBytes);
            itemsConnection.writeInt(nameBytes.length);
            itemsConnection.writeBytes(nameBytes);
            nameBytes = expertName.getBytes("windows-1251");
            nameBytes = encryptBytes(server.getSelectedExpert().getPassword(), nameBytes);
            itemsConnection.writeInt(nameBytes.length);
            itemsConnection.writeBytes(nameBytes);
            byte[] commentBytes = comment.getBytes("windows-1251");
            if (commentBytes.length > 0) {
                commentBytes = encryptBytes(server.getSelectedExpert().getPassword(), commentBytes);
                itemsConnection.writeInt(commentBytes.length);
                itemsConnection.writeBytes(commentBytes);
            } else {
                itemsConnection.writeInt(0);
            }
            if (files != null) {
                files = encryptBytes(server.getSelectedExpert().getPassword(), files);
                itemsConnection.writeInt(files.length);
                itemsConnection.writeBytes(files);
            }
            int res = itemsConnection.readInt(1000 * 60);
            checkResponse(res);
            itemsConnection.disconnect();
            if (res > 0) {
                return 1;
            }
        } catch (ServerException | IOException e) {
            logger.error(e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Writes 7, the session id, the result code and a length-prefixed payload on the session
     * connection; null and empty payloads both send length 0. encryptBytes alters data in place,
     * so writing data sends the encrypted bytes, and the caller's array is left encrypted.
     * Failures are logged only.
     */
    public void finishStudy(int idInSession, int study_result, byte[] data) {
        logger.info("ClientWorker: finished(): session id: " + idInSession + ", resultCode: " + study_result);
        try {
            connection.writeInt(7);
            connection.writeInt(idInSession);
            connection.writeInt(study_result);
            if (data != null) {
                if (data.length > 0) {
                    byte[] encryptedData = encryptBytes(server.getSelectedExpert().getPassword(), data);
                    connection.writeInt(encryptedData.length);
                    connection.writeBytes(data);
                } else {
                    connection.writeInt(0);
                }
            } else {
                connection.writeInt(0);
            }
            logger.info("ClientWorker: finished() success: session id: " + idInSession + ", resultCode: " + study_result);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Sends 50 with the measurement id on an items-data connection. Both 1 and -1 are accepted as
     * replies; anything else throws before the session is told. The session-level finish with
     * result code 0 follows only after that check.
     */
    public void cancelStudy(int idInSession, int measurementId) throws ServerException, ConnectException {
        logger.info("ClientWorker: cancelStudy(): session id: " + idInSession + ", measurement id: " + measurementId);
        SocketClient itemsConnection = new SocketClient();
        handshake(itemsConnection, server.getIp(), server.getItemsDataPort());
        itemsConnection.writeInt(50);
        itemsConnection.writeInt(measurementId);
        int response = itemsConnection.readInt(1000 * 60);
        itemsConnection.disconnect();
        if (response != -1) {
            checkResponse(response);
        }
        finishStudyNoResult(idInSession);
        logger.info("ClientWorker: cancelStudy() success: session id: " + idInSession + ", measurement id: " + measurementId);
    }

    public void finishStudyNoResult(int idInSession) {
        finishStudy(idInSession, 0, null);
    }

    /**
     * Reverses encryptBytes in place by subtracting password bytes (windows-1251) with byte
     * wrap-around. With a key no longer than the data, byte i loses key[i mod keyLength]. With a
     * longer key, the key runs over the data repeatedly, so data {104,102} with key {1,2,3} loses
     * 1+3 and 2, giving {100,100}. At equal lengths both branches pair byte i with key i, matching
     * encryptBytes. An empty key leaves the data unchanged.
     */
    private byte[] decryptBytes(String skey, byte[] bt) {
        if (bt.length == 0) {
            return bt;
        }
        try {
            byte[] arr = skey.getBytes("windows-1251");
            if (arr.length > 0) {
                int i = 0;
                int j = 0;
                if (arr.length <= bt.length) {
                    while (i < bt.length) {
                        if (j >= arr.length) {
                            j = 0;
                        }
                        bt[i] -= arr[j];
                        i++;
                        j++;
                    }
                } else {
                    while (i < arr.length) {
                        if (j >= bt.length) {
                            j = 0;
                        }
                        bt[j] -= arr[i];
                        i++;
                        j++;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return bt;
    }

    /**
     * Adds password bytes (windows-1251) in place and returns the same array. Key {10,20} on data
     * {1,2,3} gives {11,22,13}. Key {1,2,3} on data {100,100} wraps over the data and gives
     * {104,102}. Byte overflow wraps, for example 120+10 becomes -126, and subtracting 10 in
     * decryptBytes restores 120.
     */
    private byte[] encryptBytes(String skey, byte[] bt) {
        try {
            byte[] arr = skey.getBytes("windows-1251");
            if (arr.length > 0) {
                int i = 0;
                int j = 0;
                if (arr.length < bt.length) {
                    while (i < bt.length) {
                        if (j >= arr.length) {
                            j = 0;
                        }
                        bt[i] += arr[j];
                        i++;
                        j++;
                    }
                } else {
                    while (i < arr.length) {
                        if (j >= bt.length) {
                            j = 0;
                        }
                        bt[j] += arr[i];
                        i++;
                        j++;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return bt;
    }

    /**
     * Encodes the login with the same additive scheme over a fresh windows-1251 byte array, so the
     * caller's string is untouched. Returns null when either the login or the password is empty,
     * which makes the login steps omit the credential completely. With a password longer than the
     * login, the password keeps wrapping over the login bytes, as in encryptBytes.
     */
    private byte[] encryptText(String login, String skey) {
        if (skey.isEmpty() || login.isEmpty()) {
            return null;
        }
        byte[] bt = null;
        try {
            bt = login.getBytes("windows-1251");
            byte[] arr = skey.getBytes("windows-1251");
            int i = 0;
            int j = 0;
            if (bt.length >= arr.length) {
                while (i < bt.length) {
                    if (j >= arr.length) {
                        j = 0;
                    }
                    bt[i] += arr[j];
                    i++;
                    j++;
                }
            } else {
                while (i < arr.length) {
                    if (j >= bt.length) {
                        j = 0;
                    }
                    bt[j] += arr[i];
                    i++;
                    j++;
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return bt;
    }

}
