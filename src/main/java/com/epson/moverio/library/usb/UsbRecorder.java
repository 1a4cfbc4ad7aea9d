/*
 * Records a video stream, and optionally audio, to a file. Below Nougat the work goes to native
 * code through nativeHandle. From Nougat on, startRecording builds an H.264 MediaCodec encoder, an
 * optional AAC encoder and an MP4 MediaMuxer, then starts one drain thread per encoder.
 * queueVideoFrame and queueAudioFrame feed encoder input, while notifyVideoFrame and
 * notifyAudioFrame raise a pending count that wakes the matching drain thread, which pulls output
 * through drainEncoder. The muxer starts only once every needed encoder has reported its output
 * format, and earlier output is held back. stop clears recording, asks each thread to exit, waits
 * briefly on exitLock, then releases the codecs and the muxer.
 */
package com.epson.moverio.library.usb;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.epson.moverio.library.usb.MediaCodecUtil.PixelFormat;
import com.epson.moverio.library.usb.MediaCodecUtil.PixelFormatConversion;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

@SuppressLint("NewApi")
public final class UsbRecorder implements Readable {

    /**
     * Read by the feed methods, drain loops and isReady. stop clears it first so those loops end.
     */
    public boolean recording;	//録画中フラグ
    /**
     * Checked only on the pre-Nougat path, where startRecording refuses to start until it is true.
     */
    public boolean fileOpened;	//ファイル書き込み

    /**
     * Native recorder handle, used only before Nougat. 0 means none was created, which
     * ensureInitialized reports as a calling-sequence error.
     */
    public long nativeHandle;
    public String outputPath;

    /**
     * Bits per second for the video encoder. It is read in startRecording, so a change takes
     * effect on the next start.
     */
    public int bitRate = 1000000;
    /**
     * Wanted frames per second. A value of 0 or less keeps every frame and lets startRecording
     * derive the encoder rate from the source.
     */
    public int frameRate = 0;
    /**
     * Minimum gap between accepted frames, set in startRecording as 1000 / frameRate minus 3. For
     * example, frameRate 30 gives 33 - 3 = 30 ms.
     */
    private int frameIntervalMs = 0;
    private long lastFrameTimeMs = 0;
    /**
     * Microsecond origin for presentation timestamps, taken from System.nanoTime at each Nougat
     * start.
     */
    private static long startTimeUs;

    private VideoStream source;
    private UsbAudioSource audioSource;
    /**
     * Chosen by selectColorFormat to match the encoder's input layout. The constructor sets planar
     * as the default.
     */
    private PixelFormatConversion colorConversion;

    private MediaCodec videoCodec;
    private MediaFormat videoFormat;
    private MediaCodec.BufferInfo videoBufferInfo;
    /**
     * Guards pendingVideoFrames and the release of videoCodec. Being static, it is shared by every
     * instance.
     */
    private static final Object videoLock = new Object();

    private MediaCodec audioCodec;
    private MediaFormat audioFormat;
    private MediaCodec.BufferInfo audioBufferInfo;
    private static final Object audioLock = new Object();

    /**
     * muxerLock signals that the muxer started or that recording stopped. exitLock carries the
     * exit notices from feed methods and drain threads to stop.
     */
    private static final Object muxerLock = new Object();
    private static final Object exitLock = new Object();

    private MediaMuxer muxer;
    /**
     * Set once the tracks are added and the muxer is started. The sample writers and drainEncoder
     * branch on it.
     */
    private boolean muxerStarted = false;
    /**
     * Track indices returned by addTrack, or -1 until the muxer is set up.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;

    private int frameWidth;
    private int frameHeight;
    /**
     * Source row width from getDecodeWidth, passed to the conversion as its stride argument.
     */
    private int frameStride;
    /**
     * Holds one converted 4:2:0 frame of width * height * 3 / 2 bytes. For example, 640x480 gives
     * 460800 bytes.
     */
    private byte[] frameBuffer;

