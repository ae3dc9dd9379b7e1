/*
 * Lombok @Data holder of six string settings for a server, each starting as an empty string rather
 * than null.
 */
package com.welvono.consultant.objects;

import lombok.Data;

// Справочник КЭП для серверов
@Data
public class ServerEcpSettings {

    private String serverId = "";
    private String lpu = "";
    private String xmlType = "";
    private String xmlId = "";
    private String referralType = "";
    private String serviceId = "";

}
