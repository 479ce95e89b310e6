/*
 * Turns HTML numeric character references into real characters and sizes emoji to match the
 * surrounding text. formatTextEmoji first replaces each decimal or hex reference, keeping the
 * original text of any whose number is not a valid code point. It then walks the result by code
 * point and puts an absolute size span on each character in the emoji ranges.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析转义表情: 服务器把表情转义为字符实体(&#128512; 或 &#x1F600;),
 * 还原成表情字符, 并把表情字号设为文字字号
 */
public class EmojiUtil {

    /**
     * Group 1 captures either "x" plus hex digits or decimal digits, without the "&#" and ";".
     */
    private static final Pattern ESCAPED = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);");
    private static EmojiUtil instance;

    /**
     * The context is not used; a single shared instance serves every caller.
     */
    public static synchronized EmojiUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiUtil();
        }
        return instance;
    }

    public SpannableString formatTextEmoji(String content, float textSize) {
        if (content == null)
            return new SpannableString("");
        StringBuffer text = new StringBuffer();
        Matcher matcher = ESCAPED.matcher(content);
        while (matcher.find()) {
            String code = matcher.group(1);
            int codePoint;
            try {
                // Numbers too large for an int throw and become -1, and isValidCodePoint rejects
                // -1 along with anything above 0x10FFFF.
                codePoint = code.startsWith("x") ? Integer.parseInt(code.substring(1), 16) : Integer.parseInt(code);
            } catch (NumberFormatException e) {
                codePoint = -1;
            }
            // An invalid reference such as "&#99999999;" is put back verbatim using the whole
            // match.
            String replacement = Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : matcher.group();
            // quoteReplacement stops a "$" or "\" in the replacement from being read as a group
            // reference.
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(text);

        SpannableString result = new SpannableString(text);
        int i = 0;
        while (i < text.length()) {
            // Stepping by charCount keeps surrogate pairs together, so a code point above 0xFFFF
            // spans two chars and gets one span covering both.
            int codePoint = text.codePointAt(i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                // AbsoluteSizeSpan(int) is in pixels, so textSize is treated as pixels and
                // truncated to an int.
                result.setSpan(new AbsoluteSizeSpan((int) textSize), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
        return result;
    }

    private boolean isEmoji(int codePoint) {
        // Everything from 0x1F000 upward counts, plus the 0x2600–0x27BF block of miscellaneous
        // symbols and dingbats.
        return codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }
}
