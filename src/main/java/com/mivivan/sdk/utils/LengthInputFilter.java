/*
 * Caps text input by display width rather than by character count, where a character above 0xFF
 * counts as two, the same measure as ParamValidator.byteLength. The framework calls filter on each
 * edit. When the current text plus the insert would exceed maxLength, offsetForWidth cuts the
 * insert to the prefix that fits.
 */
package com.mivivan.sdk.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Limits the input width, counting characters above 0xFF as two
 */
public class LengthInputFilter implements InputFilter {

    /**
     * Measured in width units, not characters; the only constructor replaces the default 16.
     */
    private int maxLength = 16;

    /**
     * limit the input length
     *
     * @param pMaxLength 输入最大长度
     */
    public LengthInputFilter(int pMaxLength) {
        maxLength = pMaxLength;
    }

    /**
     * Returns how many leading characters of str fit within maxWidth. For example, with maxWidth 3
     * and two wide characters, the running widths are 2 then 4, and 4 > 3 returns 1.
     */
    private int offsetForWidth(int maxWidth, String str) {
        if (TextUtils.isEmpty(str))
            return 0;

        int len = str.length(), n = 0;
        for (int i = 0; i < len; i++) {
            if (str.charAt(i) > 255)
                n += 2;
            else
                ++n;
            if (n == maxWidth)
                return i + 1;
            else if (n > maxWidth)
                return i;
        }
        return 0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        if (dest == null || source == null || source.toString().length() < 1) {
            return null;
        }
        if (source.equals(" ") || source.toString().contentEquals("\n")) {
            return "";
        }

        if (ParamValidator.byteLength(dest.toString()) + ParamValidator.byteLength(source.toString()) > maxLength) {
            if (ParamValidator.byteLength(dest.toString()) >= maxLength) {
                return "";
            } else {
                if (ParamValidator.byteLength(dest.toString()) == 0) { // 长度为0
                    int cou = offsetForWidth(maxLength, source.toString()); // 几个字符
                    return source.toString().substring(0, Math.min(cou, source.length()));
                } else {
                    // For example, with maxLength 16, dest width 14 and two wide characters
                    // inserted: 14 + 4 > 16, and the width left is 2, which fits one character.
                    int offset = offsetForWidth(maxLength - ParamValidator.byteLength(dest.toString()), source.toString());
                    return source.toString().substring(0, offset);
                }
            }
        } else {
            return null;
        }
    }
}
