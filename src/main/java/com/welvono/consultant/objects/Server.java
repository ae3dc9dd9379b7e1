/*
 * Holds one server's connection settings, loaded from an IniFile in one of two layouts: a START
 * section or a PROFILE section. setServerIniFileAndGetDefaultExpert binds the file and fills the
 * fields. After that, setActive, setSelectedExpert and updateConnectionData write their changes
 * into whichever section the file has. Only updateConnectionData calls save. The class also holds
 * the server's message, status and error codes and its list of experts.
 */
package com.welvono.consultant.objects;

import com.welvono.consultant.ini.IniFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.LoggerFactory;

@Getter
@Setter
public class Server {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(Server.class);

    /**
     * Several codes share a value (-5, 1, 15, 19), so a single switch can't list both names of a
     * pair, and a value alone can't tell which name was meant.
     */
    public static final int ERROR = -1;
    public static final int UNKNOWN_ERROR = -2;
    public static final int CLIENT_IS_NOT_FOUND_ERROR = -3;
    public static final int CLIENT_IS_NOT_AUTHORIZED_ERROR = -4;
    public static final int ITEM_IS_NOT_FOUND_ERROR = -5;
    public static final int NO_DATABASE_ERROR = -6;
    public static final int DAY_LOG_NOT_FOUND_ERROR = -7;
    public static final int CLIENT_IS_NOT_ACTIVATED = -9;
    public static final int CLIENT_DOMAIN_IS_NOT_ACTIVATED = -10;
    public static final int SERVER_CONNECTION_DATA_CHANGED = -11;

    public static final int SERVER_USUAL_TYPE = 2;
    public static final int SERVER_BILLING_TYPE = 1;

    public static final int OK = 1;
    public static final int LOGIN_CLIENT = 3;
    public static final int MES_LOGOUT = 5;
    public static final int MEASUREMENT_WITH_PRIORITY = 6;
    public static final int MES_MEASUREMENT_PROCESS_IS_FINISHED = 7;
    public static final int MES_MEASUREMENT_PROCESS_CANCEL = 50;
    public static final int MES_GET_OBJECT_MEASUREMENT_1 = 14; // запрос файлов об исследовании
    public static final int MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS = 15;
    public static final int MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS_EXTRA = 63;
    public static final int MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS_1 = 32; //доп параметры
    public static final int MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS_1_EXTRA = 64;
    public static final int MES_SET_OBJECT_MEASUREMENT_FILES = 66;
    public static final int MES_PROCESS_REQUEST = 52;
    public static final int MEASUREMENT_IS_PROCESSING = 15;
    public static final int MEASUREMENT_SPECIFICALLY = 17;
    public static final int MEASUREMENT_IS_CANCELED = 18;
    public static final int MEASUREMENT_IS_ARRIVED = 19;
    public static final int GET_MEASUREMENT_INFO = 33;
    public static final int GET_SENDER_INFO = 40;
    public static final int GET_EXPERT_DESCRIPTION = 19;
    public static final int REDIRECT = -5;



    /**
     * The loader sets the name only from PROFILE's ServerName, so a START-based file leaves it
     * null.
     */
    private String name;
    private String ip;
    /**
     * Ports are kept as the strings read from the file.
     */
    private String port;
    private String smartServerPort;
    private String serverId;
    private int type;
    /**
     * Read from ServerActive or Enable; setActive writes it back to that same key.
     */
    private int active;
    private int proxy;
    private String itemsDataPort;
    private String billingName;
    /**
     * While this is null, the setters change only fields and updateConnectionData returns false.
     */
    private IniFile serverIniFile;
    private String billingLogin;
    private String billingPass;
    /**
     * Starts empty, so a new Server's list is not null.
     */
    private List<Expert> experts = new ArrayList<>();
    private Expert selectedExpert;


