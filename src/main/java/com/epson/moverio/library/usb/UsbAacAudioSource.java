package com.epson.moverio.library.usb;

import java.util.List;

/**
 * AAC audio from the device, held through a native handle. The formats are read from the device
 * on first use.
 */
public final class UsbAacAudioSource extends UsbAudioSource {
    public final long handle;
    public boolean enabled;
    public int sampleRate;
    List<AudioFormatEntry> inputFormats;
    List<AudioFormatEntry> outputFormats;

    public UsbAacAudioSource(long handle, int sampleRate) {
        this.handle = handle;
        this.sampleRate = sampleRate;
    }

    /**
     * One format entry: a 4-byte sample rate and a 1-byte channel count.
     */
    static final class AudioFormatEntry {
        final int sampleRate;
        final int channelCount;

        AudioFormatEntry(NativeBuffer response) {
            sampleRate = response.buffer.getInt();
            channelCount = response.buffer.get();
        }
    }
}
