package stubs.updater;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stands in for updater.jar, the installer inside every update archive. The program starts it as
 * {@code java -jar temp/updater.jar <program folder> <launcher> <version> <archive> <backups>} and
 * exits. This one installs nothing: it writes the arguments it was given, one a line, to
 * updater-args.txt in the program folder (its first argument, else the working folder).
 */
public class RecordingUpdater {
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : ".");
        Files.write(new File(folder, "updater-args.txt").toPath(), Arrays.asList(args), StandardCharsets.UTF_8);
    }
}
