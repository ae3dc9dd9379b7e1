package stubs.programs;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Stands in for m30.bin, the ECG program as a jar that the consultant runs outside Windows for the
 * online mode ("<java> -jar m30.bin -pt 3 -pp <port> -uri <address> -rl <seconds>"). Appends its
 * arguments to m30.log in the current folder and exits. Built into m30.bin by the README step.
 */
public class M30Bin {
    public static void main(String[] args) throws IOException {
        try (FileWriter log = new FileWriter("m30.log", true)) {
            log.write("m30.bin " + String.join(" ", args) + "\n");
        }
    }
}
