package com.iflytek.cloud;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the iFlytek MSC spoken-English evaluator (ISE; the native SDK is served by no
 * registry). No microphone and no cloud: startEvaluating "records" the given text as if it were
 * read aloud at a steady pace, then answers with an ISE result built from that text. Everything
 * is deterministic.
 *
 * Recording: RECORD_AUDIO must be granted (else onError 20006) and the text must hold a word
 * (else onError 20009). Callbacks come on the main thread: onBeginOfSpeech at once, then
 * onVolumeChanged every 100 ms (each word is read for 400 ms with volumes 6..27 taken from its
 * letters, then silence, volume 0), and the take ends on stopEvaluating(), or by itself after
 * "vad_eos" ms of silence following the last word, or after "speech_timeout" ms when that is > 0.
 * At the end: onEndOfSpeech, then onResult(result, true). cancel() ends it with no callback.
 * The take (silent 16 kHz 16 bit mono audio) is saved at "ise_audio_path", as a WAV file when
 * "audio_format" is wav, else raw PCM.
 *
 * Text: a leading "[word]" or "[content]" tag is dropped. "category" read_word takes each
 * whitespace-separated token as one word (one sentence each); read_sentence (the default) and
 * read_chapter split sentences after . ! or ?. Words lose leading/trailing punctuation.
 *
 * Scores (English scale, 0 to 5): a word of n letters scores max(2, 5 - 0.25 * max(0, n - 3)),
 * so "Do" 5.0 and "apples" 4.25; a sentence scores the mean of its words, read_chapter's
 * total_score the mean of all words. Positions are in 10 ms frames; word i (counted over the whole
 * text) spans frames 40*i to 40*(i+1). Numbers are printed with six decimals.
 *
 * Result XML, for category read_sentence and text "Do you like apples.":
 * <?xml version="1.0" encoding="utf-8"?>
 * <xml_result>
 *   <read_sentence lan="en" type="study" version="standin-1.0">
 *     <rec_paper>
 *       <read_chapter content="Do you like apples." beg_pos="0" end_pos="160" except_info="0" is_rejected="false" total_score="4.750000" word_count="4">
 *         <sentence index="0" content="Do you like apples." beg_pos="0" end_pos="160" total_score="4.750000" word_count="4">
 *           <word index="0" global_index="0" content="Do" beg_pos="0" end_pos="40" dp_message="0" total_score="5.000000"/>
 *           <word index="1" global_index="1" content="you" beg_pos="40" end_pos="80" dp_message="0" total_score="5.000000"/>
 *           <word index="2" global_index="2" content="like" beg_pos="80" end_pos="120" dp_message="0" total_score="4.750000"/>
 *           <word index="3" global_index="3" content="apples" beg_pos="120" end_pos="160" dp_message="0" total_score="4.250000"/>
 *         </sentence>
 *       </read_chapter>
 *     </rec_paper>
 *   </read_sentence>
 * </xml_result>
 * The element under xml_result is named after the category (read_word, read_sentence or
 * read_chapter). Attribute values are XML-escaped. There are no syll/phone elements.
 */
public class SpeechEvaluator {
    private static final String TAG = "SpeechEvaluator";
    private static final int TICK_MS = 100;
    private static final int WORD_TICKS = 4;
    private static final int FRAMES_PER_TICK = TICK_MS / 10;
    private static final int SAMPLE_RATE = 16000;
    /** 100 ms of 16 bit mono audio. */
    private static final byte[] SILENCE = new byte[SAMPLE_RATE * 2 * TICK_MS / 1000];

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();

    private EvaluatorListener listener;
    private String category;
    private String content;
    private final List<String> sentenceTexts = new ArrayList<String>();
    private final List<List<String>> sentenceWords = new ArrayList<List<String>>();
    private final List<String> words = new ArrayList<String>();
    private int ticks;
    private boolean recording;
    private boolean evaluating;
    /** Bumped by cancel, so callbacks already posted for the cancelled take are dropped. */
    private int session;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private SpeechEvaluator(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new evaluator, or null when SpeechUtility.createUtility has not run. */
    public static SpeechEvaluator createEvaluator(Context context, final InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechEvaluator evaluator = new SpeechEvaluator(context);
        if (initListener != null) {
            evaluator.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    /** Starts a take of text; params ("key=value,...", may be null) add to setParameter's. */
    public int startEvaluating(String text, String params, EvaluatorListener evaluatorListener) {
        if (evaluating) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        parameters.putAll(parseParams(params));
        listener = evaluatorListener;
        readText(text == null ? "" : text);
        if (words.isEmpty()) {
            return fail(ErrorCode.ERROR_EMPTY_UTTERANCE, "无效的文本输入");
        }
        if (context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return fail(ErrorCode.ERROR_AUDIO_RECORD, "录音失败");
        }
        evaluating = true;
        recording = true;
        ticks = 0;
        final EvaluatorListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onBeginOfSpeech();
            }
        });
        handler.postDelayed(tick, TICK_MS);
        return ErrorCode.SUCCESS;
    }

    /** Ends the take now; the result follows. */
    public void stopEvaluating() {
        if (recording) {
            finishRecording();
        }
    }

    /** Drops the take: no more callbacks, no result. */
    public void cancel() {
        session++;
        handler.removeCallbacks(tick);
        recording = false;
        evaluating = false;
    }

