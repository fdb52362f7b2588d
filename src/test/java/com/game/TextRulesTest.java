/*
 * Calls Game's static splitLines and wrapText and a new TextLayout by reflection through one Phone
 * started before the tests. Splitting keeps empty fields, and wrapping breaks at newlines and at a
 * pixel width measured with wideCharWidth. TextLayout removes colour tags and keeps one colour per
 * character, from a palette of 0 to 7.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Splitting and wrapping text, and the colour tags of TextLayout. */
public class TextRulesTest {
    private static Phone phone;
    private static Class<?> game;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
        game = phone.type("com.game.Game");
    }

    @Test
    public void splitKeepsEmptyFieldsAndWrapBreaksAtWidthAndNewline() throws Exception {
        // Adjacent separators give an empty field, and an empty input gives one empty field, not
        // an empty array.
        assertArrayEquals(new String[]{"a", "b", "", "c"}, (String[]) phone.call(game, "splitLines", "a,b,,c", ','));
        assertArrayEquals(new String[]{""}, (String[]) phone.call(game, "splitLines", "", ','));
        assertArrayEquals(new String[]{"一二", "三"}, (String[]) phone.call(game, "wrapText", "一二\n三", 1000));
        int wide = (Integer) phone.get("com.game.Game", "wideCharWidth");
        assertTrue(wide > 0);
        // A width of two wide characters fits exactly two, so the first line is 一二 and no
        // character is lost across the lines.
        String[] lines = (String[]) phone.call(game, "wrapText", "一二三四五六", wide * 2);
        assertEquals("一二", lines[0]);
        assertEquals("一二三四五六", String.join("", lines));
    }

    @Test
    public void colourTagsColourTheirTextAndDisappear() throws Exception {
        Object layout = phone.type("com.app.cache.TextLayout").getConstructor().newInstance();
        // A tag colours the text up to its '>' with palette entry n, e.g. 1 is 0xff0000 and 4 is
        // 0xffff00; text outside tags is white 0xffffff, and the tag marks are removed.
        phone.call(layout, "setText", "<1红>白\n<4黄>", 1000);
        assertArrayEquals(new String[]{"红白", "黄"}, (String[]) phone.get(layout, "lines"));
        int[][] colours = (int[][]) phone.get(layout, "lineColors");
        assertArrayEquals(new int[]{0xff0000, 0xffffff}, colours[0]);
        assertArrayEquals(new int[]{0xffff00}, colours[1]);
        // the palette has colours 0-7: a tag of 8 is plain text
        phone.call(layout, "setText", "<8c>", 1000);
        // With 8 all four characters stay as typed and are all white.
        assertArrayEquals(new String[]{"<8c>"}, (String[]) phone.get(layout, "lines"));
        assertArrayEquals(new int[]{0xffffff, 0xffffff, 0xffffff, 0xffffff}, ((int[][]) phone.get(layout, "lineColors"))[0]);
    }
}
