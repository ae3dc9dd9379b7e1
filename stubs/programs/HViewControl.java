// The control channel of the HView.exe stand-in (see HView.exe): listens on 127.0.0.1:<port>, reads
// one message per connection (int32 little-endian length, then that many UTF-8 bytes), appends it
// to the log and exits after the Finish message (or after 10 minutes without a connection).
// Run as: java HViewControl.java <port> <log>
import java.io.DataInputStream;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class HViewControl {
    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(600000);
            log(args[1], "listening on " + args[0]);
            while (true) {
                try (Socket s = server.accept(); DataInputStream in = new DataInputStream(s.getInputStream())) {
                    byte[] header = new byte[4];
                    in.readFully(header);
                    byte[] message = new byte[ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                    in.readFully(message);
                    String text = new String(message, StandardCharsets.UTF_8);
                    log(args[1], "message " + message.length + ": " + text);
                    if (text.contains("\"Finish\"")) {
                        return;
                    }
                } catch (java.io.EOFException e) {
                    log(args[1], "connection without a message");
                }
            }
        }
    }

    private static void log(String file, String line) throws Exception {
        try (FileWriter w = new FileWriter(file, StandardCharsets.UTF_8, true)) {
            w.write(line + "\n");
        }
    }
}
