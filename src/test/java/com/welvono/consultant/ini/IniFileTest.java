/*
 * Checks that IniFile reads and rewrites INI-style text without disturbing what it does not touch.
 * The first test drives it through Server: reading Server.ini gives the default expert and IP,
 * then updateConnectionData saves new connection keys in place. It also checks that an edit lives
 * only in memory until reload rereads the file. The second test works on a windows-1251 file
 * directly, checking lookup, insertion of a new key and saving in the same charset.
 */
package com.welvono.consultant.ini;

import com.welvono.consultant.objects.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class IniFileTest {

    @TempDir
    File dir;

    @Test
    void serverRedirectRewritesOnlyItsKeys() throws Exception {
        File ini = new File(dir, "Server.ini");
        // The fixture has a byte-order mark, a leading comment line, CRLF endings, spaces around
        // one '=', a blank line between sections and a backslash path, so the later byte-for-byte
        // comparison shows which of these survive a save.
        Files.write(ini.toPath(), ("\uFEFF; сервер\r\n[START]\r\nServerIP = 192.168.0.10\r\nServerPort=5001\r\n"
                + "ServerActive=1\r\nDefaultExpert=EXP-0001\r\n\r\n[OTHER]\r\nKey=C:\\data\\x\r\n").getBytes(UTF_8));
        Server server = new Server();
        assertEquals("EXP-0001", server.setServerIniFileAndGetDefaultExpert(new IniFile(ini, UTF_8)));
        assertEquals("192.168.0.10", server.getIp());

        assertTrue(server.updateConnectionData("10.0.0.7", 5005));
        // Only the two rewritten keys lose their spacing, and ServerId is added at the end of
        // START, before the blank line. The expected ServerId matches the previous IP with its
        // dots removed. The BOM, comment, CRLFs and the OTHER section stay unchanged.
        assertEquals("\uFEFF; сервер\r\n[START]\r\nServerIP=10.0.0.7\r\nServerPort=5005\r\nServerActive=1\r\n"
                + "DefaultExpert=EXP-0001\r\nServerId=serverId192168010\r\n\r\n[OTHER]\r\nKey=C:\\data\\x\r\n",
                new String(Files.readAllBytes(ini.toPath()), UTF_8));

        server.setActive(0);
        assertEquals("0", server.getServerIniFile().getValue("START", "ServerActive"));
        server.getServerIniFile().reload();
        // setActive changed only the in-memory value, so reload brings back the value saved on
        // disk.
        assertEquals("1", server.getServerIniFile().getValue("START", "ServerActive"), "unsaved edits are dropped");
        assertNull(server.getServerIniFile().getValue("START", "Proxy"));
    }

    @Test
    void pacientDtaKeepsItsCharset() throws Exception {
        Charset cp1251 = Charset.forName("windows-1251");
        File dta = new File(dir, "Pacient.dta");
        Files.write(dta.toPath(), "[Common]\nФИО=Иванов И.И.\nbpreg=0\n[DB]\nDB_Path=\n".getBytes(cp1251));
        IniFile ini = new IniFile(dta, cp1251);
        // Lookup ignores the case of section and key, and an empty value comes back as an empty
        // string, not null.
        assertEquals("", ini.getValue("db", "db_path"));
        ini.setValue("Common", "ECGAtRestFlag", "1");
        ini.save();
        // The new key goes at the end of its own section, ahead of the next header, and the file
        // keeps LF endings and windows-1251.
        assertEquals("[Common]\nФИО=Иванов И.И.\nbpreg=0\nECGAtRestFlag=1\n[DB]\nDB_Path=\n",
                new String(Files.readAllBytes(dta.toPath()), cp1251));
        // The String constructor parses text that is already decoded, so the charset passed here
        // has no effect on the result.
        assertEquals("Иванов И.И.", new IniFile(new String(Files.readAllBytes(dta.toPath()), cp1251), UTF_8)
                .getValue("Common", "ФИО"));
    }
}
