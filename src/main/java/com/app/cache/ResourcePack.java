/*
 * Loads a packed resource file from the classpath into one byte array and serves named entries
 * from it as images, UTF-8 strings or byte copies. The constructor reads the whole pack at once.
 * Every lookup then goes through findIndex, which maps a slash-prefixed name to an entry index.
 * That index's offset and size slice the shared data array.
 */
package com.app.cache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourcePack {

    /**
     * Start of each entry within data. It is built by summing the sizes of the entries before it,
     * so entries sit back to back in table order.
     */
    private int offsets[];
    private int[] sizes;
    private String[] names;
    private byte[] data;
    private String packName;

    /**
     * Loads eagerly. If loading fails before the table is read, names stays null and findIndex
     * reports -1 for every name.
     */
    public ResourcePack(String s) {
        load(s);
    }

    public final String getPackName() {
        return packName;
    }

    /**
     * Pack layout: a 4-byte big-endian length, then that many bytes holding an int data length,
     * the data, an int entry count, and for each entry an int size and a UTF name. Any exception
     * is logged and the method returns false.
     */
    private boolean load(String s){
        packName = s;
        try {
            DataInputStream i = new DataInputStream("o".getClass().getResourceAsStream(s));
            byte size[] = new byte[4];
            i.readFully(size);
            //合并4字节到一个整数中,
            int len = ((0xff & size[0]) << 24) | ((0xff & size[1]) << 16) |((0xff & size[2]) << 8) | (0xff & size[3]);
            byte b[] = new byte[len];
            i.readFully(b);
            i.close();
            ByteArrayInputStream baip = new ByteArrayInputStream(b);
            DataInputStream d = new DataInputStream(baip);
            data = new byte[d.readInt()];
            d.read(data);
            int iLen = d.readInt();
            //初始化各类
            offsets = new int[iLen];
            sizes = new int[iLen];
            names = new String[iLen];
            //循环读取
            int offset = 0;
            for (int j = 0; j < iLen; j++) {
                sizes[j] = d.readInt();
                names[j] = d.readUTF();
                // Example: sizes 10 and 4 give offsets 0 and 10.
                offsets[j] = offset;
                offset += sizes[j];
            }

            d.close();
            System.gc();
        } catch (Exception ae) {
            System.out.println(packName + "<<------->>导入包有问题");
            return false;
        }
        return true;
    }

    /**
     * Returns null for an unknown name. A decode failure is printed and also yields null.
     */
    public final Image getImage(String s) {
        int index = findIndex(s);
        if(index==-1){
            return null;
        }
        Image image = null;
        try {
            image = Image.createImage(data, offsets[index], sizes[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * For an unknown name, getBytes returns null and the String constructor throws, so null is
     * returned.
     */
    public final String getString(String s) {
        try {
            return new String(getBytes(s),"UTF-8");
        } catch (Exception uee) {
        }
        return null;
    }

    /**
     * Returns a fresh copy, so callers can change it without touching the pack. Unknown names give
     * null.
     */
    public final byte[] getBytes(String s) {
        int index = findIndex(s);
        if (index < 0 || index >= sizes.length) {
            return null;
        } else {
            byte abyte0[] = new byte[sizes[index]];
            System.arraycopy(data, offsets[index], abyte0, 0, abyte0.length);
            return abyte0;
        }
    }

    /**
     * Entry names are stored without the leading slash, so "/main.s" matches the entry "main.s".
     * The match is case-sensitive and the first match wins.
     */
    public final int findIndex(String s) {
        if (s == null) {
            return -1;
        } else {
            if (names == null) {
                System.out.println("o(︶︿︶)o------>>"+packName + ":名字有问题");
                return -1;
            }
            for (int i = 0; i < names.length; i++) {
                if (("/" + names[i]).equals(s)) {
                    return i;
                }
            }
        }
        return -1;
    }

}
