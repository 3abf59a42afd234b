/*
 * Synthesizes seven short tones into WAV files in the cache directory, loads them into one
 * SoundPool, and plays them by index. Haptics go through the given view instead. init must run
 * first; until it does, play and buzz return without doing anything. Both read the same Progress
 * instance for the sound and vibration switches.
 */
package com.syrorex.mygame_ai;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.view.HapticFeedbackConstants;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Synthesized sound + haptic feedback. Every sound is a short enveloped tone
 * generated into PCM at startup—no bundled audio assets. Sound and vibration
 * are independently toggleable from {@link Progress}.
 */
public final class Fx {

    /**
     * These values index both ids and the notes table in init, so their order must match the table
     * rows.
     */
    public static final int PLACE = 0, FLIP = 1, CORNER = 2, WIN = 3, LOSE = 4, TAP = 5, COMBO = 6;

    private static SoundPool pool;
    private static final int[] ids = new int[7];
    private static Progress prefs;

    private Fx() { }

    public static void init(Context ctx) {
        // A second call returns at once, so the pool and preferences are built only once per
        // process.
        if (pool != null) return;
        prefs = new Progress(ctx);
        pool = new SoundPool.Builder().setMaxStreams(6)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // Each pair is {frequency in Hz, duration in seconds}, and notes play in sequence. For
        // example, CORNER lasts 0.07+0.07+0.12 = 0.26 s.
        float[][][] notes = {
                /* PLACE  */ {{660, .05f}},
                /* FLIP   */ {{1180, .03f}},
                /* CORNER */ {{784, .07f}, {988, .07f}, {1319, .12f}},
                /* WIN    */ {{523, .09f}, {659, .09f}, {784, .09f}, {1047, .25f}},
                /* LOSE   */ {{392, .12f}, {330, .12f}, {262, .30f}},
                /* TAP    */ {{880, .025f}},
                /* COMBO  */ {{988, .05f}, {1480, .08f}},
        };
        for (int i = 0; i < notes.length; i++) {
            try {
                File f = new File(ctx.getCacheDir(), "fx" + i + ".wav");
                // An existing cached file is reused as is, so edits to the table only show up once
                // the cache file is gone.
                if (!f.exists()) writeWav(f, notes[i]);
                // If writing or loading throws, that sound is skipped and its id stays 0.
                ids[i] = pool.load(f.getAbsolutePath(), 1);
            } catch (Exception ignored) { }
        }
    }

    public static void play(int fx) { play(fx, 1f); }

    public static void play(int fx, float rate) {
        if (pool == null || prefs == null || !prefs.sound()) return;
        try {
            // The rate is clamped to 0.5–2.0, so a request of 3 plays at 2.
            pool.play(ids[fx], 0.8f, 0.8f, 1, 0, Math.max(0.5f, Math.min(2.0f, rate)));
        } catch (Exception ignored) { }
    }

    public static void buzz(View host, boolean heavy) {
        if (prefs == null || !prefs.haptics() || host == null) return;
        host.performHapticFeedback(heavy ? HapticFeedbackConstants.LONG_PRESS : HapticFeedbackConstants.KEYBOARD_TAP);
    }

    /** Sequence of enveloped tones (fundamental + octave) → 16-bit PCM mono WAV. */
    private static void writeWav(File out, float[][] notes) throws Exception {
        int sr = 22050, total = 0;
        // Sample counts are truncated. For example, 22050 × 0.05 gives 1102 samples for PLACE.
        for (float[] n : notes) total += (int) (sr * n[1]);
        short[] pcm = new short[total];
        int idx = 0;
        for (float[] n : notes) {
            int len = (int) (sr * n[1]);
            for (int i = 0; i < len; i++) {
                double t = (double) i / sr;
                // quick attack + exponential tail
                double env = Math.min(1.0, i / 120.0) * Math.exp(-4.0 * i / len);
                double s = (Math.sin(2 * Math.PI * n[0] * t) * 0.7
                        + Math.sin(2 * Math.PI * n[0] * 2 * t) * 0.2) * env;
                // The peak is at most (0.7+0.2) × 12000 = 10800, well inside the 16-bit range.
                pcm[idx++] = (short) (s * 12000);
            }
        }
        byte[] h = new byte[44 + total * 2];
        put(h, 0, "RIFF"); putLe(h, 4, 36 + total * 2, 4); put(h, 8, "WAVEfmt ");
        putLe(h, 16, 16, 4); putLe(h, 20, 1, 2); putLe(h, 22, 1, 2);
        // These fields are the byte rate (sr × 2 = 44100 for mono 16-bit), block align 2, and 16
        // bits per sample.
        putLe(h, 24, sr, 4); putLe(h, 28, sr * 2, 4); putLe(h, 32, 2, 2); putLe(h, 34, 16, 2);
        put(h, 36, "data"); putLe(h, 40, total * 2, 4);
        for (int i = 0; i < total; i++) putLe(h, 44 + i * 2, pcm[i], 2);
        try (FileOutputStream fos = new FileOutputStream(out)) { fos.write(h); }
    }

    private static void put(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) b[off + i] = (byte) s.charAt(i);
    }

    private static void putLe(byte[] b, int off, int val, int bytes) {
        // Writes the low bytes little-endian. For a negative short, only its two's-complement low
        // two bytes are kept.
        for (int i = 0; i < bytes; i++) b[off + i] = (byte) (val >> (8 * i));
    }
}
