/*
 * Builds and holds a CGM connection profile. defaultProfile scans the server folders, reads the
 * server ini and the chosen expert's DATA.xml, and caches the result in a static field that
 * getCurrent returns. A server redirect changes the address through updateServerAddress, which
 * first lets the Server object store it. Account edits are marked by the modified flag and written
 * back to DATA.xml by save.
 */
package com.welvono.network.cgm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import com.welvono.consultant.ini.IniFile;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.network.cgm.auth.CgmAccount;
import com.welvono.network.cgm.auth.CgmCredentials;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A connection profile of a CGM server: host, ports and account. The port of the constructor is the
 * port of the profile's own service (the expert port of an expert, the device port of a device);
 * the items port is 5002 unless set. A profile read from the program's Servers/ folder saves
 * address changes into that server's ini and account changes into the expert's DATA.xml.
 */
@Getter
@Setter
public class CgmClient {
    private static final Logger logger = LoggerFactory.getLogger(CgmClient.class);
    /**
     * Set only when defaultProfile succeeds; while it stays null, every getCurrent call scans the
     * Servers folder again.
     */
    private static CgmClient current;

    private String host;
    private int devicePort;
    private int itemsPort = 5002;
    private int sslDevicePort;
    private int sslItemsPort;
    private String serverId;
    private CgmAccount account;
    private ProfileType profileType = ProfileType.EXPERT;
    /**
     * Nothing in this class sets it to true; save writes only after a caller has set it, and
     * clears it once DATA.xml is written.
     */
    private boolean modified;
    /**
     * Together with expert, null for a profile built with the constructor alone, so save and
     * updateServerAddress then change memory only.
     */
    private Server server;
    private Expert expert;

    public CgmClient(String host, CgmCredentials credentials, int port, String serverId) {
        this.host = host;
        this.account = new CgmAccount(credentials);
        this.devicePort = port;
        this.serverId = serverId;
    }

    /** The profile in use: the last one read by defaultProfile(), read now if there is none yet. */
    public static CgmClient getCurrent() {
        return current != null ? current : defaultProfile();
    }

    /**
     * The first server of ./Servers (by folder name, as MainApp reads it: Profile/ subfolder, ini,
     * Experts/) with its default expert, or its first expert; null when there is none.
     */
    public static CgmClient defaultProfile() {
        // Resolved against the working directory; listFiles returns null when the folder is
        // missing or unreadable, and then there is no profile.
        File[] serverDirs = new File("Servers").listFiles(File::isDirectory);
        if (serverDirs == null) {
            return null;
        }
        // Sorting by path name makes the choice of the first usable server repeatable.
        Arrays.sort(serverDirs);
        for (File serverDir : serverDirs) {
            // The Profile subfolder is used when it exists; otherwise the server folder itself
            // holds the ini and Experts/.
            File base = new File(serverDir, "Profile").isDirectory() ? new File(serverDir, "Profile") : serverDir;
            File ini = new File(base, "CGMServerExpert.ini");
            if (!ini.exists()) {
                ini = new File(base, "Server.ini");
            }
            File[] expertDirs = new File(base, "Experts").listFiles(File::isDirectory);
            // A server without an ini or without any expert folder is skipped and the scan goes
            // on.
            if (!ini.exists() || expertDirs == null || expertDirs.length == 0) {
                continue;
            }
            try {
                Server server = new Server();
                server.setName(serverDir.getName());
                String defaultExpert = server.setServerIniFileAndGetDefaultExpert(new IniFile(ini, StandardCharsets.UTF_8));
                Arrays.sort(expertDirs);
                File expertDir = expertDirs[0];
                // The ini's default expert replaces the first folder only on an exact,
                // case-sensitive name match; if it matches no folder or is null, the
                // alphabetically first expert stays.
                for (File dir : expertDirs) {
                    if (dir.getName().equals(defaultExpert)) {
                        expertDir = dir;
                    }
                }
                Expert expert = new Expert();
                expert.setId(expertDir.getName());
                expert.setDataXmlFile(new File(expertDir, "DATA.xml"));
                // A missing or malformed DATA.xml throws here, and the catch moves on to the next
                // server.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(expert.getDataXmlFile());
                expert.setLogin(text(doc, "Name"));
                expert.setPassword(text(doc, "Password"));
                expert.setZone(text(doc, "Zone"));

                CgmCredentials credentials = new CgmCredentials();
                credentials.setId(expert.getId());
                credentials.setLogin(expert.getLogin());
                credentials.setPassword(expert.getPassword());
                // The ini's port becomes devicePort; a port that is not a number also lands in the
                // catch.
                CgmClient client = new CgmClient(server.getIp(), credentials, Integer.parseInt(server.getPort()), server.getServerId());
                client.getAccount().setZone(expert.getZone());
                client.server = server;
                client.expert = expert;
                current = client;
                return client;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Takes the first element with that tag anywhere under the root; a missing tag yields null,
     * not an empty string.
     */
    private static String text(Document doc, String tag) {
        Node node = doc.getDocumentElement().getElementsByTagName(tag).item(0);
        return node != null ? node.getTextContent() : null;
    }

    /** Takes the address a server sent (redirect); a null port keeps the port. */
    public boolean updateServerAddress(String host, Integer port) {
        // For a profile read from disk, the Server object must accept the change first; if it
        // refuses, host and port keep their values and false is returned.
        if (server != null && !server.updateConnectionData(host, port)) {
            return false;
        }
        this.host = host;
        // Only devicePort follows a redirect; itemsPort and the SSL ports keep their values.
        if (port != null) {
            this.devicePort = port;
        }
        return true;
    }

    /** Writes a modified account back to the expert's DATA.xml (an in-memory profile has nothing to write). */
    public boolean save() {
        // An unmodified profile, or one without an expert, counts as saved.
        if (!modified || expert == null) {
            return true;
        }
        // Maps the wire names back: the account's password field holds the login and its key holds
        // the expert's password, the reverse of the CgmAccount constructor.
        expert.setLogin(account.getPassword());
        expert.setPassword(account.getKey());
        expert.setZone(account.getZone());
        // On failure modified stays true, so a later save tries again.
        if (!expert.updateDataXml()) {
            return false;
        }
        modified = false;
        return true;
    }
}
