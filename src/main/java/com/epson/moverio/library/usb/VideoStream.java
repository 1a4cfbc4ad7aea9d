/*
 * Runs one video stream of a USB device. It parses the device's unit and control records, starts
 * and stops capture, and hands filled frames to a FrameListener and, when one is attached and
 * ready, to a UsbRecorder. start builds a fixed pool of bufferCount frames that moves between
 * pendingFrames and readyFrames. A producer thread takes free frames and queues them: EncodeThread
 * when whole frames are read, or ReadThread feeding a VideoDecoder whose FrameDecoder sink fills
 * the frames for decoded H.264. DispatchThread delivers each frame and returns it to the pool.
 * start and stop take one shared lock, stop joins every thread before the queues are dropped, and
 * still capture runs on its own SnapshotThread.
 */
package com.epson.moverio.library.usb;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class VideoStream extends UsbStream {
    /**
     * When false, positive override sizes replace the format sizes in the size getters. It also
     * picks which thread feeds the recorder: the producer threads when true, DispatchThread when
     * false.
     */
    public boolean useOverrides;
    /**
     * When true, EncodeThread stamps each frame it reads; otherwise timestamp keeps its earlier
     * value, -1 from construction.
     */
    public boolean timestamps;
    /**
     * A copy of the format given to the last start; it is null before the first start, so getWidth
     * and getHeight return 0.
     */
    public StreamFormat format;

    /**
     * Filled by readDescriptors, then emptied and set to null by reset.
     */
    public List<UnitDescriptor> units;

    /**
     * Chosen in readDescriptors together with decoderMode; reset releases it and returns
     * decoderMode to DEFAULT.
     */
    private Releasable releaser;
    private int decoderMode;

    /**
     * Each override counts only while useOverrides is false and the value is positive, so 0 means
     * no override.
     */
    int overrideWidth;
    int overrideHeight;
    int overrideDecodeWidth;

    /**
     * start and stop both hold this lock, so neither can run while the other is half done.
     */
    private Object lock;
    /**
     * The output width set by start, which may be raised to the decoder's reported width;
     * getDecodeWidth falls back to it.
     */
    private int width;
    /**
     * When false, DispatchThread still cycles frames and may feed the recorder, but it skips
     * listener.onFrame.
     */
    boolean deliverFrames;
    boolean decodeEnabled;
    /**
     * The size of the frame pool and the capacity of both queues, so returning a frame to either
     * queue cannot overflow while exactly this many frames circulate.
     */
    private int bufferCount;
    private int queueDepth;
    public boolean paused;
    boolean autoResize;
    /**
     * Handed to the decoder before it starts, but only when nonzero.
     */
    private int controlValue;
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;

    int height;
    VideoDecoder decoder;
    public boolean running;
    boolean closed;
    /**
     * The recorder sink, cast to UsbRecorder before frames are queued; stop clears it first so no
     * more frames are queued to it.
     */
    Readable codec;
    boolean started;
    byte[] readBuffer;
    /**
     * The caller sets snapshotFrame and snapshotListener before startStillCapture; when
     * SnapshotThread finishes it clears snapshotFrame and itself, but not the listener.
     */
    public Frame snapshotFrame;
    public Thread snapshotThread;
    public FrameListener snapshotListener;
    FrameListener listener;
    private Thread streamThread;
    private Thread dispatchThread;
    MediaCodecUtil.PixelFormat pixelFormat;
    /**
     * Frames filled by a producer and waiting for DispatchThread.
     */
    ArrayBlockingQueue<Frame> readyFrames;
    /**
     * Free frames waiting to be filled; DispatchThread returns each handled frame here.
     */
    ArrayBlockingQueue<Frame> pendingFrames;
    /**
     * Holds one FormatSupport per compression format, each created on its first query.
     */
    private Map<CompressionFormat, FormatSupport> formatSupport;

    /**
     * Monitor used to pass one decoded H.264 picture to SnapshotThread; it is non-null only while
     * an H.264 capture is running.
     */
    Object snapshotLock;
    /**
     * Set by FrameDecoder after it copies into snapshotFrame, and cleared by SnapshotThread before
     * it waits.
     */
    boolean snapshotReady;

    /**
     * Starts with two pooled frames, decoding, delivery and auto-resize on, no overrides and
     * DEFAULT decoder mode; readDescriptors runs later to fill the units.
     */
    VideoStream(UsbDevice device, int id) {
        super(device, id);

        this.lock = new Object();
        this.deliverFrames = true;
        this.decodeEnabled = true;
        this.closed = false;
        this.started = false;
        this.useOverrides = true;
        this.queueDepth = 1;
        this.formatSupport = new HashMap<CompressionFormat, FormatSupport>(2);
        this.pixelFormat = null;
        this.autoResize = true;
        this.releaser = null;
        this.decoderMode = DecoderMode.DEFAULT;
        this.overrideWidth = 0;
        this.overrideHeight = 0;
        this.overrideDecodeWidth = 0;
        this.timestamps = false;
        this.snapshotLock = null;
        this.snapshotReady = false;

        this.controlValue = 0;
        this.bufferCount = 2;
    }

    @Override
    public final StreamType getStreamType() {
        return StreamType.VIDEO;
    }

    @Override
    protected final void readDescriptors() throws UsbRecordException {
        // The buffer is read from its current position as one count byte followed by that many
        // unit records.
        ReadBuffer buffer = new ReadBuffer();

        UsbJNI.b(this.nativeHandle, buffer.buffer.array());

        // The count is a signed byte, so 128 and above read as negative and the ArrayList
        // constructor throws IllegalArgumentException; a count of 0 gives an empty list.
        byte count = buffer.buffer.get();

        this.units = new ArrayList<UnitDescriptor>(count);

        for(int i = 0; i < count; i++) {
            this.units.add(new UnitDescriptor(buffer));
        }

        // Only the first matching branch applies: the UsbJNI.h test comes before the two product
        // and vendor ID pairs, and with no match no releaser is kept.
        if(UsbJNI.h(this.nativeHandle)) {
            this.releaser = new StreamReleaser(this);

            this.decoderMode = DecoderMode.PROCESSING;
        }
        else if(UsbDeviceInfo.getProductId() == 0xf111 && UsbDeviceInfo.getVendorId() == 0x2588) {
            this.releaser = new HdrStatusRequest(this);

            this.decoderMode = DecoderMode.DEVICE_A;
        }
        else if(UsbDeviceInfo.getProductId() == 0xf220 && UsbDeviceInfo.getVendorId() == 0x2588) {
            this.releaser = new HdrRequest(this);

            this.decoderMode = DecoderMode.DEVICE_B;
        }
        else {
            this.decoderMode = DecoderMode.DEFAULT;
        }
    }

    /**
     * A null format throws NullPointerException, while a null compression just gives false.
     */
    public static boolean isH264Format(StreamFormat format) {
        return format.compression == CompressionFormat.H264;
    }

    @Override
    protected final void transfer(long[] endpointFeatures, long payloadSize, int endpointId) throws UsbRecordException {
        UsbJNI.a(endpointFeatures, payloadSize, endpointId);
    }

    @Override
    protected final void disposeHandle(long handle) {
        UsbJNI.e(handle);
    }

    /**
     * Stops streaming first, while the handle is still held, so all threads are joined before
     * super.close. It then clears each unit's id and controls, drops the units list, and releases
     * any releaser, returning decoderMode to DEFAULT.
     */
    @Override
    final void reset() {
        this.stop();

        if(this.units != null) {
            for(int i = 0; i < this.units.size(); i++) {
                UnitDescriptor unit = this.units.get(i);

                unit.id = 0;

                // Calling removeAll with the list itself empties it.
                unit.controls.removeAll(unit.controls);
            }

            this.units.removeAll(this.units);

            this.units = null;
        }

        if(this.releaser != null) {
            this.releaser.release();

            this.decoderMode = DecoderMode.DEFAULT;
            this.releaser = null;
        }

        super.close();
    }

    /**
     * The answer comes from FormatSupport.enabled, which starts null and is filled from
     * probeFormat on the first call; later calls reuse the cached value.
     */
    public final boolean supportsFormat(CompressionFormat format) {
        FormatSupport support = this.getFormatSupport(format);

        if(support.enabled == null) {
            support.enabled = this.probeFormat(format);
        }

        return support.enabled;
    }

    /**
     * Creates the cache entry on first use, so the result is never null.
     */
    private FormatSupport getFormatSupport(CompressionFormat format) {
        FormatSupport support = this.formatSupport.get(format);

        if(support == null) {
            support = new FormatSupport();

            this.formatSupport.put(format, support);
        }

        return support;
    }

    /**
     * The native answer for format.code is stored on the first call and unboxed on every call, so
     * each format is probed once per stream object.
     */
    public final boolean probeFormat(CompressionFormat format) {
        FormatSupport support = this.getFormatSupport(format);

        if(support.probed == null) {
            support.probed = UsbJNI.a(this.nativeHandle, format.code);
        }

        return support.probed;
    }

    /**
     * Sets up the native side for streamFormat scaled to width by height, builds the frame pool,
     * and starts the producer and dispatch threads. It throws if the stream is already running, if
     * compression or pixelFormat is missing, or if the requested size is smaller than the stream
     * size in either direction. For a 1280x720 stream, 640x480 throws IllegalArgumentException
     * while 1920x1080 is accepted.
     */
    public final void start(StreamFormat streamFormat, int width, int height, boolean decodeEnabled, FrameListener listener) throws UsbRecordException {
        synchronized(this.lock) {
            if(this.running) {
                throw new UsbRecordException(UsbErrorCode.STREAMING_STARTED);
            }
            else if(streamFormat.compression == null || streamFormat.pixelFormat == null) {
                throw new IllegalArgumentException();
            }
            else if(width < streamFormat.width || height < streamFormat.height) {
                throw new IllegalArgumentException();
            }

            // Both queues are made fresh on each start, each sized to the pool, because stop drops
            // them.
            this.pendingFrames = new ArrayBlockingQueue<Frame>(this.bufferCount);
            this.readyFrames = new ArrayBlockingQueue<Frame>(this.bufferCount);

            boolean useNativeDecoder = decodeEnabled;

            this.decodeEnabled = decodeEnabled;

            // H.264 is decoded by VideoDecoder, not by the native side
            if(VideoStream.isH264Format(streamFormat)) {
                useNativeDecoder = false;
            }

            // Sends the stream size and the requested output size, with the native decoder flag
            // worked out above.
            UsbJNI.a(this.nativeHandle, streamFormat.compression.code, streamFormat.pixelFormat.code, streamFormat.width, streamFormat.height, width, height, streamFormat.stride, useNativeDecoder);

            this.width = width;
            this.height = height;

            // Stores a copy, so later changes to the caller's StreamFormat do not reach the
            // running stream.
            this.format = new StreamFormat(streamFormat.compression, streamFormat.pixelFormat, streamFormat.width, streamFormat.height, streamFormat.stride, streamFormat.frameInterval, streamFormat.maxFrameSize, streamFormat.bufferSize);

            this.listener = listener;
            // running is set before any thread starts, because each thread loop ends as soon as it
            // reads false.
            this.running = true;

            if(VideoStream.isH264Format(streamFormat) && this.decodeEnabled) {
                this.streamThread = new ReadThread();

                // The read buffer is two fifths of width times height bytes; for 1920x1080 that is
                // 2073600 * 2 / 5 = 829440 bytes.
                this.readBuffer = new byte[(streamFormat.width * streamFormat.height) * 2 / 5];

                // The sink starts at the requested output size and is resized below once the
                // decoder reports its own size.
                FrameDecoder outputSink = new FrameDecoder(streamFormat.width, streamFormat.height, this.width, this.height, this.autoResize);

                this.decoder = new VideoDecoder(this, outputSink, this.autoResize);

                try {
                    // Zero means no value, so no control is applied.
                    if(this.controlValue != 0) {
                        this.decoder.controlValue = this.controlValue;

                        this.decoder.applyControl();
                    }

                    this.decoder.start();

                    // The output size can only grow to match the decoder. For a 1920x1080 request
                    // and a decoded 1920x1088, height becomes 1088, and both the sink and the
                    // pooled frames are sized for 1920x1088.
                    int streamWidth = this.decoder.decodedWidth;
                    int streamHeight = this.decoder.decodedHeight;

                    if(streamWidth > this.width) {
                        this.width = streamWidth;
                    }

                    if(streamHeight > this.height) {
                        this.height = streamHeight;
                    }

                    outputSink.resize(this.width, this.height);
                }
                catch(IOException e) {
                    throw new UsbRecordException(UsbErrorCode.ERROR_DECODE, "Decoder start error.", e);
                }
            }
            else {
                // Every other case, including H.264 with decoding off, reads whole frames on
                // EncodeThread.
                this.streamThread = new EncodeThread();
            }

            // The frames are built after width and height may have grown, so each holds a full
            // output picture; undecoded frames are sized from the stream format instead.
            for(int i = 0; i < this.bufferCount; i++) {
                Frame frame;

                if(this.decodeEnabled) {
                    frame = new Frame(this.width, this.height, this.pixelFormat);

                    this.pendingFrames.add(frame);
                }
                else {
                    frame = new Frame(true, streamFormat);

                    this.pendingFrames.add(frame);
                }
            }

            // The producer starts before DispatchThread, and both poll with a 100 ms timeout so
            // they notice when running turns false.
            this.streamThread.start();

            this.dispatchThread = new DispatchThread();

            this.dispatchThread.start();
        }
    }

    /**
     * Tears down in a fixed order under the same lock as start. running goes false first so each
     * loop ends within one 100 ms poll, the recorder is detached, and the producer is joined
     * before its decoder stops. DispatchThread and any SnapshotThread are joined before the queues
     * are emptied and dropped. An interrupt during a join is swallowed, and every step checks for
     * null or a zero handle, so stop can run before start or more than once.
     */
    public final void stop() {
        synchronized(this.lock) {
            this.running = false;
            this.codec = null;

            if(this.nativeHandle != 0) {
                UsbJNI.g(this.nativeHandle);
            }

            if(this.streamThread != null) {
                this.streamThread.interrupt();

                try {
                    this.streamThread.join();
                }
                catch(InterruptedException e) {
                }

                this.streamThread = null;
            }

            if(this.decoder != null) {
                // The decoder stops only after ReadThread has been joined, so no decode call can
                // run against a stopped decoder.
                this.decoder.stop();

                this.decoder = null;

                this.readBuffer = null;
            }

            if(this.nativeHandle != 0) {
                UsbJNI.f(this.nativeHandle);
            }

            if(this.dispatchThread != null) {
                this.dispatchThread.interrupt();

                try {
                    this.dispatchThread.join();
                }
                catch(InterruptedException e) {
                }

                this.dispatchThread = null;
            }

            // Read once: the snapshot thread clears the field itself when it finishes.
            Thread snapshot = this.snapshotThread;
            if(snapshot != null) {
                snapshot.interrupt();

                try {
                    snapshot.join();
                }
                catch(InterruptedException e) {
                }

                this.snapshotThread = null;
            }

            if(this.pendingFrames != null) {
                // Removes the head until the iterator finds nothing, which empties the queue
                // before the reference is dropped.
                while(this.pendingFrames.iterator().hasNext()) {
                    this.pendingFrames.remove(this.pendingFrames.iterator().next());
                }

                this.pendingFrames = null;
            }

            if(this.readyFrames != null) {
                while(this.readyFrames.iterator().hasNext()) {
                    this.readyFrames.remove(this.readyFrames.iterator().next());
                }

                this.readyFrames = null;
            }

            this.listener = null;
        }
    }

    /**
     * The override wins only when useOverrides is false and the override is positive; otherwise
     * the result is the started format's width, or 0 before any start. With useOverrides false,
     * overrideWidth 800 and a 1280-wide format, this returns 800.
     */
    protected final int getWidth() {
        if(!this.useOverrides && this.overrideWidth > 0) {
            return this.overrideWidth;
        }

        return this.format == null ? 0 : this.format.width;
    }

    /**
     * Uses the same override rule, but falls back to the output width from start, which can be
     * wider than the format.
     */
    protected final int getDecodeWidth() {
        if(!this.useOverrides && this.overrideDecodeWidth > 0) {
            return this.overrideDecodeWidth;
        }

        return this.width;
    }

    /**
     * Uses the same rule as getWidth, applied to height.
     */
    protected final int getHeight() {
        if(!this.useOverrides && this.overrideHeight > 0) {
            return this.overrideHeight;
        }

        return this.format == null ? 0 : this.format.height;
    }

    /**
     * Reads one still frame into snapshotFrame on a SnapshotThread, which hands it to
     * snapshotListener; both are set by the caller first.
     */
    public final void startStillCapture() throws UsbRecordException {
        // It is a calling-sequence error if a capture is already running or if the frame or
        // listener is missing; because SnapshotThread clears snapshotFrame when done, each capture
        // needs a new frame.
        if(this.snapshotThread != null || this.snapshotFrame == null || this.snapshotListener == null) {
            throw new UsbRecordException(UsbErrorCode.INVALID_CALLING_SEQUENCE);
        }

        this.snapshotThread = new SnapshotThread();

        this.snapshotThread.start();
    }

    /**
     * Throws UNSUPPORTED_OPERATION when not streaming, so a SnapshotThread started while stopped
     * ends in onError.
     */
    public final boolean isH264Active() throws UsbRecordException {
        if(this.running && this.format != null) {
            return VideoStream.isH264Format(this.format);
        }

        throw new UsbRecordException(UsbErrorCode.UNSUPPORTED_OPERATION);
    }

    /**
     * Describes one stream format by compression, pixel layout, size, stride, frame interval and
     * buffer sizes.
     */
    public static final class StreamFormat {
        public CompressionFormat compression;
        public int width;
        public int height;

        int bufferSize;
        short frameInterval;
        PixelFormat pixelFormat;

        int stride;
        int maxFrameSize;

        /**
         * The pixel format defaults to UNKNOWN, and the interval and both sizes default to 0.
         */
        public StreamFormat(CompressionFormat format, int width, int height, int stride) {
            this(format, PixelFormat.UNKNOWN, width, height, stride);
        }

        private StreamFormat(CompressionFormat format, PixelFormat pixel, int width, int height, int stride) {
            this(format, pixel, width, height, stride, (short)0, 0, 0);
        }

        public StreamFormat(CompressionFormat format, PixelFormat pixel, int width, int height, int stride, short interval, int frameSize, int bufferSize) {
            this.pixelFormat = PixelFormat.UNKNOWN;
            this.frameInterval = 0;

            this.compression = format;
            this.pixelFormat = pixel;
            this.width = width;
            this.height = height;
            this.stride = stride;
            this.frameInterval = interval;
            this.maxFrameSize = frameSize;
            this.bufferSize = bufferSize;
        }

        /**
         * Two formats match when compression, pixel format, width, height and stride agree;
         * frameInterval, maxFrameSize and bufferSize are ignored. Any other type of object falls
         * to Object.equals, which gives false.
         */
        @Override
        public final boolean equals(Object object) {
            if(object instanceof StreamFormat) {
                StreamFormat other = (StreamFormat)object;

                return (other.compression == this.compression) && (other.pixelFormat == this.pixelFormat) && (other.width == this.width) && (other.height == this.height) && (other.stride == this.stride);
            }

            return super.equals(object);
        }

        /**
         * Gives, for example, H264/1920x1080.
         */
        @Override
        public final String toString() {
            return "" + this.compression + '/' + this.width + 'x' + this.height;
        }
    }

    /**
     * onFrame runs on DispatchThread with a pooled frame that goes straight back to the pool to be
     * refilled, so a listener that keeps the data must copy it. onError receives failures from
     * each worker thread.
     */
    public interface FrameListener {
        void onFrame(Frame frame) throws UsbRecordException;

        void onError(Throwable t);
    }

    /**
     * Each code is matched against the control bytes of InputTerminal units.
     */
    public enum CameraControl implements Control {
        SCANNING_MODE(1),
        AUTO_EXPOSURE_MODE(2),
        AUTO_EXPOSURE_PRIORITY(3),
        EXPOSURE_TIME_ABSOLUTE(4),
        EXPOSURE_TIME_RELATIVE(5),
        FOCUS_ABSOLUTE(6),
        FOCUS_RELATIVE(7),
        FOCUS_AUTO(8),
        IRIS_ABSOLUTE(9),
        IRIS_RELATIVE(10),
        ZOOM_ABSOLUTE(11),
        ZOOM_RELATIVE(12),
        PAN_TILT_ABSOLUTE(13),
        PAN_TILT_RELATIVE(14),
        ROLL_ABSOLUTE(15),
        ROLL_RELATIVE(16),
        PRIVACY(17);

        private int code;

        CameraControl(int code) {
            this.code = code;
        }
    }

    /**
     * code is sent to the native side by start.
     */
    public enum PixelFormat {
        UNKNOWN(0),
        YUY2(1),
        UYVY(2),
        RGB565(3),
        GRAY8(4),
        GRAY10(5),
        I420(6),
        USER_UE(100);

        int code;

        PixelFormat(int code) {
            this.code = code;
        }
    }

    /**
     * Plain int constants; readDescriptors picks one and reset restores DEFAULT.
     */
    private static final class DecoderMode {
        public static final int DEFAULT = 1;
        public static final int PROCESSING = 2;
        public static final int DEVICE_A = 3;
        public static final int DEVICE_B = 4;

        private static final int[] VALUES = new int[]{1, 2, 3, 4};

        protected DecoderMode() {
        }
    }

    /**
     * Both answers are Boolean so that null can mark a question not yet asked.
     */
    private final class FormatSupport {
        Boolean probed;
        Boolean enabled;

        private FormatSupport() {
        }
    }

    /**
     * The output sink of the VideoDecoder. It copies each decoded picture into a free pooled
     * frame: directly when autoResize is on, or through scratchBuffer and a native conversion to
     * the output size when it is off. It then feeds the recorder and any waiting snapshot, and
     * queues the frame.
     */
    private final class FrameDecoder implements OutputSink {
        private boolean autoResize;

        private int formatWidth = 0;
        private int formatHeight = 0;
        private int outputWidth = 0;
        private int outputHeight = 0;

        private byte[] scratchBuffer = null;
        private int pixelFormatCode = 0;

        private FrameDecoder(int streamWidth, int streamHeight, int outputWidth, int outputHeight, boolean autoResize) {
            this.formatWidth = streamWidth;
            this.formatHeight = streamHeight;
            this.outputWidth = outputWidth;
            this.outputHeight = outputHeight;

            this.autoResize = autoResize;

            // Scratch space is width*height*3/2 bytes, so 640x480 gives 460800.
            if(!autoResize) {
                int scratchWidth = outputWidth;
                int scratchHeight = outputHeight;

                this.scratchBuffer = new byte[(scratchWidth * scratchHeight) * 3 / 2];
            }
        }

        /**
         * Grows scratchBuffer only when autoResize is off and the new size is larger; the output
         * size is taken as given either way.
         */
        final void resize(int streamWidth, int streamHeight) {
            if(!this.autoResize && (streamWidth > this.outputWidth || streamHeight > this.outputHeight)) {
                this.scratchBuffer = new byte[(streamWidth * streamHeight) * 3 / 2];
            }

            this.outputWidth = streamWidth;
            this.outputHeight = streamHeight;
        }

        @Override
        public final void consume(ByteBuffer buffer, int length) {
            // Calls made after stop, or with no buffer, are ignored.
            if(!VideoStream.this.running || buffer == null) {
                return;
            }

            // Waits for a free frame in 100 ms steps while running; once one frame is handled the
            // call returns, so each call handles at most one picture.
            while(VideoStream.this.running) {
                try {
                    Frame frame = VideoStream.this.pendingFrames.poll(100L, TimeUnit.MILLISECONDS);

                    if(frame == null) {
                        continue;
                    }

                    // The copy length is capped to the frame: a 3110400-byte picture going into a
                    // 2073600-byte frame copies 2073600 bytes.
                    frame.length = (length > frame.data.length) ? frame.data.length : length;

                    if(this.autoResize) {
                        buffer.get(frame.data, 0, frame.length);
                    }
                    else {
                        // The layout is looked up once, on the first picture, and kept for the
                        // life of this sink.
                        if(this.pixelFormatCode == 0) {
                            this.pixelFormatCode = VideoStream.this.decoder.layout == VideoDecoder.Layout.PLANAR ? MediaCodecUtil.PixelFormat.YUV420P.code : MediaCodecUtil.PixelFormat.YUV420SP.code;
                        }

                        int decodedWidth = VideoStream.this.decoder.decodedWidth;
                        int decodedHeight = VideoStream.this.decoder.decodedHeight;

                        // Grows the output when the decoder reports a bigger picture than the sink
                        // was built for.
                        if(decodedWidth > this.outputWidth || decodedHeight > this.outputHeight) {
                            this.resize(decodedWidth, decodedHeight);
                        }

                        buffer.get(this.scratchBuffer, 0, frame.length);

                        UsbJNI.a(this.pixelFormatCode, this.formatWidth, this.formatHeight, decodedWidth, decodedHeight, this.scratchBuffer, this.outputWidth, this.outputHeight, frame.data);
                    }

                    // With useOverrides true, decoded frames reach the recorder here; with it
                    // false, DispatchThread feeds the recorder instead.
                    if(VideoStream.this.codec != null && !MediaCodecUtil.isBeforeNougat() && VideoStream.this.useOverrides && VideoStream.this.decodeEnabled && VideoStream.this.codec.isReady() && VideoStream.this.autoResize) {
                        try {
                            UsbRecorder recorder = (UsbRecorder)VideoStream.this.codec;

                            if(recorder.queueVideoFrame(frame.data, frame.length)) {
                                recorder.notifyVideoFrame();
                            }
                        }
                        catch(IllegalStateException e) {
                            // An IllegalStateException from the recorder is reported as
                            // CANNOT_USE_CODEC, and the frame is still queued.
                            VideoStream.this.listener.onError(new UsbRecordException(UsbErrorCode.CANNOT_USE_CODEC));
                        }
                    }
                    // A waiting snapshot gets a copy whether or not the recorder was fed. Both fields
                    // are read once, as SnapshotThread clears them when it gives up.
                    Object snapshotLock = VideoStream.this.snapshotLock;
                    Frame snapshotFrame = VideoStream.this.snapshotFrame;
                    if(snapshotFrame != null && snapshotLock != null && !VideoStream.this.snapshotReady) {
                        synchronized(snapshotLock) {
                            ByteBuffer.wrap(frame.data).get(snapshotFrame.data, 0, frame.length);

                            VideoStream.this.snapshotReady = true;

                            snapshotLock.notifyAll();
                        }
                    }

                    // The queue capacity equals the pool size, so this add does not overflow while
                    // the pool is whole.
                    VideoStream.this.readyFrames.add(frame);
                }
                catch(Throwable e) {
                    // Errors that arrive after stop, and interrupts, are not reported.
                    if(VideoStream.this.running && !(e instanceof InterruptedException)) {
                        VideoStream.this.listener.onError(e);
                    }

                    return;
                }

                return;
            }
        }
    }

    /**
     * Delivers one still image. For streams other than H.264 it reads straight into snapshotFrame.
     * For H.264 it waits up to 10 seconds for FrameDecoder to copy the next decoded picture. The
     * finally block clears snapshotThread, snapshotFrame and snapshotLock but leaves
     * snapshotListener set.
     */
    public final class SnapshotThread extends Thread {
        public SnapshotThread() {
        }

        @Override
        public final void run() {
            try {
                if(!VideoStream.this.isH264Active()) {
                    VideoStream.this.snapshotFrame.length = UsbJNI.d(VideoStream.this.nativeHandle, VideoStream.this.snapshotFrame.data);

                    VideoStream.this.snapshotListener.onFrame(VideoStream.this.snapshotFrame);
                }
                else {
                    // H.264 frames only exist after decoding; wait for the decoder to copy one
                    VideoStream.this.snapshotLock = new Object();

                    synchronized(VideoStream.this.snapshotLock) {
                        VideoStream.this.snapshotReady = false;

                        try {
                            // With decoding off no decoded picture arrives, so the wait ends after
                            // 10 seconds, or at an interrupt, in DECODING_DISABLED.
                            VideoStream.this.snapshotLock.wait(10000L);
                        }
                        catch(InterruptedException e) {
                        }

                        if(VideoStream.this.snapshotReady) {
                            VideoStream.this.snapshotListener.onFrame(VideoStream.this.snapshotFrame);
                        }
                        else {
                            VideoStream.this.snapshotListener.onError(new UsbRecordException(UsbErrorCode.DECODING_DISABLED));
                        }
                    }
                }
            }
            catch(Throwable e) {
                VideoStream.this.snapshotListener.onError(e);
            }
            finally {
                VideoStream.this.snapshotThread = null;
                VideoStream.this.snapshotFrame = null;
                VideoStream.this.snapshotLock = null;
            }
        }
    }

    /**
     * The consumer side of the pool: it takes each queued frame, passes it to the listener when
     * deliverFrames is on, and returns it to pendingFrames. Any throwable, including one thrown by
     * the listener, ends the loop.
     */
    private final class DispatchThread extends Thread {
        private DispatchThread() {
        }

        @Override
        public final void run() {
            try {
                while(VideoStream.this.running) {
                    Frame frame = VideoStream.this.readyFrames.poll(100L, TimeUnit.MILLISECONDS);

                    if(frame != null) {
                        if(VideoStream.this.deliverFrames) {
                            VideoStream.this.listener.onFrame(frame);
                        }

                        Readable codec = VideoStream.this.codec;

                        // The recorder is fed here only when useOverrides is false; the producer
                        // threads feed it in the other case.
                        if(VideoStream.this.running && codec != null && VideoStream.this.decodeEnabled && !VideoStream.this.useOverrides && codec.isReady()) {
                            // Before Nougat the frame goes to UsbJNI.c rather than to the
                            // recorder.
                            if(MediaCodecUtil.isBeforeNougat()) {
                                UsbJNI.c(VideoStream.this.nativeHandle, frame.data);
                            }
                            else if(!VideoStream.this.isH264Active() || VideoStream.this.autoResize) {
                                try {
                                    UsbRecorder recorder = (UsbRecorder)VideoStream.this.codec;

                                    if(recorder.queueVideoFrame(frame.data, frame.length)) {
                                        recorder.notifyVideoFrame();
                                    }
                                }
                                catch(IllegalStateException e) {
                                    VideoStream.this.listener.onError(new UsbRecordException(UsbErrorCode.CANNOT_USE_CODEC));
                                }
                            }
                        }

                        // The frame returns to the pool whether or not it was delivered or
                        // recorded.
                        VideoStream.this.pendingFrames.add(frame);
                    }
                }
            }
            catch(Throwable e2) {
                if(VideoStream.this.running && !(e2 instanceof InterruptedException)) {
                    VideoStream.this.listener.onError(e2);
                }
            }
        }
    }

    /**
     * The H.264 producer: it repeatedly passes readBuffer and the length returned by UsbJNI.a to
     * the decoder, whose sink fills the pooled frames.
     */
    private final class ReadThread extends Thread {
        private ReadThread() {
        }

        @Override
        public final void run() {
            try {
                while(VideoStream.this.running) {
                    int length = UsbJNI.a(VideoStream.this.nativeHandle, VideoStream.this.readBuffer);

                    VideoStream.this.decoder.decode(VideoStream.this.readBuffer, length);
                }
            }
            catch(Throwable e) {
                if(VideoStream.this.running && !(e instanceof InterruptedException)) {
                    VideoStream.this.listener.onError(e);
                }
            }
        }
    }

    /**
     * The producer for whole-frame reads: it takes a free frame, sets its length from UsbJNI.a
     * given the frame's array, stamps it if asked, feeds the recorder when useOverrides is true,
     * and queues it for DispatchThread.
     */
    private final class EncodeThread extends Thread {
        private EncodeThread() {
        }

        @Override
        public final void run() {
            try {
                while(VideoStream.this.running) {
                    Frame frame = VideoStream.this.pendingFrames.poll(100L, TimeUnit.MILLISECONDS);

                    if(frame != null) {
                        frame.length = UsbJNI.a(VideoStream.this.nativeHandle, frame.data);

                        if(VideoStream.this.timestamps) {
                            frame.timestamp = UsbJNI.j(VideoStream.this.nativeHandle);
                        }

                        if(VideoStream.this.codec != null && !MediaCodecUtil.isBeforeNougat() && VideoStream.this.useOverrides && VideoStream.this.decodeEnabled && VideoStream.this.codec.isReady()) {
                            try {
                                UsbRecorder recorder = (UsbRecorder)VideoStream.this.codec;

                                if(recorder.queueVideoFrame(frame.data, frame.length)) {
                                    recorder.notifyVideoFrame();
                                }
                            }
                            catch(IllegalStateException e) {
                                VideoStream.this.listener.onError(new UsbRecordException(UsbErrorCode.CANNOT_USE_CODEC));
                            }
                        }

                        VideoStream.this.readyFrames.add(frame);
                    }
                }
            }
            catch(Throwable e2) {
                if(VideoStream.this.running && !(e2 instanceof InterruptedException)) {
                    VideoStream.this.listener.onError(e2);
                }
            }
        }
    }

    /**
     * A reusable buffer whose valid byte count is in length and whose timestamp starts at -1.
     */
    public final class Frame {
        public long timestamp;
        public byte[] data;
        public int length;
        private boolean owned;

        /**
         * Public frames are not owned and, having no pixel format, take width*height*2 bytes;
         * 640x480 gives 614400.
         */
        public Frame(int width, int height) {
            this(false, width, height, null);
        }

        Frame(int width, int height, MediaCodecUtil.PixelFormat pixelFormat) {
            this(true, width, height, pixelFormat);
        }

        /**
         * Size follows the pixel format: YUV420SP and YVU420SP take width*height*3/2, BMP24 adds
         * width % 4 bytes to each row, and any other or null format falls back to width*height*2.
         */
        private Frame(boolean owned, int width, int height, MediaCodecUtil.PixelFormat pixelFormat) {
            this.timestamp = -1L;

            int size = 0;

            if(pixelFormat != null) {
                switch(pixelFormat) {
                    case YUV420SP:
                    case YVU420SP:
                        size = (width * height) * 3 / 2;
                        break;

                    case BMP24:
                        // For width 641, each row is 1923 + 1 = 1924 bytes, so 480 rows take
                        // 923520 + 54 = 923574 bytes.
                        int stride = (width * 3);

                        stride += (width % 4);

                        // pixel rows plus the 54-byte BMP header
                        size = (stride * height) + 54;

                        break;
                    default:
                        break;
                }
            }

            this.data = new byte[size == 0 ? width * height * 2 : size];

            this.owned = owned;
        }

        /**
         * Each compression format gets width*height*2 bytes, so 1920x1080 gives 4147200; a null
         * compression throws NullPointerException at the switch.
         */
        public Frame(boolean owned, StreamFormat format) {
            this.timestamp = -1L;

            int size = 0;

            switch(format.compression) {
                case UNCOMPRESSED:
                case MJPEG:
                case H264:
                    size = (format.width * format.height) * 2;

                default:
                    break;
            }

            this.data = new byte[size];

            this.owned = owned;
        }
    }

    /**
     * Each code is matched against the control bytes of ProcessingUnit units.
     */
    public enum ProcessingControl implements Control {
        BACKLIGHT_COMPENSATION(1),
        BRIGHTNESS(2),
        CONTRAST(3),
        GAIN(4),
        POWER_LINE_FREQUENCY(5),
        HUE(6),
        SATURATION(7),
        SHARPNESS(8),
        GAMMA(9),
        WHITE_BALANCE_TEMPERATURE(10),
        WHITE_BALANCE_TEMPERATURE_AUTO(11),
        WHITE_BALANCE_COMPONENT(12),
        WHITE_BALANCE_COMPONENT_AUTO(13),
        DIGITAL_MULTIPLIER(14),
        DIGITAL_MULTIPLIER_LIMIT(15),
        HUE_AUTO(16);

        private int code;

        ProcessingControl(int code) {
            this.code = code;
        }
    }

    /**
     * code is what probeFormat and start send to the native side.
     */
    public enum CompressionFormat {
        UNCOMPRESSED(1),
        MJPEG(2),
        H264(3);

        public int code;

        CompressionFormat(int code) {
            this.code = code;
        }
    }

    public interface Control {
    }

    /**
     * Each code matches the type byte of a unit record; any other byte leaves UnitDescriptor.type
     * null.
     */
    public enum UnitType {
        InputTerminal(2),
        ProcessingUnit(5),
        ExtensionUnit(6);

        private int code;

        UnitType(int code) {
            this.code = code;
        }
    }

    /**
     * One unit record: an 8-byte id, a type byte, a 16-byte GUID kept only for extension units,
     * and a 2-byte control count, 27 bytes in all, followed by that many control records.
     */
    public final class UnitDescriptor {
        public UnitType type;
        public long id;
        public List<ControlDescriptor> controls;
        private byte[] extensionGuid;

        private UnitDescriptor(ReadBuffer buffer) {
            UnitType foundType = null;

            byte[] guid = new byte[16];

            this.id = buffer.buffer.getLong();

            byte typeCode = buffer.buffer.get();

            for(UnitType unitType : UnitType.values()) {
                if(unitType.code == typeCode) {
                    foundType = unitType;

                    break;
                }
            }

            // An unknown type code leaves null here; if the unit then has any controls,
            // ControlDescriptor's switch on the null type throws NullPointerException.
            this.type = foundType;

            // The GUID bytes are read for every type so that the next field lines up.
            buffer.read(guid);

            if(this.type == UnitType.ExtensionUnit) {
                this.extensionGuid = guid;
            }

            // The count is a signed short, so a negative value makes the ArrayList constructor
            // throw IllegalArgumentException.
            short count = buffer.buffer.getShort();

            this.controls = new ArrayList<ControlDescriptor>(count);

            for(int i = 0; i < count; i++) {
                this.controls.add(new ControlDescriptor(this, buffer));
            }
        }
    }

    /**
     * One 47-byte control record: an 8-byte id, a control code byte, a 2-byte size, a flags byte,
     * then minimum, maximum, default and current values as 8-byte longs, one skipped byte, and two
     * sub-control code bytes.
     */
    public final class ControlDescriptor {
        public Control[] subControls;

        private int size;

        public long index;
        public long id;
        public UnitDescriptor unit;
        public Control control;

        public int flags;
        public long minimum;
        public long maximum;
        public long defaultValue;
        public long currentValue;

        private ControlDescriptor(UnitDescriptor unit, ReadBuffer buffer) {
            Control tmpCtrl = null;
            Control tmpSubCtrl = null;

            this.unit = unit;
            this.id = buffer.buffer.getLong();

            byte controlCode = buffer.buffer.get();

            // The code is looked up in the enum for the unit's type, and an unmatched code leaves
            // control null; extension units wrap any code as an ExtensionControl.
            switch(this.unit.type) {
                case ProcessingUnit:
                    for(ProcessingControl control : ProcessingControl.values()) {
                        if(control.code == controlCode) {
                            tmpCtrl = control;

                            break;
                        }
                    }

                    break;
                case InputTerminal:
                    for(CameraControl control : CameraControl.values()) {
                        if(control.code == controlCode) {
                            tmpCtrl = control;

                            break;
                        }
                    }

                    break;
                case ExtensionUnit:
                    tmpCtrl = new ExtensionControl(controlCode);

                    break;
                default:
                    throw new IllegalArgumentException();
            }

            this.control = tmpCtrl;

            this.size = buffer.buffer.getShort();

            // The flags byte is sign-extended, so 0x81 becomes -127.
            this.flags = buffer.buffer.get();

            this.minimum = buffer.buffer.getLong();
            this.maximum = buffer.buffer.getLong();
            this.defaultValue = buffer.buffer.getLong();
            this.currentValue = buffer.buffer.getLong();

            // This byte is read only to keep the sub-control codes aligned.
            buffer.buffer.get();

            byte b1 = buffer.buffer.get();
            byte b2 = buffer.buffer.get();

            // Sub-controls exist only when the first code is positive: one slot, or two when the
            // second is also positive. If b1 is 0 or negative, subControls stays null even when b2
            // is set.
            if(b1 > 0) {
                this.subControls = new Control[b2 > 0 ? 2 : 1];

                switch(this.unit.type) {
                    case ProcessingUnit:
                        for(ProcessingControl control : ProcessingControl.values()) {
                            if(control.code == b1) {
                                tmpSubCtrl = control;

                                break;
                            }
                        }

                        break;
                    case InputTerminal:
                        for(CameraControl control : CameraControl.values()) {
                            if(control.code == b1) {
                                tmpSubCtrl = control;

                                break;
                            }
                        }

                        break;
                    case ExtensionUnit:
                        tmpSubCtrl = new ExtensionControl(b1);

                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                this.subControls[0] = tmpSubCtrl;

                if(b2 > 0) {
                    Control tmpSubCtrl2 = null;

                    switch(this.unit.type) {
                        case ProcessingUnit:
                            for(ProcessingControl control : ProcessingControl.values()) {
                                if(control.code == b2) {
                                    tmpSubCtrl2 = control;

                                    break;
                                }
                            }

                            break;
                        case InputTerminal:
                            for(CameraControl control : CameraControl.values()) {
                                if(control.code == b2) {
                                    tmpSubCtrl2 = control;

                                    break;
                                }
                            }

                            break;
                        case ExtensionUnit:
                            tmpSubCtrl2 = new ExtensionControl(b2);

                            break;
                        default:
                            throw new IllegalArgumentException();
                    }

                    this.subControls[1] = tmpSubCtrl2;
                }
            }
        }
    }

    /**
     * Wraps a raw extension selector, sign-extended from its byte; toString prints it in decimal,
     * so a byte of 0x90 prints -112.
     */
    public static final class ExtensionControl implements Control {
        public int selector;

        private ExtensionControl(int selector) {
            this.selector = selector;
        }

        @Override
        public final String toString() {
            return Integer.toString(this.selector);
        }
    }
}
