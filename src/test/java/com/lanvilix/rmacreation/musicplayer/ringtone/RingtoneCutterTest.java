/*
 * Exercises the ringtone cutter end to end and also calls its static helpers directly. The UI path
 * starts in RingdroidSelectActivity, where a list click starts an ACTION_EDIT intent carrying the
 * song's plain file path. That intent opens RingdroidEditActivity, where the start and end fields
 * (in seconds) and the save button write numbered "(cut)" copies next to the source and enable the
 * set-as-ringtone button. mp3Frame, cutMp3 and cutWav are checked on synthetic input: bare MPEG
 * headers, streams of zero-filled frames, and WAV files from wav(), whose data bytes count upward
 * so the first byte of a cut shows where it began.
 */
package com.lanvilix.rmacreation.musicplayer.ringtone;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.RingdroidEditActivity;
import com.lanvilix.rmacreation.musicplayer.activities.RingdroidSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class RingtoneCutterTest {

    /** A PCM WAV: sampleRate, blockAlign bytes a frame, frames of data; extra chunk of odd length before data. */
    static File wav(File dir, String name, int rate, int blockAlign, int frames, boolean oddChunk) throws Exception {
        // The spare 64 bytes cover the largest header written here: 12 for RIFF/WAVE, 24 for fmt,
        // 12 for the optional LIST chunk and 8 for the data header, 56 in all. Only bytes up to
        // position reach the file.
        ByteBuffer b = ByteBuffer.allocate(64 + frames * blockAlign).order(ByteOrder.LITTLE_ENDIAN);
        int data = frames * blockAlign;
        // The RIFF size goes in as 0 and is patched once the length is known. The fmt chunk says
        // PCM, one channel, a byte rate of rate * blockAlign and 8 * blockAlign bits, so
        // blockAlign 2 is 16-bit mono and 3 is 24-bit mono.
        b.put("RIFF".getBytes()).putInt(0).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * blockAlign)
                .putShort((short) blockAlign).putShort((short) (8 * blockAlign));
        // The LIST chunk declares 3 bytes but carries 4, because RIFF pads odd chunks to even
        // length; a reader that skips only the declared size lands one byte short of the data
        // chunk.
        if (oddChunk) b.put("LIST".getBytes()).putInt(3).put(new byte[]{1, 2, 3, 0});
        b.put("data".getBytes()).putInt(data);
        // Data byte i holds i mod 256, so the first byte of a cut identifies its starting offset.
        for (int i = 0; i < data; i++) b.put((byte) i);
        // The RIFF size counts everything after its own 8-byte id and size field.
        b.putInt(4, b.position() - 8);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(b.array(), 0, b.position()); }
        return f;
    }

    static Activity editor(Intent intent) {
        return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
    }

    /**
     * Times are typed as decimal seconds, the form the editor's fields take; callers then check
     * the latest toast or the output file.
     */
    static void cut(Activity a, String start, String end) {
        ((EditText) a.findViewById(R.id.ringdroid_start)).setText(start);
        ((EditText) a.findViewById(R.id.ringdroid_end)).setText(end);
        a.findViewById(R.id.ringdroid_save).performClick();
        Launcher.idle(100);
    }

    @Test
    public void pickAFileThenCutMp3AndWavToLengthAndRefuseBadTimes() throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        Launcher.makeMp3(dir, "a.mp3", "Morning Light", "Aria Band", "First Album", "Pop", 1, 200);
        Launcher.setUpDevice(dir);
        File w = wav(dir, "b.wav", 8000, 2, 16000, false);
        RingdroidSelectActivity select = Robolectric.buildActivity(RingdroidSelectActivity.class).setup().get();
        assertTrue(Launcher.screenText(select).contains("Morning Light\nAria Band"));
        ListView list = (ListView) select.findViewById(R.id.ringdroid_list);
        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The edit intent's data is the bare path, not a file: URI; the WAV editor below is opened
        // the same way.
        assertEquals(new File(dir, "a.mp3").getPath(), edit.getData().toString());

        Activity a = editor(edit);
        assertTrue(Launcher.screenText(a).contains("a.mp3"));
        // Set-as-ringtone stays disabled until a cut has been saved.
        assertFalse(a.findViewById(R.id.ringdroid_set_ringtone).isEnabled());
        cut(a, "3", "2");
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "a (cut).mp3").exists());
        // frames starting in [1 s, 2 s): 39..76 = 38 frames of 417 bytes, 38 * 1152 / 44.1 ms
        cut(a, "1", "2");
        File out = new File(dir, "a (cut).mp3");
        // Frame n starts at n * 1152 / 44100 s: frame 38 at 992.7 ms falls before the range and
        // frame 77 at 2011.4 ms after it, so 38 frames of 417 bytes give 15846 bytes.
        assertEquals(38 * 417, out.length());
        assertTrue(a.findViewById(R.id.ringdroid_set_ringtone).isEnabled());
        // The save's result intent carries a MediaStore URI whose row holds the cut's path and
        // duration.
        try (Cursor c = a.getContentResolver().query(shadowOf(a).getResultIntent().getData(),
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(out.getAbsolutePath(), c.getString(0));
            // 38 * 1152 * 1000 / 44100 = 992.65 ms, stored truncated as 992.
            assertEquals(992, c.getLong(1));
        }
        a.findViewById(R.id.ringdroid_set_ringtone).performClick();
        assertEquals("a (cut) set as ringtone", ShadowToast.getTextOfLatestToast());
        // The system default ringtone now points at the same media row as the saved cut, compared
        // by id.
        assertEquals(ContentUris.parseId(shadowOf(a).getResultIntent().getData()),
                ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE)));
        // Cutting the same range again keeps the first copy and takes the next free name.
        cut(a, "1", "2");
        assertTrue(new File(dir, "a (cut 2).mp3").exists());
        cut(a, "60", "70");
        assertEquals("The start is past the end of the file", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "a (cut 3).mp3").exists());

        // 16-bit mono at 8 kHz: 0.5 s .. 1.25 s is 6000 samples
        Activity b = editor(new Intent(Intent.ACTION_EDIT).setData(android.net.Uri.parse(w.getPath())));
        // 0.5 s at 8000 Hz is sample 4000 and 1.25 s is sample 10000; 6000 samples of 2 bytes give
        // 12000 data bytes after a 44-byte header, the data size sitting at offset 40.
        cut(b, "0.5", "1.25");
        byte[] o = Files.readAllBytes(new File(dir, "b (cut).wav").toPath());
        ByteBuffer ob = ByteBuffer.wrap(o).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 12000, o.length);
        assertEquals(12000, ob.getInt(40));
        assertEquals((byte) 8000, o[44]); // sample 4000 starts at data byte 8000
    }

    /**
     * Only the sync byte 0xFF and the two given header bytes are set; the fourth header byte and
     * the body stay zero.
     */
    static byte[] frame(int b1, int b2, int length) {
        byte[] f = new byte[length];
        f[0] = (byte) 0xFF; f[1] = (byte) b1; f[2] = (byte) b2;
        return f;
    }

    @Test
    public void mp3FrameLengthsForPaddingBitratesVersionsAndLayers() {
        // MPEG-1 layer III 128k 44.1 kHz, without and with padding
        assertArrayEquals(new int[]{417, 1152, 44100}, RingdroidEditActivity.mp3Frame(frame(0xFB, 0x90, 4), 0));
        assertArrayEquals(new int[]{418, 1152, 44100}, RingdroidEditActivity.mp3Frame(frame(0xFB, 0x92, 4), 0));
        // 320k 48 kHz; MPEG-2 layer III 64k 22.05 kHz; MPEG-2.5 layer III 8k 8 kHz
        assertArrayEquals(new int[]{960, 1152, 48000}, RingdroidEditActivity.mp3Frame(frame(0xFB, 0xE4, 4), 0));
        // MPEG-2 and 2.5 layer III frames hold 576 samples, so the factor is 72: 72 * 64000 /
        // 22050 = 208.98 gives 208.
        assertArrayEquals(new int[]{208, 576, 22050}, RingdroidEditActivity.mp3Frame(frame(0xF3, 0x80, 4), 0));
        assertArrayEquals(new int[]{72, 576, 8000}, RingdroidEditActivity.mp3Frame(frame(0xE3, 0x18, 4), 0));
        // layer II 192k 48 kHz; layer I 32k 44.1 kHz with padding (4-byte slots)
        assertArrayEquals(new int[]{576, 1152, 48000}, RingdroidEditActivity.mp3Frame(frame(0xFD, 0xA4, 4), 0));
        assertArrayEquals(new int[]{36, 384, 44100}, RingdroidEditActivity.mp3Frame(frame(0xFF, 0x12, 4), 0));
        // free/bad bitrate, reserved rate, reserved version, truncated header
        assertNull(RingdroidEditActivity.mp3Frame(frame(0xFB, 0x00, 4), 0));
        assertNull(RingdroidEditActivity.mp3Frame(frame(0xFB, 0xF0, 4), 0));
        assertNull(RingdroidEditActivity.mp3Frame(frame(0xFB, 0x9C, 4), 0));
        assertNull(RingdroidEditActivity.mp3Frame(frame(0xEB, 0x90, 4), 0));
        assertNull(RingdroidEditActivity.mp3Frame(frame(0xFB, 0x90, 3), 0));
    }

    @Test
    public void cutMp3SkipsInfoFrameAndFollowsPaddedFrames() throws Exception {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // "Info" at offset 36, after the 4-byte header and 32 bytes of side information, marks a
        // tag frame that cutMp3 must not count as audio.
        byte[] info = frame(0xFB, 0x90, 417);
        System.arraycopy("Info".getBytes(), 0, info, 36, 4);
        s.write(info);
        // Every third frame is padded to 418 bytes, so a fixed 417-byte step would lose the frame
        // boundaries.
        for (int i = 0; i < 100; i++) s.write(i % 3 == 0 ? frame(0xFB, 0x92, 418) : frame(0xFB, 0x90, 417));
        File dir = Files.createTempDirectory("cut").toFile();
        File in = new File(dir, "in.mp3"), out = new File(dir, "out.mp3");
        Files.write(in.toPath(), s.toByteArray());
        // frames 0..38 start before 1 s: 13 of them padded
        assertEquals(39 * 1152 * 1000 / 44100, RingdroidEditActivity.cutMp3(in, out, 0, 1));
        assertEquals(39 * 417 + 13, out.length());
        // Byte 2 of the output is 0x92, the padded first audio frame, so the Info frame (0x90) was
        // dropped.
        assertEquals((byte) 0x92, Files.readAllBytes(out.toPath())[2]);
    }

    @Test
    public void cutWavPadsOddDataSkipsOddChunksAndClampsTheEnd() throws Exception {
        File dir = Files.createTempDirectory("cut").toFile();
        File in = wav(dir, "in.wav", 1000, 3, 100, true), out = new File(dir, "out.wav");
        // 24-bit mono: 3 frames = 9 bytes, padded to 10
        assertEquals(3, RingdroidEditActivity.cutWav(in, out, 0.010, 0.013));
        byte[] o = Files.readAllBytes(out.toPath());
        ByteBuffer ob = ByteBuffer.wrap(o).order(ByteOrder.LITTLE_ENDIAN);
        // The LIST chunk is not copied: 44 header bytes plus 9 data bytes and 1 pad byte make 54,
        // the RIFF size is 54 - 8 = 46, and the data size stays the unpadded 9.
        assertEquals(54, o.length);
        assertEquals(46, ob.getInt(4));
        assertEquals(9, ob.getInt(40));
        // The first data byte is 30, frame 10 times 3 bytes.
        assertEquals((byte) 30, o[44]);
        // an end past the data stops at the last frame
        assertEquals(50, RingdroidEditActivity.cutWav(in, out, 0.05, 9));
        assertEquals(44 + 150, out.length());
    }
}
