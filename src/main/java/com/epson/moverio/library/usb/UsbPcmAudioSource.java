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

    /**
     * Hands a block of samples to the recorder that takes this source, if one records.
     */
    public void write(byte[] pcm, int length) {
        UsbRecorder target = recorder;
        if (target != null && target.queueAudioFrame(pcm, length)) {
            target.notifyAudioFrame();
        }
    }
}