    @Override
    public String toString(){
        // Example: name "Main" with no selected expert or no login gives "Main: ".
        return this.name + ": " + (selectedExpert != null && selectedExpert.getLogin() != null ? selectedExpert.getLogin() : "");
    }

    /**
     * Writes START.ServerActive when that section exists, else PROFILE.Enable; with neither
     * section only the field changes.
     */
    public void setActive(int active) {
        this.active = active;
        if(serverIniFile != null) {
            if (serverIniFile.hasSection("START")) {
                serverIniFile.setValue("START", "ServerActive", String.valueOf(active));
            } else if (serverIniFile.hasSection("PROFILE")) {
                serverIniFile.setValue("PROFILE", "Enable", String.valueOf(active));
            }
        }
    }

    /**
     * A null expert stores an empty DefaultExpert id rather than removing the key.
     */
    public void setSelectedExpert(Expert selectedExpert) {
        this.selectedExpert = selectedExpert;
        if(serverIniFile != null) {
            if (serverIniFile.hasSection("START")) {
                serverIniFile.setValue("START", "DefaultExpert", selectedExpert != null ? selectedExpert.getId() : "");
            } else if (serverIniFile.hasSection("PROFILE")) {
                serverIniFile.setValue("PROFILE", "DefaultExpert", selectedExpert != null ? selectedExpert.getId() : "");
            }
        }
    }

    /**
     * Returns true only when a file is bound, the address is valid, a known section exists and
     * save succeeds. A null port keeps the stored port.
     */
    public boolean updateConnectionData(String ip, Integer port){
        if(serverIniFile != null) {
            String PATTERN_IP_ADDRESS =
                    "^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}"
                            + "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
            Pattern pattern = Pattern.compile(PATTERN_IP_ADDRESS);
            if (ip != null && !ip.isEmpty() && pattern.matcher(ip).matches()) {
                // PROFILE is checked before START here, the reverse of the loader's order.
                if (serverIniFile.hasSection("PROFILE")) {
                    if(!serverIniFile.hasKey("PROFILE", "ServerId")){
                        serverIniFile.setValue("PROFILE", "ServerId", "serverId" + this.ip.replaceAll("\\.", ""));
                    }
                    serverIniFile.setValue("PROFILE", "Address", ip);
                    if(port != null) {
                        serverIniFile.setValue("PROFILE", "ExpertPort", String.valueOf(port));
                    }
                } else if (serverIniFile.hasSection("START")) {
                    if(!serverIniFile.hasKey("START", "ServerId")){
                        serverIniFile.setValue("START", "ServerId", "serverId" + this.ip.replaceAll("\\.", ""));
                    }
                    serverIniFile.setValue("START", "ServerIP", ip);
                    if(port != null) {
                        serverIniFile.setValue("START", "ServerPort", String.valueOf(port));
                    }
                } else {
                    // A file with neither section is left unchanged.
                    return false;
                }
                try {
                    // The fields are updated before save, so if save throws they hold the new
                    // values even though false is returned.
                    this.ip = ip;
                    if (port != null) {
                        this.port = String.valueOf(port);
                    }
                    serverIniFile.save();
                } catch (IOException ex) {
                    logger.error(ex.getMessage(), ex);
                    return false;
                }
                return true;
            } else {
                // Invalid or empty addresses are only logged, and the method falls through to
                // return false.
                logger.error("Profile: updateServerAddress(): invalid address " + ip);
            }
        }
        return false;
    }

