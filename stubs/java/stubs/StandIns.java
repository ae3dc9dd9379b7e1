package stubs;

import java.io.File;

import org.apache.commons.io.FileUtils;

import stubs.cgm.CgmServer;
import stubs.ecp.EcpStandIn;
import stubs.smart.SmartServer;
import stubs.update.UpdateServerStandIn;

/**
 * Starts every server stand-in of stubs/ on 127.0.0.1 from a copy of stubs/data (they write into their data):
 * the CGM server (expert 5001, items 5002, device 5003), the smart server 8080, the global update server 5100
 * and the ECP 5000. Argument: the folder of the copy (default target/stand-ins, made when missing).
 */
public final class StandIns {

    private interface Main {
        void run() throws Exception;
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "target/stand-ins");
        if (!data.exists()) {
            FileUtils.copyDirectory(new File("stubs/data"), data);
        }
        String host = "127.0.0.1";
        inThread(() -> UpdateServerStandIn.main(new String[]{host, "5100", new File(data, "update").getPath()}));
        inThread(() -> EcpStandIn.main(new String[]{host, "5000", new File(data, "ecp").getPath()}));
        inThread(() -> SmartServer.main(new String[]{"8080", new File(data, "smart").getPath(), "30",
                new File(data, "cgm/experts").getPath(), host}));
        CgmServer.main(new String[]{new File(data, "cgm").getPath(), host, "5001", "5002", "5003"});
    }

    private static void inThread(Main main) {
        new Thread(() -> {
            try {
                main.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
