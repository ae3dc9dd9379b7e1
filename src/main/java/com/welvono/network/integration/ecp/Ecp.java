/*
 * Looks up ECP doctors by SNILS with one blocking HTTP request per call, decoding the JSON body
 * with a codehaus Jackson ObjectMapper kept by the instance.
 */
package com.welvono.network.integration.ecp;

import com.welvono.network.cgm.CgmClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The ECP (regional MIS) service, reached over HTTP at the host and port of the server profile it
 * is given. A doctor lookup is {@code GET /ecp/doctors?snils=...}, answered with a JSON array of
 * doctors (names, SNILS, person id, staff entries).
 */
public class Ecp {

    private static final int TIMEOUT_MS = 10000;
    private final ObjectMapper mapper = new ObjectMapper();

    public List<EcpDoctor> findDoctorsBySnils(CgmClient profile, String snils) throws IOException {
        // The SNILS is URL-encoded as UTF-8 so that characters such as spaces fit in the query
        // string; the port is the profile's devicePort.
        URL url = new URL("http://" + profile.getHost() + ":" + profile.getDevicePort() + "/ecp/doctors?snils="
                + URLEncoder.encode(snils, StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Ten seconds each, applied separately to connecting and to waiting for data; a timeout
        // surfaces as an IOException.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status other than 200 throws an IOException carrying the status code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("ЕЦП: ответ " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                // The list is fixed-size and backed by the parsed array; an empty JSON array gives
                // an empty list.
                return Arrays.asList(mapper.readValue(in, EcpDoctor[].class));
            }
        } finally {
            // Runs on both the success and the error path, releasing the connection.
            connection.disconnect();
        }
    }
}
