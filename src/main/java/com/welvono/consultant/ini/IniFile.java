/*
 * Keeps the text as a list of raw lines and rescans it on every lookup: first for the section
 * header, then for keys up to the next header. Parsing records a leading byte-order mark, the line
 * separator and whether the text ended with a newline, so save can rebuild the same layout. Edits
 * stay in memory until save; reload replaces them with the file's contents.
 */
package com.welvono.consultant.ini;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An ini file ([section] and key=value lines) read and written in a given charset. Edits change only
 * their own lines: other sections, keys, their order and comments are written back as they were.
 * Section and key names match without regard to case.
 */
public class IniFile {

    private static final String BOM = "\uFEFF";

    private final File file;
    private final Charset charset;
    private final List<String> lines = new ArrayList<>();
    private boolean bom;
    private String lineSeparator;
    private boolean finalNewline;

    public IniFile(File file, Charset charset) throws IOException {
        this.file = file;
        this.charset = charset;
        reload();
    }

    /** Parses the given text (not a path); such an ini has no file to save to. */
    public IniFile(String content, Charset charset) {
        this.file = null;
        this.charset = charset;
        parse(content);
    }

    public void reload() throws IOException {
        parse(new String(Files.readAllBytes(file.toPath()), charset));
    }

    private void parse(String content) {
        bom = content.startsWith(BOM);
        if (bom) content = content.substring(1);
        // CRLF wins if any line uses it, so a file with mixed endings is saved with CRLF
        // throughout.
        lineSeparator = content.contains("\r\n") ? "\r\n" : "\n";
        finalNewline = content.endsWith("\n");
        lines.clear();
        // Empty text yields no lines rather than one empty line.
        if (content.isEmpty()) return;
        // The limit of -1 keeps trailing empty items, so "a\nb\n" gives a, b and an empty last
        // item; that item is removed next because finalNewline restores it on save.
        for (String line : content.split("\r?\n", -1)) lines.add(line);
        if (finalNewline) lines.remove(lines.size() - 1);
    }

    public void save() throws IOException {
        if (file == null) throw new IOException("This ini was read from text and has no file");
        StringBuilder out = new StringBuilder(bom ? BOM : "");
        for (int i = 0; i < lines.size(); i++) {
            out.append(lines.get(i));
            // The separator goes between lines, and after the last line only when the text ended
            // with one.
            if (i < lines.size() - 1 || finalNewline) out.append(lineSeparator);
        }
        Files.write(file.toPath(), out.toString().getBytes(charset));
    }

    public boolean hasSection(String section) {
        return sectionLine(section) >= 0;
    }

    public boolean hasKey(String section, String key) {
        return keyLine(section, key) >= 0;
    }

    /** The value, trimmed; null when the section or key is absent. */
    public String getValue(String section, String key) {
        int i = keyLine(section, key);
        if (i < 0) return null;
        String line = lines.get(i);
        // The value is everything after the first '=', so "k=a=b" returns "a=b".
        return line.substring(line.indexOf('=') + 1).trim();
    }

    /** Replaces the key's line, or adds it at the end of the section (the section too if absent). */
    public void setValue(String section, String key, String value) {
        int i = keyLine(section, key);
        if (i >= 0) {
            // The whole line is rewritten with the given key's spelling and no spacing around '='.
            lines.set(i, key + "=" + value);
            return;
        }
        int start = sectionLine(section);
        if (start < 0) {
            lines.add("[" + section + "]");
            lines.add(key + "=" + value);
            // Ensures the appended key line is followed by a newline when saved.
            finalNewline = true;
            return;
        }
        // Inserting after the last non-blank line keeps blank separator lines below the new key;
        // for [a], x=1, a blank line, then [b], the key lands just before the blank line.
        int last = start;
        for (int j = start + 1; j < lines.size() && !isSection(lines.get(j)); j++) {
            if (!lines.get(j).trim().isEmpty()) last = j;
        }
        lines.add(last + 1, key + "=" + value);
    }

    private int sectionLine(String section) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            // The name is the trimmed text between '[' and the first ']'; with duplicate headers
            // the first one wins.
            if (isSection(line) && line.substring(1, line.indexOf(']')).trim().equalsIgnoreCase(section)) return i;
        }
        return -1;
    }

    private int keyLine(String section, String key) {
        int start = sectionLine(section);
        if (start < 0) return -1;
        for (int i = start + 1; i < lines.size() && !isSection(lines.get(i)); i++) {
            String line = lines.get(i).trim();
            int eq = line.indexOf('=');
            // eq > 0 skips lines without '=' or starting with it; lines beginning with ';' or '#'
            // never match, even if they contain '='.
            if (eq > 0 && !line.startsWith(";") && !line.startsWith("#")
                    && line.substring(0, eq).trim().equalsIgnoreCase(key)) return i;
        }
        return -1;
    }

    private static boolean isSection(String line) {
        line = line.trim();
        // Requires a ']' somewhere after the opening '['.
        return line.startsWith("[") && line.indexOf(']') > 0;
    }
}
