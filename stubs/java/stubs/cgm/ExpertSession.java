package stubs.cgm;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Part of the CGM server stand-in (see CgmServer): one connection to the expert port. The login
 * (version 1, expert id, login encrypted with the expert's password, command 3, then the items
 * port), then new studies pushed as events 6/17 while the expert sends 0 (ping), 19 (arrived),
 * 15 (taken), 7 (finished, -5 = passed on to the expert named in its data) and 5 (logout).
 */
final class ExpertSession implements Runnable {
    private final CgmServer server;
    private final CgmStore store;
    private final Socket socket;
    private final Map<Integer, CgmStore.Study> inSession = new HashMap<>();
    private int nextIdInSession = 1;

    ExpertSession(CgmServer server, Socket socket) {
        this.server = server;
        this.store = server.store;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (Wire wire = new Wire(socket)) {
            wire.writeInt(1);
            String id = new String(wire.readBlob());
            byte[] token = wire.readBlob();
            Properties expert = store.expert(id);
            if (expert == null) {
                wire.writeInt(-3);
                return;
            }
            String movedTo = expert.getProperty("movedTo", "").trim();
            if (!movedTo.isEmpty() && !movedTo.equals(socket.getLocalAddress().getHostAddress())) {
                wire.writeInt(-11);
                wire.writeBlob(("{\"Address\":\"" + movedTo + "\",\"ExpertPort\":" + server.getExpertPort() + "}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String password = expert.getProperty("password", "");
            if (!expert.getProperty("login", "").equals(new String(Wire.crypt(token, password, -1), Wire.CP1251))) {
                wire.writeInt(-4);
                return;
            }
            wire.writeInt(1);
            if (wire.readInt() != 3) {
                return;
            }
            wire.writeInt(1);
            wire.writeEnc(password, password);
            wire.writeInt(server.getItemsPort());
            store.online.add(id);
            try {
                serve(wire, id, password);
            } finally {
                store.online.remove(id);
            }
        } catch (IOException e) {
            // the expert went away
        } finally {
            for (CgmStore.Study study : inSession.values()) {
                if (study.holder == this && study.state < 4) {
                    study.holder = null;
                    study.state = 0;
                }
            }
        }
    }

    private void serve(Wire wire, String expertId, String password) throws IOException {
        while (!server.isStopped()) {
            Integer command = wire.poll();
            if (command == null) {
                push(wire, expertId, password);
                continue;
            }
            switch (command) {
                case 0 -> wire.readInt();
                case 5 -> {
                    return;
                }
                case 19 -> state(wire.readInt(), 2);
                case 15 -> state(wire.readInt(), 3);
                case 7 -> {
                    int idInSession = wire.readInt();
                    int result = wire.readInt();
                    byte[] data = wire.readEnc(password);
                    CgmStore.Study study = inSession.remove(idInSession);
                    if (study != null) {
                        server.finish(study, result, data);
                    }
                }
                default -> {
                    return;
                }
            }
        }
    }

    private void state(int idInSession, int state) {
        CgmStore.Study study = inSession.get(idInSession);
        if (study != null && study.state < 4) {
            study.state = state;
        }
    }

    /** Sends every study waiting for this expert. */
    private void push(Wire wire, String expertId, String password) throws IOException {
        for (CgmStore.Study study : store.studies()) {
            synchronized (study) {
                if (study.holder != null || study.state != 0 || !expertId.equals(study.expert())) {
                    continue;
                }
                study.holder = this;
                study.state = 1;
            }
            int idInSession = nextIdInSession++;
            inSession.put(idInSession, study);
            int type = study.intProp("type");
            wire.writeInt(type == 0 ? 6 : 17);
            wire.writeInt(idInSession);
            wire.writeEnc(password, study.props.getProperty("sender"));
            wire.writeInt(study.intProp("objectId"));
            wire.writeInt(study.id);
            if (type != 0) {
                wire.writeInt(type);
            }
            wire.writeInt(study.intProp("processType"));
            wire.writeInt(study.intProp("priority"));
        }
    }
}
