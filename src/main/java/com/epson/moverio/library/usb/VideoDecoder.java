package com.epson.moverio.library.usb;

import java.io.IOException;

/**
 * H.264 decoder of a VideoStream; each decoded buffer goes to the OutputSink.
 */
final class VideoDecoder {
    enum Layout {
        PLANAR,
        SEMI_PLANAR
    }

    int controlValue;
    int decodedWidth;
    int decodedHeight;
    Layout layout = Layout.SEMI_PLANAR;

    private final VideoStream stream;
    private final OutputSink sink;

    VideoDecoder(VideoStream stream, OutputSink sink, boolean autoResize) {
        this.stream = stream;
        this.sink = sink;
    }

    void applyControl() {
    }

    /**
     * No H.264 decoder is available on this build.
     */
    void start() throws IOException {
        throw new IOException("H.264 decoding is not available.");
    }

    void decode(byte[] data, int length) {
    }

    void stop() {
    }
}