    /**
     * Parallel queues of output buffer indices and their BufferInfo. writeVideoSample fills them
     * while the muxer has not started, and drainEncoder empties them in order once it has, so both
     * must stay the same length.
     */
    private LinkedList<Integer> pendingVideoIndices;
    private LinkedList<MediaCodec.BufferInfo> pendingVideoInfos;
    /**
     * Count of notifyVideoFrame calls that VideoEncodeLoop has not yet used. Each count allows one
     * drainEncoder pass.
     */
    private int pendingVideoFrames = 0;

    private LinkedList<Integer> pendingAudioIndices;
    private LinkedList<MediaCodec.BufferInfo> pendingAudioInfos;
    private int pendingAudioFrames = 0;

    /**
     * Set by stop to make the feed methods and drain loops exit. startRecording resets both flags.
     */
    private boolean audioStopRequested = false;
    private boolean videoStopRequested = false;
    /**
     * True only between a successful codec start and stop, so stop skips MediaCodec.stop on codecs
     * that were configured but never started.
     */
    private boolean codecsStarted = false;

    /**
     * Rejects a null video source. Below Nougat it passes the source's native handle, plus the
     * audio source through UsbJNI.a or 0, to UsbJNI.a and reads the new handle from handles[0].
     * From Nougat on it only keeps the audio source and a planar default conversion, and
     * startRecording does the codec setup.
     */
    private UsbRecorder(VideoStream videoSource, UsbAudioSource audioSource) throws UsbRecordException {
        if (videoSource == null) {
            throw new IllegalArgumentException();
        }
        source = videoSource;

        if (MediaCodecUtil.isBeforeNougat()) {
            long handles[] = new long[1];
            UsbJNI.a(handles, source.nativeHandle, (audioSource != null ? UsbJNI.a(audioSource) : 0));
            nativeHandle = handles[0];
        } else {
            colorConversion = PixelFormatConversion.RGB565_TO_YUV420P;
            if (audioSource != null) {
                this.audioSource = audioSource;
            }
        }
    }

    /**
     * Public constructor that accepts only PCM audio sources and forwards to the private one.
     */
    public UsbRecorder(VideoStream videoSource, UsbPcmAudioSource audioSource) throws UsbRecordException {
        this(videoSource, (UsbAudioSource) audioSource);
    }

