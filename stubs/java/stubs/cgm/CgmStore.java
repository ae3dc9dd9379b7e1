package stubs.cgm;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the CGM server stand-in (see CgmServer): its data folder. Records are UTF-8 .properties
 * files, read when asked for (so a test may change them while the server runs); the studies are
 * also kept in memory with their delivery state.
 */
final class CgmStore {
    static final String[] STATES = {"waiting", "delivered", "arrived", "taken", "finished", "cancelled"};

    /** A study waiting for, or delivered to, an expert. */
    static final class Study {
        int id;
        File dir;
        Properties props;
        /** index into STATES */
        volatile int state;
        /** the expert session it is delivered to, null while it waits */
        volatile Object holder;

        String expert() {
            return props.getProperty("expert");
        }

        int intProp(String key) {
            return Integer.parseInt(props.getProperty(key, "0").trim());
        }
    }

    final File dir;
    final TreeMap<Integer, Study> studies = new TreeMap<>();
    final Set<String> activeBilling = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** ids of the experts logged in on the expert port */
    final Set<String> online = java.util.concurrent.ConcurrentHashMap.newKeySet();

    CgmStore(File dir) {
        this.dir = dir;
    }

    synchronized void load() throws IOException {
        studies.clear();
        File[] dirs = new File(dir, "studies").listFiles(File::isDirectory);
        for (File studyDir : dirs == null ? new File[0] : dirs) {
            Study study = new Study();
            study.id = Integer.parseInt(studyDir.getName());
            study.dir = studyDir;
            study.props = read(new File(studyDir, "study.properties"));
            if (new File(studyDir, "received/cancel").exists()) {
                study.state = 5;
            } else if (new File(studyDir, "received/finish.properties").exists()) {
                study.state = 4;
            }
            studies.put(study.id, study);
        }
    }

    Properties expert(String id) throws IOException {
        return record("experts", id);
    }

    Properties sender(String id) throws IOException {
        return record("senders", id);
    }

    Properties patient(int objectId) throws IOException {
        return record("patients", String.valueOf(objectId));
    }

    Properties billing(String login) throws IOException {
        return record("billing", login);
    }

    /** Who may log in with this id: an expert, or else a sender that has a login and password. */
    Properties account(String id) throws IOException {
        Properties expert = expert(id);
        return expert != null ? expert : sender(id);
    }

    /** The other addresses of this machine experts and devices have moved to (property movedTo). */
    Set<String> movedAddresses() throws IOException {
        Set<String> addresses = new LinkedHashSet<>();
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(ids("experts")));
        ids.addAll(Arrays.asList(ids("senders")));
        for (String id : ids) {
            String moved = account(id).getProperty("movedTo", "").trim();
            if (!moved.isEmpty()) {
                addresses.add(moved);
            }
        }
        return addresses;
    }

    String[] ids(String kind) {
        String[] names = new File(dir, kind).list((d, n) -> n.endsWith(".properties"));
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return Arrays.stream(names).map(n -> n.substring(0, n.length() - ".properties".length())).toArray(String[]::new);
    }

    synchronized Study study(int id) {
        return studies.get(id);
    }

    synchronized Study[] studies() {
        return studies.values().toArray(new Study[0]);
    }

    synchronized Study addStudy(String expertId, String senderId, int objectId, int type, int processType,
                                int priority, String registered, byte[] zip) throws IOException {
        int id = studies.isEmpty() ? 1 : studies.lastKey() + 1;
        Study study = new Study();
        study.id = id;
        study.dir = new File(dir, "studies/" + id);
        study.props = new Properties();
        study.props.setProperty("expert", expertId);
        study.props.setProperty("sender", senderId);
        study.props.setProperty("objectId", String.valueOf(objectId));
        study.props.setProperty("type", String.valueOf(type));
        study.props.setProperty("processType", String.valueOf(processType));
        study.props.setProperty("priority", String.valueOf(priority));
        study.props.setProperty("registered", registered);
        Files.createDirectories(study.dir.toPath());
        Files.write(new File(study.dir, "study.zip").toPath(), zip);
        save(study);
        studies.put(id, study);
        return study;
    }

    void save(Study study) throws IOException {
        write(new File(study.dir, "study.properties"), study.props);
    }

    byte[] zip(Study study) throws IOException {
        File zip = new File(study.dir, "study.zip");
        return zip.exists() ? Files.readAllBytes(zip.toPath()) : null;
    }

    void receive(Study study, String name, byte[] data) throws IOException {
        File file = new File(study.dir, "received/" + name);
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), data);
    }

    byte[] received(int id, String name) throws IOException {
        File file = new File(dir, "studies/" + id + "/received/" + name);
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** A file of the updates folder by its path there (e.g. M30_CONSULTANT_LINUX_64/release.json), or null. */
    byte[] updateFile(String path) throws IOException {
        File root = new File(dir, "updates").getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    private Properties record(String kind, String id) throws IOException {
        if (id == null || id.isEmpty() || id.contains("/") || id.contains("\\") || id.startsWith(".")) {
            return null;
        }
        File file = new File(dir, kind + "/" + id + ".properties");
        return file.exists() ? read(file) : null;
    }

    static Properties read(File file) throws IOException {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        return props;
    }

    static void write(File file, Properties props) throws IOException {
        Files.createDirectories(file.getParentFile().toPath());
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            props.store(writer, null);
        }
    }
}
