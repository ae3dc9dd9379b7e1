package stubs.update;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the global update server that UpdateServerClient talks to. It lists, sizes and
 * serves the files of one folder (update archives named
 * m30consultant_<os>_v<M>_<m>_<p>_d<DD>_<MM>_<YYYY>.update|zip). Protocol (int32 little-endian,
 * int32-length-prefixed blocks): greeting 1; then commands 1 list (count, a name block each),
 * 2 size (name block; int64 size or -5), 3 load (name block; length or -5, the bytes), 0 end.
 * Run: {@code java -cp <test classes and classpath> stubs.update.UpdateServerStandIn <host> <port> <folder>}
 * (archives named in <folder>/archives.txt are made first if missing, see writeArchive).
 */
public class UpdateServerStandIn implements AutoCloseable {
    private final File folder;
    private final ServerSocket serverSocket;

    public UpdateServerStandIn(File folder, String host, int port) throws IOException {
        this.folder = folder;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread acceptor = new Thread(this::accept, "update-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "update-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            writeInt(out, 1);
            while (true) {
                int command = readInt(in);
                if (command == 1) {
                    String[] names = folder.list((dir, name) -> new File(dir, name).isFile());
                    Arrays.sort(names);
                    writeInt(out, names.length);
                    for (String name : names) {
                        writeBlock(out, name.getBytes(StandardCharsets.UTF_8));
                    }
                } else if (command == 2 || command == 3) {
                    byte[] name = new byte[readInt(in)];
                    in.readFully(name);
                    File file = new File(folder, new String(name, StandardCharsets.UTF_8));
                    boolean served = file.isFile() && file.getParentFile().equals(folder);
                    if (command == 2) {
                        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(served ? file.length() : -5).array());
                    } else if (served) {
                        writeBlock(out, Files.readAllBytes(file.toPath()));
                    } else {
                        writeInt(out, -5);
                    }
                } else {
                    return;
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static int readInt(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }

    private static void writeBlock(OutputStream out, byte[] data) throws IOException {
        writeInt(out, data.length);
        out.write(data);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    /**
     * Writes a stand-in update archive: a zip holding updater.jar (the stand-in
     * stubs.updater.RecordingUpdater as a runnable jar) and a changes.md as its payload.
     */
    public static void writeArchive(File zip) throws IOException {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "stubs.updater.RecordingUpdater");
        String classFile = "stubs/updater/RecordingUpdater.class";
        try (JarOutputStream jarOut = new JarOutputStream(jar, manifest);
             InputStream classBytes = UpdateServerStandIn.class.getClassLoader().getResourceAsStream(classFile)) {
            jarOut.putNextEntry(new ZipEntry(classFile));
            classBytes.transferTo(jarOut);
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("changes.md"));
            out.write(("# " + zip.getName() + "\n").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("updater.jar"));
            out.write(jar.toByteArray());
        }
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args[2]);
        File list = new File(folder, "archives.txt");
        if (list.isFile()) {
            for (String name : Files.readAllLines(list.toPath())) {
                File archive = new File(folder, name.trim());
                if (!name.isBlank() && !archive.exists()) {
                    writeArchive(archive);
                }
            }
        }
        new UpdateServerStandIn(folder, args[0], Integer.parseInt(args[1]));
        System.out.println("update server stand-in on " + args[0] + ":" + args[1] + " serving " + folder.getAbsolutePath());
        Thread.currentThread().join();
    }
}
