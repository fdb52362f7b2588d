package com.app.cache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Column/row table reader over a single resource entry.
 */
public final class ResourceTable {
    private String text;
    private byte[] cellData;
    private byte columnCount;
    private byte[] columnTypes;
    private byte[] columnIndexes;
    private byte[] rowIndexes;
    private byte rowSize;
    private byte rowCount;

    public short rowStride;
    private String fileName;

    public ResourceTable(String fileName, ResourcePack pack) {
        try {
            this.fileName = fileName;
            byte data[] = pack.getBytes(this.fileName);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            this.columnCount = dis.readByte();
            this.rowStride = dis.readShort();
            this.columnTypes = new byte[this.columnCount];
            dis.read(this.columnTypes, 0, this.columnCount);
            this.rowCount = dis.readByte();
            this.columnIndexes = new byte[this.columnCount];
            dis.read(this.columnIndexes, 0, this.columnCount);
            this.rowIndexes = new byte[this.rowCount];
            dis.read(this.rowIndexes, 0, this.rowCount);
            int i = 0;
            for (i = 0; i < this.columnTypes.length; i++) {
                this.rowSize += this.columnTypes[i];
            }
            this.cellData = new byte[this.rowSize * this.rowStride];
            dis.read(this.cellData, 0, this.rowSize * this.rowStride);
            this.text = dis.readUTF();
            dis.close();
            bais.close();
        } catch (IOException e) {
            System.out.println("xls数据有问题:" + fileName);
            e.printStackTrace();
        }
    }

    public final String getString(int row, int column) {
        if (column < this.rowCount + this.columnIndexes.length) {
            String[] strs = com.game.Game.splitLines(text, '^');
            int i = 0;
            for (i = 0; i < this.rowCount; i++) {
                if (this.rowIndexes[i] == column) {
                    return strs[i + row * this.rowCount];
                }
            }
        }
        return row + "行" + column + "列(非String类型吧！)";
    }

    public final byte getByte(int row, int column) {
        int index = locate(row, column, 1);
        return cellData[index];
    }

    public final short getShort(int row, int column) {
        int index = locate(row, column, 2);
        return (short) (cellData[index] << 8 |
                cellData[index + 1] & 0xFF);
    }

    public final int getInt(int row, int column) {
        int index = locate(row, column, 4);
        return (cellData[index] & 0xFF) << 24 |
                (cellData[index + 1] & 0xFF) << 16 |
                (cellData[index + 2] & 0xFF) << 8 |
                (cellData[index + 3] & 0xFF);
    }

    private int locate(int row, int column, int rowLen) {
        int idx = 0;
        byte index = 0;
        for (idx = 0; idx < column; idx++) {
            if (columnIndexes[idx] == column) {
                switch (rowLen) {
                    case 1:
                        if (columnTypes[idx] != 1 || idx > this.columnCount) {
                            System.out.println(fileName + "::" + row + "行" + column + "列," +
                                    "数据类型不是---byte---吧！！！");
                            return 0;
                        }
                        break;
                    case 2:
                        if (columnTypes[idx] != 2 || idx > this.columnCount) {
                            System.out.println(fileName + "::" + row + "行" + column + "列," +
                                    "数据类型不是---short---吧！！！");
                            return 0;
                        }
                        break;
                    case 4:
                        if (columnTypes[idx] != 4 || idx > this.columnCount) {
                            System.out.println(fileName + "::" + row + "行" + column + "列," +
                                    "数据类型不是---int---吧！！！");
                            return 0;
                        }
                        break;
                }//rowlen
                break;
            } else {
                index += columnTypes[idx];
            }
        }//columnIndexes
        return index + row * this.rowSize;
    }
}
