/*
 * Turns the raw bytes of an archive file into text by trying, in order, the encoding named in an
 * XML prolog, strict UTF-8, then windows-1251.
 */
package com.welvono.common.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text of a file from a study archive. */
public class TextUtils {
    /**
     * Only an encoding attribute in a prolog at the very start matches; leading whitespace is
     * allowed.
     */
    private static final Pattern XML_ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding=[\"']([A-Za-z0-9_.-]+)[\"']");

    /**
     * Decodes the file with the encoding its XML prolog names; without one, UTF-8 when the bytes are
     * valid UTF-8 (a byte order mark is dropped), else windows-1251.
     */
    public static String bytesToString(byte[] content, String fileName) {
        // ISO-8859-1 maps each byte to one char, so the ASCII prolog can be matched before the
        // real encoding is known.
        Matcher matcher = XML_ENCODING.matcher(new String(content, StandardCharsets.ISO_8859_1));
        if (matcher.find() && Charset.isSupported(matcher.group(1))) {
            // A named encoding that Java does not support is skipped, and decoding goes on with
            // the UTF-8 test.
            return new String(content, Charset.forName(matcher.group(1)));
        }
        try {
            // A fresh decoder reports malformed input instead of replacing it, so text that is not
            // valid UTF-8 throws and falls through to windows-1251.
            String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(content)).toString();
            // U+FEFF is the byte order mark that some editors write at the start of UTF-8 files.
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (CharacterCodingException e) {
            return new String(content, Charset.forName("windows-1251"));
        }
    }
}
