package com.fensarix.ringtonemaker.soundfile;

/**
 * MPEG 1, 2 and 2.5 layer III. An ID3v2 tag at the start is skipped; bytes that do not start a
 * valid frame header are stepped over one at a time until the next frame.
 */
class Mp3File extends SoundFile {

    private static final int[] BITRATES_V1 =
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 =
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    @Override
    protected void parse() {
        int pos = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag size is four 7-bit bytes and excludes the 10-byte header and any footer.
            int size = ((data[6] & 0x7F) << 21) | ((data[7] & 0x7F) << 14)
                    | ((data[8] & 0x7F) << 7) | (data[9] & 0x7F);
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        while (pos + 4 <= data.length) {
            int size = readFrame(pos);
            pos += size > 0 ? size : 1;
        }
    }

    /** Adds the frame at pos and returns its size, or returns 0 when no whole frame starts there. */
    private int readFrame(int pos) {
        int b1 = data[pos + 1] & 0xFF, b2 = data[pos + 2] & 0xFF, b3 = data[pos + 3] & 0xFF;
        // 11 sync bits, then version (3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5) and layer (1 = III).
        int version = (b1 >> 3) & 3;
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1
                || ((b1 >> 1) & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int rate = SAMPLE_RATES_V1[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        // A layer III frame holds 1152 samples in MPEG 1 and 576 in MPEG 2 and 2.5, i.e.
        // 144 or 72 bytes per bit-per-second over the sample rate, plus one padding byte.
        int size = (mpeg1 ? 144 : 72) * bitrate / rate + ((b2 >> 1) & 1);
        if (pos + size > data.length) {
            return 0;
        }
        int nch = (b3 >> 6) == 3 ? 1 : 2;
        int sideStart = pos + 4 + ((b1 & 1) == 0 ? 2 : 0);
        int sideLength = mpeg1 ? (nch == 1 ? 17 : 32) : (nch == 1 ? 9 : 17);
        if (sideStart + sideLength + 4 <= data.length && (isTag(sideStart + sideLength, "Xing")
                || isTag(sideStart + sideLength, "Info"))) {
            // The encoder's summary frame holds no sound and its counts would be wrong in a cut.
            return size;
        }
        // Side information bits before the first granule's fields: main_data_begin, private
        // bits, and in MPEG 1 the scale factor selection; each granule/channel block is 59 bits
        // (MPEG 1) or 63 (MPEG 2/2.5), starting with part2_3_length (12 bits) and with
        // global_gain 21 bits into it. A block with no coded bits is silent, whatever its gain
        // (encoders leave a high one there), so it counts as 0.
        int bit = mpeg1 ? 9 + (nch == 1 ? 5 : 3) + 4 * nch : 8 + nch;
        int blocks = (mpeg1 ? 2 : 1) * nch;
        int gain = 0;
        for (int i = 0; i < blocks; i++, bit += mpeg1 ? 59 : 63) {
            if (readBits(sideStart, bit, 12) != 0) {
                gain = Math.max(gain, readBits(sideStart, bit + 21, 8));
            }
        }
        if (numFrames == 0) {
            sampleRate = rate;
            channels = nch;
            samplesPerFrame = mpeg1 ? 1152 : 576;
        }
        addFrame(pos, size, gain);
        return size;
    }

    private boolean isTag(int pos, String tag) {
        for (int i = 0; i < 4; i++) {
            if (data[pos + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** Reads count bits (at most 12 here), most significant first, from bit offset of start. */
    private int readBits(int start, int bitOffset, int count) {
        int value = 0;
        for (int i = bitOffset; i < bitOffset + count; i++) {
            value = (value << 1) | ((data[start + i / 8] >> (7 - i % 8)) & 1);
        }
        return value;
    }

    @Override
    public String getMimeType() {
        return "audio/mpeg";
    }
}