    /**
     * Must be given a non-null file, since its sections are read directly. Returns the
     * DefaultExpert id, or "" when the key or both sections are missing.
     */
    public String setServerIniFileAndGetDefaultExpert(IniFile serverIniFile){
        this.serverIniFile = serverIniFile;
        String defaultExpert = "";
        if (serverIniFile.hasSection("START")) {
            if (serverIniFile.hasKey("START", "ServerId")) {
                serverId = serverIniFile.getValue("START", "ServerId");
            } else {
                serverId = "serverId" + serverIniFile.getValue("START", "ServerIP").replaceAll("\\.", "");
            }
            ip = serverIniFile.getValue("START", "ServerIP");
            port = serverIniFile.getValue("START", "ServerPort");
            if(serverIniFile.hasKey("START", "SmartServerPort")){
                smartServerPort = serverIniFile.getValue("START", "SmartServerPort");
            }
            // Empty values are skipped and the field keeps its value. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which isn't caught here.
            if (serverIniFile.hasKey("START", "Proxy") && !serverIniFile.getValue("START", "Proxy").isEmpty()) {
                proxy = Integer.parseInt(serverIniFile.getValue("START", "Proxy"));
            }
            if (serverIniFile.hasKey("START", "ServerType") && !serverIniFile.getValue("START", "ServerType").isEmpty()) {
                type = Integer.parseInt(serverIniFile.getValue("START", "ServerType"));
            }
            if (serverIniFile.hasKey("START", "ServerActive") && !serverIniFile.getValue("START", "ServerActive").isEmpty()) {
                active = Integer.parseInt(serverIniFile.getValue("START", "ServerActive"));
            }
            if(serverIniFile.hasKey("START", "DefaultExpert")){
                defaultExpert = serverIniFile.getValue("START", "DefaultExpert");
            }
            // Если в первую секцию не попали - пытаемся во вторую
        } else if (serverIniFile.hasSection("PROFILE")) {
            if(serverIniFile.hasKey("PROFILE", "ServerId")){
                serverId = serverIniFile.getValue("PROFILE", "ServerId");
            } else {
                serverId = "serverId" + serverIniFile.getValue("PROFILE", "Address").replaceAll("\\.", "");
            }
            // A missing Address or ExpertPort is only logged and the field stays unchanged.
            if(serverIniFile.hasKey("PROFILE", "Address")){
                ip = serverIniFile.getValue("PROFILE", "Address");
            } else {
                logger.info("Server: setServerIniFileAndGetDefaultExpert() missing PROFILE Address");
            }
            // The PROFILE layout names the port ExpertPort, where START uses ServerPort.
            if(serverIniFile.hasKey("PROFILE", "ExpertPort")) {
                port = serverIniFile.getValue("PROFILE", "ExpertPort");
            } else {
                logger.info("Server: setServerIniFileAndGetDefaultExpert() missing PROFILE ExpertPort");
            }
            if(serverIniFile.hasKey("PROFILE", "SmartServerPort")){
                smartServerPort = serverIniFile.getValue("PROFILE", "SmartServerPort");
            }
            if (serverIniFile.hasKey("PROFILE", "Proxy") && !serverIniFile.getValue("PROFILE", "Proxy").isEmpty()) {
                proxy = Integer.parseInt(serverIniFile.getValue("PROFILE", "Proxy"));
            }
            if (serverIniFile.hasKey("PROFILE", "ServerType") && !serverIniFile.getValue("PROFILE", "ServerType").isEmpty()) {
                type = Integer.parseInt(serverIniFile.getValue("PROFILE", "ServerType"));
            }
            if (serverIniFile.hasKey("PROFILE", "Enable") && !serverIniFile.getValue("PROFILE", "Enable").isEmpty()) {
                active = Integer.parseInt(serverIniFile.getValue("PROFILE", "Enable"));
            }
            if (serverIniFile.hasKey("PROFILE", "ServerName") && !serverIniFile.getValue("PROFILE", "ServerName").isEmpty()) {
                name = serverIniFile.getValue("PROFILE", "ServerName");
            }
            if(serverIniFile.hasKey("PROFILE", "DefaultExpert")){
                defaultExpert = serverIniFile.getValue("PROFILE", "DefaultExpert");
            }
        } else {
            // With neither section no field but the file changes, and "" is returned.
            logger.info("Server: setServerIniFileAndGetDefaultExpert() missing START of PROFILE sections");
        }

        return defaultExpert;
    }
}
