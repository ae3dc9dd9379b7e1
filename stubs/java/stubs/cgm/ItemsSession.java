package stubs.cgm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Part of the CGM server stand-in (see CgmServer): one connection to the items port (also the
 * expert-data sync port). The handshake (version 1, id, login or "ANYNAME" encrypted with the
 * account's password, command 3), then commands until the client closes: 55 expert data,
 * 40 sender, 33 patient, 14/17 study zip, 32/64 conclusion archive, 66 files, 15/63 decision,
 * 50 cancel, 51 update file, 19 billing check; the commands only ServerApi sends are DeviceSession.items.
 */
final class ItemsSession implements Runnable {
    private final CgmServer server;
    private final CgmStore store;
    private final Socket socket;
    private String key;

    ItemsSession(CgmServer server, Socket socket) {
        this.server = server;
        this.store = server.store;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (Wire wire = new Wire(socket)) {
            wire.writeInt(1);
            String id = new String(wire.readBlob());
            byte[] token = wire.readBlob();
            Properties account = store.account(id);
            if (account == null) {
                wire.writeInt(-3);
                return;
            }
            key = account.getProperty("password", "");
            String login = new String(Wire.crypt(token, key, -1), Wire.CP1251);
            if (!login.equals(account.getProperty("login", "")) && !login.equals("ANYNAME")) {
                wire.writeInt(-4);
                return;
            }
            wire.writeInt(1);
            if (wire.readInt() != 3 || DeviceSession.redirected(server, account, wire, -23)) {
                return;
            }
            wire.writeInt(1);
            while (!server.isStopped()) {
                Integer command = wire.poll();
                if (command != null && !command(wire, command, account)) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    private boolean command(Wire wire, int command, Properties account) throws IOException {
        switch (command) {
            case 55 -> {
                wire.writeEnc(key, account.getProperty("login"));
                wire.writeEnc(key, account.getProperty("zone"));
                wire.writeEnc(key, account.getProperty("description"));
                wire.writeEnc(key, account.getProperty("phone"));
            }
            case 40 -> {
                Properties sender = store.sender(new String(wire.readEnc(key), StandardCharsets.UTF_8));
                wire.readInt();
                if (sender == null) {
                    wire.writeInt(-5);
                    return true;
                }
                wire.writeInt(1);
                wire.writeEnc(key, sender.getProperty("name"));
                wire.writeEnc(key, sender.getProperty("zone"));
                wire.writeEnc(key, sender.getProperty("description"));
                wire.writeEnc(key, sender.getProperty("phone"));
                wire.writeInt(Integer.parseInt(sender.getProperty("role", "0").trim()));
                wire.writeEnc(key, sender.getProperty("skype"));
            }
            case 33 -> {
                CgmStore.Study study = store.study(wire.readInt());
                Properties patient = study == null ? null : store.patient(study.intProp("objectId"));
                if (patient == null) {
                    wire.writeInt(-5);
                    return true;
                }
                wire.writeEnc(key, patient.getProperty("name") + "," + study.props.getProperty("registered", ""));
            }
            case 14 -> {
                String path = new String(wire.readEnc(key));
                byte[] zip = zip(store.study(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1).trim())));
                if (zip == null) {
                    wire.writeInt(-5);
                    return true;
                }
                wire.writeInt(zip.length);
                wire.write(Wire.crypt(zip, key, 1));
            }
            case 17 -> {
                byte[] zip = zip(store.study(wire.readInt()));
                wire.readInt();
                if (zip == null) {
                    wire.writeInt(-5);
                    return true;
                }
                wire.writeInt(1);
                wire.writeBlob(Wire.crypt(zip, key, 1));
            }
            case 32, 64 -> {
                CgmStore.Study study = store.study(wire.readInt());
                byte[] archive = Wire.crypt(wire.read(wire.readInt()), key, -1);
                byte[] name = wire.readEnc(key);
                byte[] files = wire.readEnc(key);
                byte[] packageFiles = command == 64 && wire.more(500) ? wire.readEnc(key) : new byte[0];
                if (study == null) {
                    wire.writeInt(-5);
                    return true;
                }
                store.receive(study, "conclusion.zip", archive);
                store.receive(study, "conclusion-expert.txt", new String(name, Wire.CP1251).getBytes(StandardCharsets.UTF_8));
                store.receive(study, "conclusion-files.bin", files);
                store.receive(study, "conclusion-package.bin", packageFiles);
                wire.writeInt(1);
            }
            case 66 -> {
                CgmStore.Study study = store.study(wire.readInt());
                byte[] files = wire.readEnc(key);
                wire.readBlob();
                if (study == null) {
                    wire.writeInt(-5);
                    return true;
                }
                store.receive(study, "files.bin", files);
                wire.writeInt(1);
            }
            case 15, 63 -> {
                CgmStore.Study study = store.study(wire.readInt());
                byte[] decision = wire.readEnc(key);
                byte[] expert = wire.readEnc(key);
                byte[] comment = wire.readEnc(key);
                byte[] extra = command == 63 ? wire.readEnc(key) : new byte[0];
                if (study == null) {
                    wire.writeInt(-5);
                    return true;
                }
                store.receive(study, "decision.txt", new String(decision, Wire.CP1251).getBytes(StandardCharsets.UTF_8));
                store.receive(study, "decision-expert.txt", new String(expert, Wire.CP1251).getBytes(StandardCharsets.UTF_8));
                store.receive(study, "decision-comment.txt", new String(comment, Wire.CP1251).getBytes(StandardCharsets.UTF_8));
                store.receive(study, "decision-extra.bin", extra);
                wire.writeInt(1);
            }
            case 50 -> {
                CgmStore.Study study = store.study(wire.readInt());
                if (study == null) {
                    wire.writeInt(-5);
                    return true;
                }
                store.receive(study, "cancel", new byte[0]);
                study.state = 5;
                wire.writeInt(1);
            }
            case 51 -> {
                byte[] file = store.updateFile(new String(wire.readEnc(key), Wire.CP1251));
                wire.writeInt(file == null ? 0 : file.length);
                if (file != null) {
                    wire.write(file);
                }
            }
            case 19 -> billing(wire, new String(wire.readEnc(key), Wire.CP1251));
            default -> {
                if (DeviceSession.items(server, wire, command, key)) {
                    return true;
                }
                wire.writeInt(-2);
                return false;
            }
        }
        return true;
    }

    private byte[] zip(CgmStore.Study study) throws IOException {
        return study == null ? null : store.zip(study);
    }

    /**
     * The billing check: the billing account named in Number, its password's MD5, and the expert it
     * belongs to. The answer, encrypted with the billing password, says "active" only for an account
     * that CgmServer.activateBilling switched on.
     */
    private void billing(Wire wire, String xml) throws IOException {
        Properties account;
        Properties expert;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(Wire.CP1251)));
            String login = doc.getElementsByTagName("Number").item(0).getTextContent();
            account = store.billing(login);
            if (account == null) {
                wire.writeInt(-3);
                return;
            }
            if (!md5(account.getProperty("password", "")).equalsIgnoreCase(doc.getElementsByTagName("Password").item(0).getTextContent())) {
                wire.writeInt(-4);
                return;
            }
            expert = store.expert(account.getProperty("expert"));
            String answer = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><ROOT>"
                    + "<site_users_id>" + account.getProperty("siteUserId", "0") + "</site_users_id>"
                    + "<active>" + (store.activeBilling.contains(login) ? 1 : 0) + "</active>"
                    + "<Fam>" + account.getProperty("fam", "") + "</Fam>"
                    + "<Name>" + account.getProperty("name", "") + "</Name>"
                    + "<PName>" + account.getProperty("pname", "") + "</PName>"
                    + "<SULogin>" + (expert == null ? "" : expert.getProperty("login", "")) + "</SULogin>"
                    + "<SUPassword>" + (expert == null ? "" : md5(expert.getProperty("password", ""))) + "</SUPassword>"
                    + "</ROOT>";
            wire.writeBlob(Wire.crypt(answer.getBytes(Wire.CP1251), account.getProperty("password", ""), 1));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            wire.writeInt(-1);
        }
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(Wire.CP1251)));
    }
}
