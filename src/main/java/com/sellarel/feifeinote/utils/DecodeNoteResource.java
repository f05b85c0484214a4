/*
 * Splits note text into plain-text runs and bracketed tokens such as "[img...]", and rebuilds a
 * text-only string by dropping every piece that contains "img".
 */
package com.sellarel.feifeinote.utils;

import java.util.ArrayList;
import java.util.List;

public class DecodeNoteResource {

    public static String[] decodeResStr(String resStr) {
        return resStr.split(";");
    }

    public static String decodeContentToString(String mContent) {
        List<String> mContents = DecodeNoteResource.decodeContent(mContent);
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < mContents.size(); i++) {
            if (!mContents.get(i).contains("img")) {
                buffer.append(mContents.get(i));
            }
        }
        return buffer.toString();
    }

    /**
     * Splits at each "[...]": for example "ab[img1]cd" gives "ab", "[img1]", "cd". A bracket at
     * the very start adds an empty first piece.
     */
    public static List<String> decodeContent(String mContent) {
        List<String> mContents = new ArrayList<>();
        int length = mContent.length();
        int firstIndex = 0;
        int endIndex = 0;
        int j = 0;
        for(int i = 0; i < length; i++) {
            if (mContent.substring(i, i+1).equals("[")) {
                firstIndex = i;
            } else if (mContent.substring(i, i+1).equals("]") && firstIndex >= j) {// 前面没有新的 [ 时是普通文字
                endIndex = i+1;
                mContents.add(mContent.substring(j, firstIndex));
                j = firstIndex;
                mContents.add(mContent.substring(j, endIndex));
                j = endIndex;
            }
            // On the last character, any text after the final bracket becomes the last piece;
            // empty input gives an empty list.
            if (j != length & i == length-1) {
                mContents.add(mContent.substring(j, length));
            }
        }
        return mContents;
    }

}
