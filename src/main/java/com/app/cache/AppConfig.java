/*
 * Loads startup settings from a packed resource and picks a device entry from the MIDlet
 * description. The constructor calls readResource, which reads the resource, LZSS-decodes it with
 * decompress and takes one UTF string from the result. splitCaretFields then cuts that string into
 * '^'-terminated fields, which fill the static fields. Because those fields are static, each
 * construction overwrites the values left by the previous one.
 */
package com.app.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Reads encoded startup metadata (/ppm.o) and the device model from the MIDlet description.
 */
public final class AppConfig {
    public static String aboutText;
    public static int splashCount;
    public static String description = "";
    private static String version;
    private static String suffix;

    public AppConfig(MIDlet midlet, String suffix) {
        this.suffix = suffix;
        // Fields are taken by position: 1 is the version, 3 the splash count and 8 the about text,
        // so the string must hold at least nine '^'-terminated fields or indexing throws.
        String[] parts = splitCaretFields(readResource("/ppm.o"));
        version = parts[1];
        splashCount = Integer.parseInt(parts[3]);
        parts[4].compareTo("true");
        aboutText = parts[8];
        String desc = midlet.getAppProperty("MIDlet-Description");
        System.out.println("描述========>>" + desc);
        try {
            // Keeps the trimmed text after the last comma. With no comma, lastIndexOf gives -1 and
            // the whole string is kept. If the property is absent, the exception is swallowed and
            // description keeps its previous value.
            description = desc.substring(desc.lastIndexOf(',') + 1, desc.length()).trim();
        } catch (Exception e) {
        }
        String[] phones = new String[]{
                "N7210", "N7610", "N7260", "N6101", "N7370", "N73",
                "E62", "V600", "E680", "E398", "E2", "V8", "L7", "K1",
                "K700C", "K506", "S700",
                "K300C", "D508", "D528", "E258", "D608", "L6",
                "N5500", "N6230i", "N95", "E61", "P318", "S1",
                "KG90N", "KG77", "S9"};
        // Defaults to entry 1 when no name matches. The loop does not stop at a match, so a later
        // equal entry would win.
        int idx = 1;
        for (int i = 0; i < phones.length; i++) {
            if (description.equals(phones[i].trim())) {
                idx = i;
            }
        }
        // Pads to two digits: idx 5 gives "05" and idx 12 gives "12".
        String pn = idx < 10 ? ("0" + idx) : ("" + idx);
        String pn1 = "J 26901" + suffix + pn;
        if (version.trim().equals("1元")) {
            pn1 = "X 84601" + suffix + pn;
        }
    }

    private static String readResource(String name) {
        String sVer = null;
        try {
            String path = name;
            byte[] ttt;
            int strLen = 0;
            // Opens the resource twice: the first pass counts the bytes one at a time to size the
            // buffer, and the second reads them in. Any exception is printed and null is returned.
            InputStream inputStream = "".getClass().getResourceAsStream(path);
            while (inputStream.read() != -1) {
                strLen++;
            }
            inputStream.close();
            ttt = new byte[strLen];
            InputStream inputStream1 = "".getClass().getResourceAsStream(path);
            inputStream1.read(ttt);
            inputStream1.close();

            ByteArrayInputStream bais = new ByteArrayInputStream(ttt);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch = decompress(bais, baos);
            byte[] data = baos.toByteArray();
            bais.close();
            baos.close();
            bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // The first byte of the decoded data is read and set aside before the length-prefixed
            // UTF string.
            byte b = dis.readByte();
            sVer = dis.readUTF();
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sVer;
    }

    /**
     * Each '^' ends a field, so text after the last '^' is dropped: "a^bc^d" gives {"a","bc"}.
     * After the first field, start points at the previous '^', and the +1 skips it.
     */
    private static String[] splitCaretFields(String str) {
        int i;
        int start = 0;
        int index = 0;
        Vector v = new Vector();
        int sw = 0;
        for (i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '^') {
                index = i;
                int _start = 0;
                int _end = 0;
                if (start == 0) {
                    _start = 0;
                    _end = index;
                } else {
                    _start = start + 1;
                    _end = index;
                }
                String _str = new String(str.substring(_start, _end));
                v.addElement(_str);
                start = index;
            }
        }
        String[] sw2 = new String[v.size()];
        for (i = 0; i < v.size(); i++) {
            sw2[i] = (String) v.elementAt(i);
        }
        return sw2;
    }

    /**
     * Decodes an LZSS-compressed stream using a 4 KB sliding window.
     *
     * @param zipped   input stream of compressed data.
     * @param unzipped output stream of decoded data.
     * @return number of bytes written, or -1 if nothing was written
     */
    private static int decompress(ByteArrayInputStream zipped, ByteArrayOutputStream unzipped) {
        int octet, octet2, offset, len, loopLen, windowPtr, inState;
        offset = inState = len = loopLen = 0;

        int written = 0;

        // Reads and writes are masked with 0xFFF, giving a 4096-byte ring. Writing starts at 4078,
        // and slots not yet written read as zero.
        byte[] window = new byte[4113];
        windowPtr = 4078;
        int bitBuf = 0;

        while (true) {
            if (inState == 2 && len <= loopLen) {
                // copy the next byte of a back-reference
                byte g = window[(offset + len) & 0xFFF];
                window[windowPtr++] = g;
                unzipped.write(g);
                windowPtr &= 0xFFF;
                len++;
                written++;
                continue;
            }
            // high byte marks how many flag bits are left
            if (((bitBuf >>>= 1) & 0x100) == 0) {
                if ((octet = zipped.read()) == -1) {
                    break;
                }
                bitBuf = octet | 0xFF00;
            }

            if ((bitBuf & 1) == 1) {
                if ((octet = zipped.read()) != -1) {
                    window[windowPtr++] = (byte) octet;
                    windowPtr &= 0xFFF;
                    unzipped.write((byte) octet);
                    written++;
                    inState = 1;
                    continue;
                }
            } else {
                if ((octet = zipped.read()) != -1 && (octet2 = zipped.read()) != -1) {
                    // A reference packs a 12-bit offset and a 4-bit length. Bytes 0x34 and 0x52
                    // give offset 0x534 and loopLen 4. Because len runs from 0 through loopLen,
                    // the top branch copies five bytes, window[0x534..0x538].
                    offset = octet | ((octet2 & 0xF0) << 4);
                    loopLen = (octet2 & 0xF) + 2;
                    len = 0;
                    inState = 2;
                    continue;
                }
            }
            break;
        }// while
        if (written == 0) {
            return -1;
        }
        return written;
    } // decompress


}
