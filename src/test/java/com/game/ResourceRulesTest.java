/*
 * Checks two lookups through one Phone started before the tests: entries of the "/main.z1"
 * ResourcePack read by their full slash-prefixed name, and ResourceTable cells decoded from a byte
 * layout built in memory and packed under "/t.xls". Game classes are reached only by reflection
 * through Phone.type and Phone.call, so class and method names are plain strings here.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** ResourcePack lookups and ResourceTable cells. */
public class ResourceRulesTest {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
    }

    @Test
    public void packFindsEntriesByTheirSlashName() throws Exception {
        Object pack = phone.type("com.app.cache.ResourcePack").getConstructor(String.class).newInstance("/main.z1");
        assertEquals("开始\r\n-2:/1.s,/1.z1\r\n", phone.call(pack, "getString", "/main.s"));
        assertNotNull(phone.call(pack, "getImage", "/shan.png"));
        // Lookup is by exact name, so without the leading slash the entry is not found and
        // findIndex gives -1.
        assertEquals(-1, phone.call(pack, "findIndex", "main.s"));
        // An absent entry gives null from getBytes, getImage and getString rather than an
        // exception.
        assertNull(phone.call(pack, "getBytes", "/nothing.s"));
        assertNull(phone.call(pack, "getImage", "/nothing.png"));
        assertNull(phone.call(pack, "getString", "/nothing.s"));
    }

    @Test
    public void tableReadsCellsByRowAndColumn() throws Exception {
        // columns 0 byte, 1 string, 2 short, 3 int, 4 string; three rows
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header is written in the order the table reader expects; the cell values then follow
        // row by row as byte, short and int for columns 0, 2 and 3, and the strings come last.
        out.writeByte(3);
        out.writeShort(3);
        out.write(new byte[]{1, 2, 4});
        out.writeByte(2);
        out.write(new byte[]{0, 2, 3});
        out.write(new byte[]{1, 4});
        // Values sit at type limits, such as 70000, which does not fit a short, and -32768 and
        // Integer.MAX_VALUE, so a narrowing or sign slip in the reader would show.
        int[][] rows = {{7, -2, 70000}, {-8, 300, -1}, {127, -32768, Integer.MAX_VALUE}};
        for (int[] r : rows) {
            out.writeByte(r[0]);
            out.writeShort(r[1]);
            out.writeInt(r[2]);
        }
        // The strings of columns 1 and 4 for all three rows are joined with ^ into one
        // modified-UTF-8 string, row by row: 甲 and 一 for row 0, 乙 and 二 for row 1, 丙 and 三 for row
        // 2.
        out.writeUTF("甲^一^乙^二^丙^三");
        Object table = phone.type("com.app.cache.ResourceTable").getConstructor(String.class, phone.type("com.app.cache.ResourcePack"))
                .newInstance("/t.xls", phone.pack("/t.xls", bytes.toByteArray()));
        for (int row = 0; row < 3; row++) {
            // The casts mirror how each value was written, so -2 comes back as a short and 127 as
            // a byte.
            assertEquals((byte) rows[row][0], phone.call(table, "getByte", row, 0));
            assertEquals((short) rows[row][1], phone.call(table, "getShort", row, 2));
            assertEquals(rows[row][2], phone.call(table, "getInt", row, 3));
        }
        assertEquals("乙", phone.call(table, "getString", 1, 1));
        assertEquals("三", phone.call(table, "getString", 2, 4));
        // the wrong type reads from the table's first cell, whatever the row; a number is no string
        assertEquals(0x07fffe00, phone.call(table, "getInt", 2, 2));
        // Asking a number column for a string returns a fixed message that names the row and
        // column as passed, here 2 and 3.
        assertEquals("2行3列(非String类型吧！)", phone.call(table, "getString", 2, 3));
    }
}
