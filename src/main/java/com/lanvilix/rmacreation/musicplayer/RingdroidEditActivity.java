/*
 * Reads start and end seconds from two fields, checks them and the file extension, and writes a
 * cut next to the source under a free "(cut)" name. cutMp3 walks MPEG frame headers through
 * mp3Frame and copies whole frames by elapsed sample time. cutWav finds the fmt and data chunks
 * and copies sample frames under a rebuilt header. A successful cut is inserted into the media
 * store as a ringtone, returned as the activity result, and enables the button that sets it as the
 * phone ringtone through MusicPlayer.
 */
package com.lanvilix.rmacreation.musicplayer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Ringtone cutter, started with ACTION_EDIT and the file path as data. Writes the part between a
 * start and an end time (seconds) to a new file next to the original (MP3 by whole frames, WAV by
 * samples), adds it to the media store and can set it as the ringtone.
 */
public class RingdroidEditActivity extends AppCompatActivity {

    /**
     * Rows are in kbps and indexed by bitrate index minus 1, since indices 0 and 15 are rejected
     * before the lookup.
     */
    private static final int[][] BITRATES = {
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG-1 layer I
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},    // MPEG-1 layer II
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},     // MPEG-1 layer III
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},    // MPEG-2/2.5 layer I
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};        // MPEG-2/2.5 layer II, III
    /**
     * Indexed by the header's two rate bits; MPEG-2 halves these rates and MPEG-2.5 quarters them.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    String mPath;
    String mCutPath;
    String mCutTitle;
    EditText startText, endText;
    Button setRingtone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringdroid_edit);
        Helpers.applyFullscreen(this);

        // NavigationUtils passes the plain path through Uri.parse, which toString gives back.
        mPath = getIntent().getData().toString();
        TextView fileName = (TextView) findViewById(R.id.ringdroid_file_name);
        fileName.setText(new File(mPath).getName());
        Helpers.setStatusBarMargin(this, fileName);
        startText = (EditText) findViewById(R.id.ringdroid_start);
        endText = (EditText) findViewById(R.id.ringdroid_end);
        setRingtone = (Button) findViewById(R.id.ringdroid_set_ringtone);
        // Disabled until a save succeeds, since mCutPath and mCutTitle are set only then.
        setRingtone.setEnabled(false);

        findViewById(R.id.ringdroid_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        setRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 setting a ringtone needs WRITE_SETTINGS, as in the song popups.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(RingdroidEditActivity.this)) {
                    NavigationUtils.askWritePermission(RingdroidEditActivity.this);
                    return;
                }
                MusicPlayer.setRingtone(RingdroidEditActivity.this, mCutPath, mCutTitle, MediaStore.UNKNOWN_STRING);
            }
        });
    }

    void save() {
        double start, end;
        try {
            start = Double.parseDouble(startText.getText().toString().trim());
            end = Double.parseDouble(endText.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter the start and the end in seconds", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rejects a negative start and any end not after the start, for example 2 to 2.
        if (!isValidRange(start, end)) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        File source = new File(mPath);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // A name without a dot gives an empty extension and is rejected below, so dot is never -1
        // past that check.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        if (!ext.equals("mp3") && !ext.equals("wav")) {
            Toast.makeText(this, "Only MP3 and WAV files can be cut", Toast.LENGTH_SHORT).show();
            return;
        }
        String title = name.substring(0, dot) + " (cut)";
        File out = new File(source.getParentFile(), title + "." + ext);
        // Existing outputs are never overwritten: song.mp3 becomes song (cut).mp3, then song (cut
        // 2).mp3, song (cut 3).mp3 and so on.
        for (int n = 2; out.exists(); n++) {
            title = name.substring(0, dot) + " (cut " + n + ")";
            out = new File(source.getParentFile(), title + "." + ext);
        }
        long duration;
        try {
            duration = ext.equals("mp3") ? cutMp3(source, out, start, end) : cutWav(source, out, start, end);
        } catch (IOException e) {
            e.printStackTrace();
            out.delete();
            Toast.makeText(this, "Could not cut this file", Toast.LENGTH_SHORT).show();
            return;
        }
        // A zero duration means no audio fell inside the range, which happens when the start lies
        // beyond the file's length.
        if (duration <= 0) {
            out.delete();
            Toast.makeText(this, "The start is past the end of the file", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = addToMediaStore(this, out.getAbsolutePath(), title, ext.equals("mp3") ? "audio/mpeg" : "audio/wav", duration);
        mCutPath = out.getAbsolutePath();
        mCutTitle = title;
        setRingtone.setEnabled(true);
        // The caller receives the new media-store uri, or null if the insert failed.
        setResult(RESULT_OK, new Intent().setData(uri));
        Toast.makeText(this, "Saved as " + out.getName(), Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidRange(double start, double end) {
        return start >= 0 && end > start;
    }

    public static Uri addToMediaStore(Context context, String path, String title, String mimeType, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        // getContentUriForPath picks the internal or the external audio table from the path.
        return context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
    }

    /**
     * MPEG audio frame header at b[i]: {frame length in bytes, samples per frame, sample rate},
     * or null when there is no valid header there.
     */
    public static int[] mp3Frame(byte[] b, int i) {
        // A header needs four bytes and the 11-bit sync: a first byte of all ones and the top
        // three bits of the second byte.
        if (i + 4 > b.length || (b[i] & 0xFF) != 0xFF || (b[i + 1] & 0xE0) != 0xE0) return null;
        int version = (b[i + 1] >> 3) & 3;   // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
        int layer = 4 - ((b[i + 1] >> 1) & 3); // 1, 2 or 3
        int bitrateIndex = (b[i + 2] >> 4) & 0xF;
        int rateIndex = (b[i + 2] >> 2) & 3;
        int padding = (b[i + 2] >> 1) & 1;
        // Rejects the reserved version and layer values, the free and bad bitrate indices, and the
        // reserved rate.
        if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) return null;
        boolean mpeg1 = version == 3;
        int bitrate = 1000 * BITRATES[mpeg1 ? layer - 1 : (layer == 1 ? 3 : 4)][bitrateIndex - 1];
        // Example: rate bits 0 in MPEG-2 give 44100 >> 1 = 22050.
        int sampleRate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : (version == 2 ? 1 : 2));
        if (layer == 1) return new int[]{(12 * bitrate / sampleRate + padding) * 4, 384, sampleRate};
        int samples = (layer == 3 && !mpeg1) ? 576 : 1152;
        // Example: MPEG-1 layer III at 128 kbps and 44100 Hz with no padding gives 1152 / 8 *
        // 128000 / 44100 = 417 bytes by integer division.
        return new int[]{samples / 8 * bitrate / sampleRate + padding, samples, sampleRate};
    }

    /** Copies the whole frames that start within [start, end) seconds; returns their length in ms. */
    public static long cutMp3(File in, File out, double start, double end) throws IOException {
        byte[] b = readAll(in);
        int pos = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            // Skips an ID3v2 tag, whose size is four 7-bit bytes after the 10-byte header, plus 10
            // more when the footer flag is set; size bytes 0, 0, 2, 1 give 257, so the audio
            // starts at 267.
            pos = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F))
                    + ((b[5] & 0x10) != 0 ? 10 : 0);
        }
        long samples = 0, written = 0;
        int rate = 0;
        boolean first = true;
        OutputStream os = new FileOutputStream(out);
        try {
            while (pos + 4 <= b.length) {
                int[] f = mp3Frame(b, pos);
                // With no header here, or a frame running past the end, it advances one byte and
                // looks for the sync again.
                if (f == null || pos + f[0] > b.length) {
                    pos++;
                    continue;
                }
                // A leading Xing/Info/VBRI frame holds no audio and would describe the whole file.
                if (first && isInfoFrame(b, pos, f[0])) {
                    first = false;
                    pos += f[0];
                    continue;
                }
                first = false;
                // This frame's start time comes from all samples before it, in range or not; after
                // 40 frames of 1152 samples at 44100 Hz the frame starts at about 1.045 s.
                double time = samples / (double) f[2];
                // Frames are taken whole by their start time, so the cut begins at the first frame
                // starting at or after start and may run up to one frame past end.
                if (time >= end) break;
                if (time >= start) {
                    os.write(b, pos, f[0]);
                    written += f[1];
                    rate = f[2];
                }
                samples += f[1];
                pos += f[0];
            }
        } finally {
            os.close();
        }
        // Example: 100 frames of 1152 samples at 44100 Hz give 115200 * 1000 / 44100 = 2612 ms;
        // when nothing was written it returns 0.
        return rate == 0 ? 0 : written * 1000 / rate;
    }

    private static boolean isInfoFrame(byte[] b, int pos, int length) {
        // Looks at up to 60 bytes after the 4-byte header, where a Xing, Info or VBRI frame
        // carries its tag.
        String head = new String(b, pos + 4, Math.min(60, length - 4), StandardCharsets.ISO_8859_1);
        return head.contains("Xing") || head.contains("Info") || head.contains("VBRI");
    }

    /** Copies the sample frames within [start, end) seconds under a new RIFF header; returns ms. */
    public static long cutWav(File in, File out, double start, double end) throws IOException {
        byte[] b = readAll(in);
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        if (b.length < 12 || !new String(b, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(b, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            throw new IOException("Not a WAV file");
        }
        int pos = 12, fmt = -1, fmtLength = 0, data = -1, dataLength = 0;
        while (pos + 8 <= b.length) {
            String id = new String(b, pos, 4, StandardCharsets.US_ASCII);
            // Chunk sizes are little-endian 32-bit values that follow each 4-byte id.
            int length = bb.getInt(pos + 4);
            if (id.equals("fmt ")) {
                fmt = pos + 8;
                fmtLength = length;
            } else if (id.equals("data")) {
                data = pos + 8;
                // Capped so a data size larger than the file copies only the bytes actually
                // present.
                dataLength = Math.min(length, b.length - data);
                break;
            }
            // Chunks are padded to even lengths, so an odd size skips one extra byte.
            pos += 8 + length + (length & 1);
        }
        if (fmt < 0 || data < 0) throw new IOException("No fmt or data chunk");
        int sampleRate = bb.getInt(fmt + 4);
        // In the fmt layout, the sample rate sits at offset 4 and the block align, bytes per frame
        // across all channels, at offset 12.
        int blockAlign = bb.getShort(fmt + 12);
        long frames = dataLength / blockAlign;
        // Example: 44100 Hz, block align 4, 1.5 to 3 s gives frames 66150 to 132300, 264600 bytes
        // and 1500 ms; ranges past the end clamp to the frame count.
        long from = Math.min(frames, Math.round(start * sampleRate));
        long to = Math.min(frames, Math.round(end * sampleRate));
        int length = (int) ((to - from) * blockAlign);
        int pad = length & 1;
        // 12 bytes for RIFF, its size and WAVE, 8 for the fmt chunk header plus its body, and 8
        // for the data chunk header.
        ByteBuffer header = ByteBuffer.allocate(20 + fmtLength + 8).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: WAVE, both chunk headers and
        // bodies, and the pad byte.
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(4 + 8 + fmtLength + 8 + length + pad)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(fmtLength).put(b, fmt, fmtLength)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(length);
        OutputStream os = new FileOutputStream(out);
        try {
            os.write(header.array());
            os.write(b, (int) (data + from * blockAlign), length);
            // An odd data length gets one zero pad byte, counted in the RIFF size but not in the
            // data size.
            if (pad == 1) os.write(0);
        } finally {
            os.close();
        }
        return (to - from) * 1000 / sampleRate;
    }

    private static byte[] readAll(File file) throws IOException {
        // The whole file is held in memory, with its length cast to int.
        byte[] b = new byte[(int) file.length()];
        InputStream is = new FileInputStream(file);
        try {
            // read can return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends.
            int off = 0, n;
            while (off < b.length && (n = is.read(b, off, b.length - off)) > 0) off += n;
        } finally {
            is.close();
        }
        return b;
    }
}
