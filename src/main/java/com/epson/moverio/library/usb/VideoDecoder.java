package com.epson.moverio.library.usb;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 decoder of a VideoStream, on the platform's decoder: each decoded buffer goes to the
 * OutputSink, with the decoded size and plane layout the decoder reports.
 */
final class VideoDecoder {
    enum Layout {
        PLANAR,
        SEMI_PLANAR
    }

    /**
     * A value the stream asks the decoder to apply; VideoStream sets none on this build.
     */
    int controlValue;
    int decodedWidth;
    int decodedHeight;
    Layout layout = Layout.SEMI_PLANAR;

    private final VideoStream stream;
    private final OutputSink sink;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    VideoDecoder(VideoStream stream, OutputSink sink, boolean autoResize) {
        this.stream = stream;
        this.sink = sink;
    }

    void applyControl() {
        // no decoder setting stands for a control value yet
    }

    void start() throws IOException {
        MediaCodecInfo decoder = MediaCodecUtil.findDecoder("video/avc");
        if (decoder == null) {
            throw new IOException("No H.264 decoder.");
        }
        codec = MediaCodec.createByCodecName(decoder.getName());
        codec.configure(MediaFormat.createVideoFormat("video/avc", stream.getWidth(), stream.getHeight()), null, null, 0);
        codec.start();
        readOutputFormat(codec.getOutputFormat());
    }

    private void readOutputFormat(MediaFormat format) {
        decodedWidth = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : stream.getWidth();
        decodedHeight = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : stream.getHeight();
        if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            int color = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            layout = color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
                    ? Layout.PLANAR : Layout.SEMI_PLANAR;
        }
    }

    /**
     * Queues one compressed frame and hands every decoded buffer that is ready to the sink.
     */
    void decode(byte[] data, int length) {
        int input = codec.dequeueInputBuffer(10000);
        if (input >= 0 && length > 0) {
            ByteBuffer buffer = codec.getInputBuffer(input);
            buffer.clear();
            buffer.put(data, 0, length);
            codec.queueInputBuffer(input, 0, length, System.nanoTime() / 1000, 0);
        }
        for (int output; (output = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
            if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                readOutputFormat(codec.getOutputFormat());
            } else if (output >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(output);
                buffer.position(info.offset);
                sink.consume(buffer, info.size);
                codec.releaseOutputBuffer(output, false);
            }
        }
    }

    void stop() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