    private int fail(final int code, final String description) {
        final EvaluatorListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                l.onError(new SpeechError(code, description));
            }
        });
        return code;
    }

    private void readText(String text) {
        category = parameters.get("category");
        if (!"read_word".equals(category) && !"read_chapter".equals(category)) {
            category = "read_sentence";
        }
        String body = text.replaceFirst("^\\s*\\[(word|content)\\]", "").trim();
        content = body.replaceAll("\\s+", " ");
        sentenceTexts.clear();
        sentenceWords.clear();
        words.clear();
        String[] pieces = "read_word".equals(category) ? body.split("\\s+") : body.split("(?<=[.!?])\\s+");
        for (String piece : pieces) {
            List<String> list = new ArrayList<String>();
            for (String token : piece.split("\\s+")) {
                String word = token.replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
                if (word.length() > 0) {
                    list.add(word);
                }
            }
            if (!list.isEmpty()) {
                sentenceTexts.add("read_word".equals(category) ? list.get(0) : piece.trim().replaceAll("\\s+", " "));
                sentenceWords.add(list);
                words.addAll(list);
            }
        }
    }

    private void onTick() {
        ticks++;
        int spokenTicks = words.size() * WORD_TICKS;
        final int volume = ticks <= spokenTicks ? volumeAt(ticks - 1) : 0;
        listener.onVolumeChanged(volume, SILENCE);
        int silenceMs = Math.max(0, ticks - spokenTicks) * TICK_MS;
        int vadEos = intParameter("vad_eos");
        int timeout = intParameter("speech_timeout");
        if ((vadEos > 0 && silenceMs >= vadEos) || (timeout > 0 && ticks * TICK_MS >= timeout)) {
            finishRecording();
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private int volumeAt(int t) {
        String word = words.get(t / WORD_TICKS);
        int k = t % WORD_TICKS;
        return 6 + (word.charAt(k % word.length()) * 7 + k * 5) % 22;
    }

    private void finishRecording() {
        handler.removeCallbacks(tick);
        recording = false;
        saveAudio();
        final EvaluatorListener l = listener;
        final String xml = buildResult();
        post(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
                evaluating = false;
                l.onResult(new EvaluatorResult(xml), true);
            }
        });
    }

    private void post(final Runnable r) {
        final int s = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (s == session) {
                    r.run();
                }
            }
        });
    }

    private int intParameter(String key) {
        try {
            return Integer.parseInt(parameters.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void saveAudio() {
        String path = parameters.get("ise_audio_path");
        if (path == null) {
            return;
        }
        int dataLength = ticks * SILENCE.length;
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if ("wav".equalsIgnoreCase(parameters.get("audio_format"))) {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLength).put("WAVE".getBytes("US-ASCII"));
                header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1);
                header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
                header.put("data".getBytes("US-ASCII")).putInt(dataLength);
                out.write(header.array());
            }
            for (int i = 0; i < ticks; i++) {
                out.write(SILENCE);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot save audio at " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the take is kept as far as it was written
                }
            }
        }
    }

    private String buildResult() {
        int framesPerWord = WORD_TICKS * FRAMES_PER_TICK;
        double total = 0;
        for (String word : words) {
            total += wordScore(word);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xml_result>\n");
        xml.append("  <").append(category).append(" lan=\"en\" type=\"study\" version=\"standin-1.0\">\n");
        xml.append("    <rec_paper>\n");
        xml.append("      <read_chapter content=\"").append(escape(content)).append("\" beg_pos=\"0\" end_pos=\"")
                .append(words.size() * framesPerWord).append("\" except_info=\"0\" is_rejected=\"false\" total_score=\"")
                .append(format(total / words.size())).append("\" word_count=\"").append(words.size()).append("\">\n");
        int global = 0;
        for (int s = 0; s < sentenceWords.size(); s++) {
            List<String> list = sentenceWords.get(s);
            double sum = 0;
            for (String word : list) {
                sum += wordScore(word);
            }
            xml.append("        <sentence index=\"").append(s).append("\" content=\"").append(escape(sentenceTexts.get(s)))
                    .append("\" beg_pos=\"").append(global * framesPerWord).append("\" end_pos=\"")
                    .append((global + list.size()) * framesPerWord).append("\" total_score=\"")
                    .append(format(sum / list.size())).append("\" word_count=\"").append(list.size()).append("\">\n");
            for (int w = 0; w < list.size(); w++, global++) {
                xml.append("          <word index=\"").append(w).append("\" global_index=\"").append(global)
                        .append("\" content=\"").append(escape(list.get(w))).append("\" beg_pos=\"")
                        .append(global * framesPerWord).append("\" end_pos=\"").append((global + 1) * framesPerWord)
                        .append("\" dp_message=\"0\" total_score=\"").append(format(wordScore(list.get(w)))).append("\"/>\n");
            }
            xml.append("        </sentence>\n");
        }
        xml.append("      </read_chapter>\n    </rec_paper>\n  </").append(category).append(">\n</xml_result>");
        return xml.toString();
    }

    private static double wordScore(String word) {
        int letters = 0;
        for (int i = 0; i < word.length(); i++) {
            if (Character.isLetter(word.charAt(i))) {
                letters++;
            }
        }
        return Math.max(2.0, 5.0 - 0.25 * Math.max(0, letters - 3));
    }

    private static String format(double score) {
        return String.format(Locale.US, "%.6f", score);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** MSC's "key=value,key=value" parameter string as a map (null gives an empty map). */
    static Map<String, String> parseParams(String params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            for (String pair : params.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }
}
