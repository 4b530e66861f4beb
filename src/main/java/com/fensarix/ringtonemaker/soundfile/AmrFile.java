package com.fensarix.ringtonemaker.soundfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * AMR-NB in its file form, as RecordService records it: a "#!AMR\n" header, then frames of 160
 * samples at 8000 Hz, each starting with a ToC byte whose mode gives the frame's size.
 */
class AmrFile extends SoundFile {

    private static final byte[] HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);

    /** Frame size in bytes including the ToC byte, by mode: eight speech modes, SID, then no data. */
    private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    /**
     * A speech frame's loudness is only known after decoding it, so every speech frame gets this
     * gain and SID or NO_DATA frames (comfort noise, silence) get 0.
     */
    static final int SPEECH_GAIN = 100;

    @Override
    protected void parse() throws IOException {
        for (int i = 0; i < HEADER.length; i++) {
            if (data.length <= i || data[i] != HEADER[i]) {
                throw new IOException("Not an AMR-NB file");
            }
        }
        sampleRate = 8000;
        channels = 1;
        samplesPerFrame = 160;
        int pos = HEADER.length;
        while (pos < data.length) {
            int mode = (data[pos] >> 3) & 0x0F;
            int size = FRAME_SIZES[mode];
            if (pos + size > data.length) {
                break;
            }
            addFrame(pos, size, mode < 8 ? SPEECH_GAIN : 0);
            pos += size;
        }
    }

    @Override
    public String getMimeType() {
        return "audio/amr";
    }

    @Override
    protected byte[] getHeader() {
        return HEADER;
    }
}
