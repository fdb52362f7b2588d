/*
 * Parses a named ResourcePack entry into fixed-width numeric cells plus a block of string cells,
 * then serves typed lookups by row and column. The constructor reads, in order: the numeric column
 * count, the row count, each numeric column's width, the string column count, the numeric and
 * string column numbers, the packed numeric rows, and one UTF string with the text cells. getByte,
 * getShort and getInt all use locate to turn a row and column into a byte offset, while getString
 * indexes the split text.
 */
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
    private byte numericColumnCount;
    private byte[] cellSizes;
    private byte[] numericColumns;
    private byte[] stringColumns;
    private byte rowBytes;
    private byte stringColumnCount;

    public short rowCount;
    private String fileName;

    public ResourceTable(String fileName, ResourcePack pack) {
        try {
            this.fileName = fileName;
            byte data[] = pack.getBytes(this.fileName);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            this.numericColumnCount = dis.readByte();
            this.rowCount = dis.readShort();
            this.cellSizes = new byte[this.numericColumnCount];
            dis.read(this.cellSizes, 0, this.numericColumnCount);
            this.stringColumnCount = dis.readByte();
            this.numericColumns = new byte[this.numericColumnCount];
            dis.read(this.numericColumns, 0, this.numericColumnCount);
            this.stringColumns = new byte[this.stringColumnCount];
            dis.read(this.stringColumns, 0, this.stringColumnCount);
            int i = 0;
            for (i = 0; i < this.cellSizes.length; i++) {
                // rowBytes is the width of one packed row, the sum of the numeric widths: widths
                // {1,2,4} make each row 7 bytes.
                this.rowBytes += this.cellSizes[i];
            }
            this.cellData = new byte[this.rowBytes * this.rowCount];
            dis.read(this.cellData, 0, this.rowBytes * this.rowCount);
            this.text = dis.readUTF();
            dis.close();
            bais.close();
        } catch (IOException e) {
            System.out.println("xls数据有问题:" + fileName);
            e.printStackTrace();
        }
    }

    public final String getString(int row, int column) {
        // String cells are stored row by row, with stringColumnCount entries per row. With two
        // string columns, row 2 of the second one is entry 1 + 2*2 = 5. A column that is not a
        // string column gets a diagnostic text instead.
        if (column < this.stringColumnCount + this.numericColumns.length) {
            String[] strs = com.game.Game.splitLines(text, '^');
            int i = 0;
            for (i = 0; i < this.stringColumnCount; i++) {
                if (this.stringColumns[i] == column) {
                    return strs[i + row * this.stringColumnCount];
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
        // Big-endian: the high byte keeps its sign, and the low byte is masked to 0..255.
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

    /**
     * Adds the widths of the numeric columns before the requested one to get its offset in a row,
     * then adds row * rowBytes. With numericColumns {0,2,5} and widths {1,2,4}, getInt(1, 5) adds
     * 1 and 2, matches at the third column and returns 3 + 7 = 10. A width mismatch prints a
     * warning and returns 0.
     */
    private int locate(int row, int column, int cellSize) {
        int idx = 0;
        byte index = 0;
        for (idx = 0; idx < column; idx++) {
            if (numericColumns[idx] == column) {
                switch (cellSize) {
                    case 1:
                        if (cellSizes[idx] != 1 || idx > this.numericColumnCount) {
                            System.out.println(fileName + "::" + row + "行" + column + "列," +
                                    "数据类型不是---byte---吧！！！");
                            return 0;
                        }
                        break;
                    case 2:
                        if (cellSizes[idx] != 2 || idx > this.numericColumnCount) {
                            System.out.println(fileName + "::" + row + "行" + column + "列," +
                                    "数据类型不是---short---吧！！！");
                            return 0;
                        }
                        break;
                    case 4:
                        if (cellSizes[idx] != 4 || idx > this.numericColumnCount) {
                            System.out.println(fileName + "::" + row + "行" + column + "列," +
                                    "数据类型不是---int---吧！！！");
                            return 0;
                        }
                        break;
                }//cellSize
                break;
            } else {
                index += cellSizes[idx];
            }
        }//numericColumns
        return index + row * this.rowBytes;
    }
}
