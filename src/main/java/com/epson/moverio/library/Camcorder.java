package com.epson.moverio.library;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.epson.moverio.library.usb.UsbPcmAudioSource;

/**
 * The sound of a recording: the phone's microphone, read on a thread of its own and handed, while
 * enabled, to the recorder that takes its source.
 */
public final class Camcorder {
    public interface ErrorCallback {
        void onError(Throwable th);
    }

    /**
     * enabled: the sound is wanted; failed: it could not be started.
     */
    public static final class State {
        public boolean enabled;
        public boolean failed;
    }

    private static final int SAMPLE_RATE = 44100;

    public final State state = new State();
    UsbPcmAudioSource source;
    private AudioRecord audioRecord;
    private Thread reader;

    /**
     * Opens the microphone; a restart first drops what an earlier prepare opened.
     */
    public void prepare(boolean restart) throws LibraryException {
        if (restart) {
            release();
        }
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = size <= 0 ? null : new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            state.failed = true;
            throw new LibraryException(LibraryErrorCode.CANNOT_USE_CODEC);
        }
        source = new UsbPcmAudioSource(1, SAMPLE_RATE, size * 2);
        state.failed = false;
    }

    /**
     * Starts the microphone; a recorder that cannot take the sound is reported to the callback.
     */
    public void start(ErrorCallback callback) throws LibraryException {
        audioRecord.startRecording();
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            state.failed = true;
            throw new LibraryException(LibraryErrorCode.CANNOT_USE_CODEC);
        }
        AudioRecord record = audioRecord;
        UsbPcmAudioSource pcm = source;
        reader = new Thread(() -> {
            byte[] buffer = new byte[pcm.bufferSize];
            while (!Thread.currentThread().isInterrupted()) {
                int length = record.read(buffer, 0, buffer.length);
                try {
                    if (length > 0 && state.enabled) {
                        pcm.write(buffer, length);
                    }
                } catch (IllegalStateException e) {
                    callback.onError(new LibraryException(LibraryErrorCode.CANNOT_USE_CODEC));
                }
            }
        });
        reader.start();
    }

    public void release() {
        if (reader != null) {
            reader.interrupt();
            try {
                reader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reader = null;
        }
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
