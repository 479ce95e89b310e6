/*
 * Turns the evaluation XML into a Result by walking start tags with a pull parser. A read_chapter
 * tag creates the Result and supplies the total score, and each later word tag adds a Word with
 * its content and score. Word tags before any read_chapter are skipped. A second read_chapter
 * starts a fresh Result, dropping the words gathered so far.
 */
package com.norvetra.activity.speech;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 解析语音评测返回的 XML：
 * xml_result / read_xxx / rec_paper / read_chapter(total_score) / sentence / word(content, total_score)
 */
public class XmlResultParser {

    /**
     * @return 格式不对或没有 read_chapter 时返回 null
     */
    public Result parse(String xml) {
        Result result = null;
        // Any error, including a malformed score, makes the method return null rather than a
        // partial result.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("read_chapter".equals(name)) {
                        result = new Result();
                        result.setTotalScore(readScore(parser));
                    } else if ("word".equals(name) && result != null) {
                        result.getWords().add(new Result.Word(parser.getAttributeValue(null, "content"), readScore(parser)));
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    private float readScore(XmlPullParser parser) {
        String score = parser.getAttributeValue(null, "total_score");
        // A missing total_score counts as 0; a non-numeric one throws, and parse turns that into
        // null.
        return score == null ? 0 : Float.parseFloat(score);
    }
}
