/*
 * Maps a zero-based option index to a letter from A to D, used to label choices; any index past
 * the table gets no letter.
 */
package com.dorvetro.ushow;

/**
 * 选择序号
 */
public class SelectionIndex {
    private static final String[] INDEX = {"A", "B", "C", "D"};

    /**
     * Builds the prefix "选项" and then the letter, so index 1 gives "选项B" and index 4 gives just
     * "选项".
     */
    public static String getSelectionTitle(int index) {
        StringBuffer title = new StringBuffer();
        title.append("选项");
        if (index < INDEX.length) {
            title.append(INDEX[index]);
        }
        return title.toString();
    }

    public static String getSelectionIndex(int index) {
        if (index < INDEX.length) {
            return INDEX[index];
        }
        return "";
    }

}