    @SuppressLint({ "NewApi", "InlinedApi" })
    private int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        // Returns the first listed color format that a known RGB565 conversion can fill, and sets
        // colorConversion to match: the planar formats, packed or not, get YUV420P, and the
        // semi-planar ones get YUV420SP. Returns 0 when none is found.
        int matchedFormat = 0;
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        // Follows the codec's listed order, so when both planar and semi-planar formats appear,
        // the first one listed decides the conversion.
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int format = capabilities.colorFormats[i];
            boolean matched = false;
            switch (format) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                    matched = true;
                    colorConversion = PixelFormatConversion.RGB565_TO_YUV420P;
                    break;

                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                    matched = true;
                    colorConversion = PixelFormatConversion.RGB565_TO_YUV420SP;
                    break;
                default:
            }
            if (matched) {
                matchedFormat = format;
                break;
            }
        }
        return matchedFormat;
    }

    /**
     * Microseconds since startTimeUs. The field is static, so all instances share one clock
     * origin, and stop resets it to 0 for all of them.
     */
    private static long currentTimestampUs() {
        return (System.nanoTime() / 1000 - startTimeUs);
    }

    //コーデック内の変換を行う /*Android N以降*/
    protected final boolean queueVideoFrame(byte[] rgbData, int rgbLen) throws UsbRecordException {
        // Converts one RGB frame into an encoder input buffer and returns whether recording is
        // still on. Once a stop is requested it refuses the frame and wakes stop waiting
        // on exitLock.
        if (videoStopRequested) {
            synchronized (exitLock) {
                exitLock.notifyAll();
            }
            return false;
        }

        // Frame limiter: a frame that arrives within frameIntervalMs of the last accepted one is
        // dropped, and the call still returns the recording state. For example, at frameRate 15
        // the gap is 66 - 3 = 63 ms.
        if (frameRate > 0) {
            if (System.currentTimeMillis() - lastFrameTimeMs < frameIntervalMs) {
                return recording;
            }
            lastFrameTimeMs = System.currentTimeMillis();
        }

        long timestampUs;
        int retry = 0;
        // Each try waits up to 10 ms for an input buffer. The frame is abandoned on the twelfth
        // empty try, because retry must pass 10, so the wait is about 120 ms at most.
        while (recording) {
            int index = videoCodec.dequeueInputBuffer(10000);
            if (index >= 0) {
                // The timestamp is taken when a buffer becomes free, not when the frame arrived.
                timestampUs = currentTimestampUs();
                ByteBuffer buf = videoCodec.getInputBuffer(index);
                buf.clear();
                // Without data, whatever frameBuffer held from the previous frame is copied in.
                if (rgbData != null && rgbLen > 0) {
                    MediaCodecUtil.convertFrameBuffer(
                            colorConversion,
                            frameWidth,
                            frameHeight,
                            frameStride,
                            rgbData,
                            frameWidth,
                            frameBuffer);
                }
                // The whole frameBuffer is copied even for end of stream, where the queued size is
                // 0.
                buf.put(frameBuffer);
                // A length of 0 or less queues an empty buffer flagged as end of stream.
                if (rgbLen <= 0) {
                    videoCodec.queueInputBuffer(
                            index,
                            0,
                            0,
                            timestampUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    videoCodec.queueInputBuffer(
                            index,
                            0,
                            frameBuffer.length,
                            timestampUs,
                            0);
                }
                break;
            } else {
                if (retry > 10) {
                    break;
                }
                retry++;
            }
        }

        return recording;
    }

    /**
     * Finds an AAC encoder and configures audioCodec from the audio source. A PCM source gives its
     * own channel count, rate and buffer size at 131072 bit/s. An AAC source gives its rate, or 0
     * when disabled, with a fixed 59625 bit/s, 16384-byte input and a channel count looked up in
     * the device's input formats. Any other type keeps 2 channels at 44100 Hz with bit rate -1.
     * The pending audio queues are also recreated.
     */
    private void configureAudioCodec() throws IOException, UsbRecordException {
        MediaCodecInfo audioCodecInfo = MediaCodecUtil.findEncoder("audio/mp4a-latm");
        if (audioCodecInfo == null) {
            throw new UsbRecordException("Error: can not get audio codec info.");
        }

        int bitRate = -1;
        int maxInputSize = 0;
        int channelCount = 2;
        int sampleRate = 44100;
        if (audioSource instanceof UsbPcmAudioSource) {
            channelCount = ((UsbPcmAudioSource) audioSource).channelCount;
            sampleRate = ((UsbPcmAudioSource) audioSource).sampleRate;
            maxInputSize = ((UsbPcmAudioSource) audioSource).bufferSize;
            bitRate = 131072;
        } else {
            if (audioSource instanceof UsbAacAudioSource) {
                sampleRate = ((UsbAacAudioSource) audioSource).enabled
                        ? ((UsbAacAudioSource) audioSource).sampleRate : 0;
                UsbAacAudioSource aacSource = (UsbAacAudioSource) audioSource;
                // read the supported formats from the device once
                if (aacSource.inputFormats == null) {
                    // The response is read in order: an input count byte, an output count byte,
                    // then the input entries followed by the output entries, all built from the
                    // same response. This runs once per AAC source, because the lists are cached
                    // on it.
                    NativeBuffer response = new NativeBuffer();
                    UsbJNI.e(aacSource.handle, response.buffer.array());
                    byte inputCount = response.buffer.get();
                    byte outputCount = response.buffer.get();
                    aacSource.inputFormats = new ArrayList<>(inputCount);
                    aacSource.outputFormats = new ArrayList<>(outputCount);
                    for (int i = 0; i < inputCount; i++) {
                        aacSource.inputFormats.add(new UsbAacAudioSource.AudioFormatEntry(response));
                    }
                    for (int i = 0; i < outputCount; i++) {
                        aacSource.outputFormats.add(new UsbAacAudioSource.AudioFormatEntry(response));
                    }
                }
                // The first input format whose rate equals the chosen rate sets the channel count.
                // With no match, 2 is kept.
                for (UsbAacAudioSource.AudioFormatEntry format : aacSource.inputFormats) {
                    if (format.sampleRate == sampleRate) {
                        channelCount = format.channelCount;
                        break;
                    }
                }
                bitRate = 59625;
                maxInputSize = 16384;
            }
        }
        // Only a negative PCM buffer size can trip this, since the AAC path sets 16384 and the
        // default path leaves 0.
        if (maxInputSize < 0) {
            throw new IllegalStateException("Please start audio.");
        }

        audioCodec = MediaCodec.createByCodecName(audioCodecInfo.getName());
        pendingAudioIndices = new LinkedList<Integer>();
        pendingAudioInfos = new LinkedList<MediaCodec.BufferInfo>();
        MediaFormat codecFormat = MediaFormat.createAudioFormat(
                "audio/mp4a-latm", sampleRate, channelCount);
        codecFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        codecFormat.setInteger(
                MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
        codecFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
        codecFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        audioCodec.configure(codecFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioBufferInfo = new MediaCodec.BufferInfo();
    }

    //コーデック内の変換を行う /*Android N以降*/
    protected final boolean queueAudioFrame(byte[] pcmData, int pcmLen) {
        // A stop request refuses the sample and wakes stop waiting on exitLock, as in
        // queueVideoFrame.
        if (audioStopRequested) {
            synchronized (exitLock) {
                exitLock.notifyAll();
            }
            return false;
        }

        long timestampUs;
        // Unlike the video path there is no retry cap. It keeps polling in 10 ms steps until a
        // buffer frees or recording ends.
        while (recording) {
            int index = audioCodec.dequeueInputBuffer(10000);
            if (index >= 0) {
                timestampUs = currentTimestampUs();
                ByteBuffer buf = audioCodec.getInputBuffer(index);
                buf.clear();
                // pcmLen alone sets the queued size. A value of 0 or less queues an empty buffer
                // flagged as end of stream.
                if (pcmData != null) {
                    buf.put(pcmData);
                }
                if (pcmLen <= 0) {
                    audioCodec.queueInputBuffer(
                            index, 0, 0, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    audioCodec.queueInputBuffer(index, 0, pcmLen, timestampUs, 0);
                }
                break;
            }
        }

        return recording;
    }

    @Override
    public final boolean isReady() {
        return recording;
    }

    /**
     * On Nougat and later there is no handle to check, so it returns at once. Before Nougat it
     * throws INVALID_CALLING_SEQUENCE while nativeHandle is 0.
     */
    public final void ensureInitialized() throws UsbRecordException {
        if (!MediaCodecUtil.isBeforeNougat()) {
            return;
        }
        if (nativeHandle == 0) {
            throw new UsbRecordException(UsbErrorCode.INVALID_CALLING_SEQUENCE);
        }
    }

    /**
     * Adds a RECORDING_STARTED error when a recording is already running.
     */
    public final void ensureNotRecording() throws UsbRecordException {
        ensureInitialized();
        if (recording) {
            throw new UsbRecordException(UsbErrorCode.RECORDING_STARTED);
        }
    }

    /**
     * Points source.codec at this recorder before the mode checks. Pre-Nougat, it refuses active
     * H.264 or an unopened file, then passes the handle to UsbJNI.l. From Nougat on, it refuses
     * H.264 without autoResize or a non-RGB565 source, builds the muxer and codecs, and calls stop
     * before rethrowing on any setup failure. recording is set, and drain threads launch, only
     * after that.
     */
    public final void startRecording() throws UsbRecordException {
        ensureNotRecording();

        source.codec = this;

        if (MediaCodecUtil.isBeforeNougat()) {
            if (source.isH264Active()) {
                throw new UsbRecordException(UsbErrorCode.UNSUPPORTED_OPERATION);
            }
            if (!fileOpened) {
                throw new UsbRecordException(UsbErrorCode.FILE_NOT_OPENED);
            }
            UsbJNI.l(nativeHandle);

        } else {
            PixelFormat cameraFormat = source.pixelFormat;
            // A null pixelFormat passes this check.
            if ((source.isH264Active() && !source.autoResize)
                    || (cameraFormat != null && cameraFormat != PixelFormat.RGB565)) {
                // Cleared again so that a refused start does not leave the source pointing at this
                // recorder.
                source.codec = null;
                throw new UsbRecordException(UsbErrorCode.UNSUPPORTED_OPERATION);
            }

            try {
                muxerStarted = false;
                videoTrack = -1;
                audioTrack = -1;

                videoFormat = null;
                audioFormat = null;

                // A new muxer is created on each start, so outputPath must be set before this
                // call.
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                pendingVideoIndices = new LinkedList<Integer>();
                pendingVideoInfos = new LinkedList<MediaCodec.BufferInfo>();
                MediaCodecInfo videoCodecInfo = MediaCodecUtil.findEncoder("video/avc");
                videoCodec = MediaCodec.createByCodecName(videoCodecInfo.getName());
                frameWidth = source.getWidth();
                frameHeight = source.getHeight();
                frameStride = source.getDecodeWidth();
                frameBuffer = new byte[frameWidth * frameHeight * 3 / 2];
                MediaFormat codecFormat = MediaFormat.createVideoFormat(
                        "video/avc", frameWidth, frameHeight);
                codecFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                int videoFrameRate = frameRate;
                // Without a frameRate, the rate comes from the source's frame interval. For
                // example, an interval of 333333 gives 10000000 / 333333 = 30. A missing format or
                // a zero interval falls back to 10.
                if (frameRate <= 0) {
                    videoFrameRate = source.format != null && source.format.frameInterval != 0
                            ? 10000000 / source.format.frameInterval : 10;
                } else {
                    frameIntervalMs = (1000 / frameRate) - 3;
                }
                codecFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoFrameRate);
                // selectColorFormat also sets colorConversion, which queueVideoFrame later uses
                // for every frame.
                codecFormat.setInteger(
                        MediaFormat.KEY_COLOR_FORMAT,
                        selectColorFormat(videoCodecInfo, "video/avc"));
                // Asks for one key frame per second.
                codecFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                videoCodec.configure(codecFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                videoBufferInfo = new MediaCodec.BufferInfo();

                if (audioSource != null) {
                    configureAudioCodec();
                }
            } catch (IOException | UsbRecordException | RuntimeException e) {
                // Tears down whatever was built so far. codecsStarted is still false, so only
                // release is called on the codecs.
                stop();
                throw new UsbRecordException("start error", e);
            }
            // The codecs start outside the try, only after every configure step has succeeded.
            videoCodec.start();
            if (audioSource != null) {
                // The audio source gets a back reference to this recorder, which stop clears
                // again.
                if (audioSource instanceof UsbAacAudioSource) {
                    ((UsbAacAudioSource) audioSource).recorder = this;
                } else if (audioSource instanceof UsbPcmAudioSource) {
                    ((UsbPcmAudioSource) audioSource).recorder = this;
                }
                audioCodec.start();
            }
            codecsStarted = true;
        }

        // Set only after setup, so feed and notify calls made earlier return false.
        recording = true;

        if (!MediaCodecUtil.isBeforeNougat()) {
            videoStopRequested = false;
            audioStopRequested = false;
            // Timestamps restart near 0 for each recording.
            startTimeUs = System.nanoTime() / 1000;

            // The threads are not kept. Each one ends on its own when recording clears, a stop is
            // requested, it is interrupted, or a drain fails.
            Thread videoDrainThread = new Thread(new VideoEncodeLoop());
            videoDrainThread.start();

            if (audioSource != null) {
                Thread audioDrainThread = new Thread(new AudioEncodeLoop());
                audioDrainThread.start();
            }
        }
    }

    //録画停止
    public final void stop() {
        // Clearing recording first ends the queue and drain loops and makes the notify calls
        // return false before the codecs are torn down. A drain thread waiting for the muxer is
        // woken to see it.
        recording = false;
        synchronized (muxerLock) {
            muxerLock.notifyAll();
        }
        startTimeUs = 0;

        source.codec = null;
        if (audioSource != null) {
            if (audioSource instanceof UsbAacAudioSource) {
                ((UsbAacAudioSource) audioSource).recorder = null;
            } else if (audioSource instanceof UsbPcmAudioSource) {
                ((UsbPcmAudioSource) audioSource).recorder = null;
            }
        }

        // Pre-Nougat, stop only passes the handle to UsbJNI.m when a handle exists.
        if (MediaCodecUtil.isBeforeNougat()) {
            if (nativeHandle == 0) {
                return;
            }
            UsbJNI.m(nativeHandle);

        } else {
            if (videoCodec != null) {
                // Asks the video drain thread to exit, waking it if it waits for a frame, and waits
                // at most one second for it to signal on exitLock. After a timeout or an
                // interrupt, teardown goes on anyway.
                videoStopRequested = true;
                synchronized (exitLock) {
                    synchronized (videoLock) {
                        videoLock.notifyAll();
                    }
                    try {
                        exitLock.wait(1000);
                    } catch (InterruptedException ignore) {
                    }
                }
                // Pending queues, counts and the format are cleared, so a later start begins
                // empty.
                pendingVideoIndices = null;
                pendingVideoInfos = null;

                videoTrack = -1;
                pendingVideoFrames = 0;
                videoFormat = null;

                // Held across stop and release, so a notifyVideoFrame call made meanwhile waits
                // until the codec is gone.
                synchronized (videoLock) {
                    try {
                        // A codec that was configured but never started is only released. An
                        // IllegalStateException from stop is ignored so that release still runs.
                        if (codecsStarted) {
                            videoCodec.stop();
                        }
                    } catch (java.lang.IllegalStateException ignore) {
                    }
                    videoCodec.release();
                    videoCodec = null;
                    frameBuffer = null;
                }
            }

            // Same handshake as for video: set the flag, wake the loop, wait at most one second on
            // exitLock, then release under audioLock.
            if (audioCodec != null) {
                audioStopRequested = true;
                synchronized (exitLock) {
                    synchronized (audioLock) {
                        audioLock.notifyAll();
                    }
                    try {
                        exitLock.wait(1000);
                    } catch (InterruptedException ignore) {
                    }
                }
                pendingAudioIndices = null;
                pendingAudioInfos = null;

                audioTrack = -1;
                pendingAudioFrames = 0;
                audioFormat = null;

                synchronized (audioLock) {
                    try {
                        if (codecsStarted) {
                            audioCodec.stop();
                        }
                    } catch (java.lang.IllegalStateException ignore) {
                    }
                    audioCodec.release();
                    audioCodec = null;
                    audioBufferInfo = null;
                }
            }

            codecsStarted = false;

            if (muxer != null) {
                try {
                    // A muxer that never started, because a format never arrived, is only
                    // released, since MediaMuxer.stop throws on it. Any failure is printed, and
                    // the fields are cleared anyway.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                muxerStarted = false;
                muxer = null;
            }
        }
    }

    @Override
    protected final void finalize() {
        // Only zeroes the field; no native call is made here.
        if (nativeHandle == 0) {
            return;
        }
        nativeHandle = 0;
    }

    /**
     * Before the muxer starts, the buffer stays unreleased and is queued for drainEncoder to
     * replay. Afterwards, codec-config buffers are released unwritten because the track already
     * got that data from the output format, and empty buffers are released without a write.
     */
    private void writeVideoSample(MediaCodec encoder, int index, MediaCodec.BufferInfo bufferInfo) {
        if (!muxerStarted) {
            pendingVideoInfos.add(bufferInfo);
            pendingVideoIndices.add(index);
            return;
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            encoder.releaseOutputBuffer(index, false);
            return;
        }

        ByteBuffer encodedData = encoder.getOutputBuffer(index);
        if (bufferInfo.size != 0) {
            muxer.writeSampleData(videoTrack, encodedData, bufferInfo);
        }

        encoder.releaseOutputBuffer(index, false);
    }

    /**
     * Same rules as writeVideoSample, and it does nothing when there is no audio source.
     */
    private void writeAudioSample(MediaCodec encoder, int index, MediaCodec.BufferInfo bufferInfo) {
        if (audioSource == null) {
            return;
        }
        if (!muxerStarted) {
            pendingAudioInfos.add(bufferInfo);
            pendingAudioIndices.add(index);
            return;
        }

        ByteBuffer encodedData = encoder.getOutputBuffer(index);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            encoder.releaseOutputBuffer(index, false);
            return;
        }
        if (bufferInfo.size != 0) {
            muxer.writeSampleData(audioTrack, encodedData, bufferInfo);
        }

        encoder.releaseOutputBuffer(index, false);
    }

    /**
     * Handles at most one output buffer per call. It returns on a timeout, on a config or
     * zero-size buffer, or after writing one sample, and it loops again on a format change or
     * another negative code. A format change stores the encoder's format. Once video, and any
     * needed audio, is known, it adds the tracks, starts the muxer, wakes waiters and replays
     * queued samples in order.
     */
    private static void drainEncoder(
            UsbRecorder recorder, MediaCodec encoder, MediaCodec.BufferInfo bufferInfo, boolean audio)
            throws UsbRecordException {
        if (encoder == null) {
            return;
        }
        while (recorder.recording) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            // No output within 10 ms: it sleeps 1 ms and returns, so the loop takes its next
            // pending count.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ignore) {
                }
                break;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = encoder.getOutputFormat();
                if (audio) {
                    recorder.audioFormat = newFormat;
                } else {
                    recorder.videoFormat = newFormat;
                }
                if (recorder.muxer != null && !recorder.muxerStarted) {
                    // Video is always required, and audio only when an audio source exists.
                    boolean ready = recorder.videoFormat != null
                            && (recorder.audioSource == null || recorder.audioFormat != null);
                    if (ready) {
                        recorder.videoTrack = recorder.muxer.addTrack(recorder.videoFormat);
                        if (recorder.audioSource != null) {
                            recorder.audioTrack = recorder.muxer.addTrack(recorder.audioFormat);
                        }
                        recorder.muxer.start();
                        recorder.muxerStarted = true;
                        synchronized (muxerLock) {
                            muxerLock.notifyAll();
                        }

                        MediaCodec.BufferInfo info;
                        // Replayed buffers go back to their own codec, not to the encoder passed
                        // in, since one call can flush both tracks.
                        while ((info = recorder.pendingVideoInfos.poll()) != null) {
                            index = recorder.pendingVideoIndices.poll();
                            recorder.writeVideoSample(recorder.videoCodec, index, info);
                        }
                        if (recorder.audioSource != null) {
                            while ((info = recorder.pendingAudioInfos.poll()) != null) {
                                index = recorder.pendingAudioIndices.poll();
                                recorder.writeAudioSample(recorder.audioCodec, index, info);
                            }
                        }
                    }
                }
                continue;
            }
            // Any other negative code is logged, and the loop polls again.
            if (index < 0) {
                Log.d("UsbLib", "error audio output. " + index);
                continue;
            }

            // Codec-config output counts as empty and ends this pass.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                bufferInfo.size = 0;
            }

            if (bufferInfo.size == 0) {
                break;
            }
            // One encoder can produce data before the other has reported its format. This thread
            // then blocks until the muxer starts; a stop or an interrupt abandons the sample. The
            // flag is read again under the lock, so a start just before the wait is not missed.
            if (!recorder.muxerStarted) {
                synchronized (muxerLock) {
                    try {
                        while (!recorder.muxerStarted && recorder.recording) {
                            muxerLock.wait();
                        }
                    } catch (InterruptedException ignore) {
                        return;
                    }
                }
                // Woken by stop rather than by the muxer start, so the sample is not written.
                if (!recorder.muxerStarted) {
                    return;
                }
            }
            if (audio) {
                recorder.writeAudioSample(encoder, index, bufferInfo);
            } else {
                recorder.writeVideoSample(encoder, index, bufferInfo);
            }
            break;
        }
    }

    /**
     * Under videoLock, counts one more frame for VideoEncodeLoop and wakes it. Once recording is
     * off, it returns false without counting.
     */
    protected final boolean notifyVideoFrame() {
        synchronized (videoLock) {
            if (!recording) {
                return false;
            }
            ++pendingVideoFrames;
            videoLock.notifyAll();
        }
        return true;
    }

    /**
     * Audio counterpart of notifyVideoFrame, using audioLock and pendingAudioFrames.
     */
    protected final boolean notifyAudioFrame() {
        synchronized (audioLock) {
            if (!recording) {
                return false;
            }
            ++pendingAudioFrames;
            audioLock.notifyAll();
        }
        return true;
    }

    /**
     * Runs on its own thread. It takes one pending count per drainEncoder pass and sleeps on
     * videoLock while the count is zero, until recording clears, a stop is requested, it is
     * interrupted, or a drain fails.
     */
    private final class VideoEncodeLoop implements Runnable {

        @Override
        public final void run() {
            boolean hasFrame;
            while (recording) {
                synchronized (videoLock) {
                    hasFrame = pendingVideoFrames > 0;
                    if (hasFrame) {
                        --pendingVideoFrames;
                    }
                }
                // Checked after a count is taken, so a stop request wins over pending frames.
                // Notifying exitLock wakes stop.
                if (videoStopRequested) {
                    synchronized (exitLock) {
                        exitLock.notifyAll();
                    }
                    break;
                }
                if (!hasFrame) {
                    synchronized (videoLock) {
                        try {
                            // The wait has no timeout. Only notifyVideoFrame or stop wakes it.
                            videoLock.wait();
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    continue;
                }
                try {
                    drainEncoder(UsbRecorder.this, videoCodec, videoBufferInfo, false);
                } catch (UsbRecordException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // A second notice after the loop covers exits through recording going false while stop
            // waits on exitLock.
            if (videoStopRequested) {
                synchronized (exitLock) {
                    exitLock.notifyAll();
                }
            }
        }
    }

    /**
     * Same loop as VideoEncodeLoop for the audio encoder, using audioLock, pendingAudioFrames and
     * audioStopRequested.
     */
    private final class AudioEncodeLoop implements Runnable {

        @Override
        public final void run() {
            boolean hasFrame;
            while (recording) {
                synchronized (audioLock) {
                    hasFrame = pendingAudioFrames > 0;
                    if (hasFrame) {
                        --pendingAudioFrames;
                    }
                }
                if (audioStopRequested) {
                    synchronized (exitLock) {
                        exitLock.notifyAll();
                    }
                    break;
                }
                if (!hasFrame) {
                    synchronized (audioLock) {
                        try {
                            audioLock.wait();
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    continue;
                }
                try {
                    drainEncoder(UsbRecorder.this, audioCodec, audioBufferInfo, true);
                } catch (UsbRecordException e) {
                    e.printStackTrace();
                    break;
                }
            }
            if (audioStopRequested) {
                synchronized (exitLock) {
                    exitLock.notifyAll();
                }
            }
        }
    }

}
