package com.epson.moverio.library.usb;

/**
 * PCM audio with its channel count, sample rate and buffer size in bytes.
 */
public final class UsbPcmAudioSource extends UsbAudioSource {
    public final int channelCount;
    public final int sampleRate;
    public final int bufferSize;

    public UsbPcmAudioSource(int channelCount, int sampleRate, int bufferSize) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }
}
