package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** AppConfig: the LZSS decoder of /ppm.o and its ^-ended fields. */
public class ConfigRulesTest {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
    }

    /**
     * Each int is cut to a byte. The decoder's result must equal the bytes written, or -1 when it
     * writes nothing.
     */
    private String decompress(int... packed) throws Exception {
        byte[] in = new byte[packed.length];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) packed[i];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object written = phone.call(phone.type("com.app.cache.AppConfig"), "decompress", new ByteArrayInputStream(in), out);
        assertEquals(out.size() == 0 ? -1 : out.size(), written);
        return out.toString("UTF-8");
    }

    /**
     * 0xee 0xf0 is offset 0xfee (4078) with length 0 + 3. 0xf3 gives length 6, which reads the x
     * just written at 4078 six more times.
     */
    @Test
    public void lzssCopiesBackReferencesFromItsWindow() throws Exception {
        // flags are read low bit first: 1 a literal, 0 a reference (12-bit window offset, 4-bit length - 3)
        assertEquals("abcabc", decompress(0x07, 'a', 'b', 'c', 0xee, 0xf0));
        // a reference may overlap what it writes; the window starts at 4078
        assertEquals("xxxxxxx", decompress(0x01, 'x', 0xee, 0xf3));
        // A flag byte covers eight items, so the ninth starts on a new flag byte.
        assertEquals("abcdefghij", decompress(0xff, 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 0xff, 'i', 'j'));
        // Empty input writes nothing, so the result is -1.
        assertEquals("", decompress());
    }

    @Test
    public void fieldsEndWithACaret() throws Exception {
        // A ^^ gives an empty field, and text after the last ^ is dropped.
        assertArrayEquals(new String[]{"1.0", "", "3"},
                (String[]) phone.call(phone.type("com.app.cache.AppConfig"), "splitCaretFields", "1.0^^3^dropped"));
        // Both values are set when the MIDlet starts; Phone.start runs it as an N73.
        assertEquals(1, phone.get("com.app.cache.AppConfig", "splashCount"));
        assertEquals("N73", phone.get("com.app.cache.AppConfig", "description"));
    }
}
