package com.fensarix.ringtonemaker.soundfile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * A sound file read as a list of whole frames, each with a gain for the waveform. The frames are
 * kept as byte ranges of the file, so a selection is written back by copying them unchanged.
 */
public abstract class SoundFile {

    protected byte[] data;
    protected int numFrames;
    protected int[] frameOffsets = new int[64];
    protected int[] frameSizes = new int[64];
    protected int[] frameGains = new int[64];
    protected int sampleRate;
    protected int channels;
    protected int samplesPerFrame;

    /**
     * Reads the file whose extension names its format; other extensions are refused, so the
     * caller can show its error instead of a waveform.
     */
    public static SoundFile create(String path) throws IOException {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        SoundFile soundFile;
        if (ext.equals("mp3")) {
            soundFile = new Mp3File();
        } else if (ext.equals("amr")) {
            soundFile = new AmrFile();
        } else {
            throw new IOException("Unsupported file type: " + path);
        }
        File file = new File(path);
        soundFile.data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(soundFile.data);
        }
        soundFile.parse();
        if (soundFile.numFrames == 0) {
            throw new IOException("No audio frames in " + path);
        }
        return soundFile;
    }

    /** Walks data and calls addFrame for every whole frame found. */
    protected abstract void parse() throws IOException;

    /** The type registered in the media store for files of this format. */
    public abstract String getMimeType();

    /** Bytes that go before the frames in a written file. */
    protected byte[] getHeader() {
        return new byte[0];
    }

    protected void addFrame(int offset, int size, int gain) {
        if (numFrames == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameSizes = Arrays.copyOf(frameSizes, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameOffsets[numFrames] = offset;
        frameSizes[numFrames] = size;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /** One gain per frame; only frames below getNumFrames() are valid. */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /** Writes frames [startFrame, endFrame) after this format's header into outFile. */
    public void writeFile(File outFile, int startFrame, int endFrame) throws IOException {
        try (OutputStream out = new FileOutputStream(outFile)) {
            out.write(getHeader());
            for (int i = startFrame; i < endFrame; i++) {
                out.write(data, frameOffsets[i], frameSizes[i]);
            }
        }
    }
}
