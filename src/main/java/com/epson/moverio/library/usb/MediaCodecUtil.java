/*
 * Static helpers for the USB recording code: they find a platform encoder or decoder by MIME type,
 * pass frame conversion requests with enum-coded pixel formats to UsbJNI, cache one native support
 * check, and map channel counts and small integer codes between Android and native numbering. The
 * only state is the cached support flag, filled on first query.
 */
package com.epson.moverio.library.usb;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

@SuppressLint("DefaultLocale")
public final class MediaCodecUtil {

    /**
     * Null means not yet asked. The boxed type is what lets isNativeSupported tell "not asked"
     * apart from a false answer.
     */
    private static Boolean nativeSupported;

    /**
     * Always returns true, so a call can be used inside a boolean expression while it logs the
     * throwable under the UsbLib tag.
     */
    static boolean logError(String s, Throwable e) {
        Log.e("UsbLib", s, e);
        return true;
    }

    /**
     * True on API levels below 24. UsbRecorder uses it to choose between the native recording path
     * and the MediaCodec one.
     */
    public static boolean isBeforeNougat () {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * Scans the regular codec list in its listed order and returns the first encoder that names
     * the MIME type, matched ignoring case. Returns null when none does. Each call builds a new
     * MediaCodecList.
     */
    @SuppressLint("NewApi")
    protected static MediaCodecInfo findEncoder(String mimeType) {
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo codecs[] = mcl.getCodecInfos();

        for (int i = 0; i < codecs.length; i++) {
            MediaCodecInfo codec = codecs[i];

            if (!codec.isEncoder()) {
                continue;
            }

            String[] types = codec.getSupportedTypes();
            for (int h = 0; h < types.length; h++) {
                if (types[h].equalsIgnoreCase(mimeType)) {
                    return codec;
                }
            }
        }

        return null;
    }

    /**
     * Same scan as findEncoder, but it skips encoders, so the first matching decoder wins, or null
     * if there is none.
     */
    @SuppressLint("NewApi")
    protected static MediaCodecInfo findDecoder(String mimeType) {
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo codecs[] = mcl.getCodecInfos();

        for (int i = 0; i < codecs.length; i++) {
            MediaCodecInfo codec = codecs[i];

            if (codec.isEncoder()) {
                continue;
            }

            String[] types = codec.getSupportedTypes();
            for (int h = 0; h < types.length; h++) {
                if (types[h].equalsIgnoreCase(mimeType)) {
                    return codec;
                }
            }
        }

        return null;
    }

    /**
     * Passes the conversion's source and target codes, sizes and flip flags to UsbJNI.a. The enum
     * code fields, not ordinals, are what cross into native code.
     */
    protected static void convertFrame(
            PixelFormatConversion conversion,
            int imageWidth,
            int imageHeight,
            int decodeWidth,
            int format,
            byte[] imageData,
            int frameStride,
            int imageLen,
            byte[] frameData,
            boolean verticalFlip,
            boolean horizontalFlip) throws UsbRecordException {
        UsbJNI.a(conversion.sourceFormat.code, imageWidth, imageHeight, decodeWidth,
                format, imageData, conversion.targetFormat.code, frameStride,
                imageLen, frameData, verticalFlip, horizontalFlip);
    }

    /**
     * Variant without image size or flip flags. UsbRecorder calls it for each frame before queuing
     * that frame to the video encoder.
     */
    public static void convertFrameBuffer(
            PixelFormatConversion conversion,
            int decodeWidth,
            int format,
            int imageLen,
            byte[] imageData,
            int frameStride,
            byte[] frameData) throws UsbRecordException {
        UsbJNI.a(conversion.sourceFormat.code, decodeWidth,
                format, imageLen, imageData, conversion.targetFormat.code, frameStride, frameData);
    }

    public static void initNative() {
        UsbJNI.a();
    }

    /**
     * Asks UsbJNI.d on the first call only and returns the cached answer afterwards.
     */
    public static boolean isNativeSupported() {
        if (nativeSupported == null) {
            nativeSupported = UsbJNI.d();
        }
        return nativeSupported;
    }

    /**
     * Pairs a source and a target PixelFormat. The convert methods send the code of each side.
     */
    public enum PixelFormatConversion {
        RGB565_TO_RGB565(PixelFormat.RGB565, PixelFormat.RGB565),
        RGB565_TO_GRAY8(PixelFormat.RGB565, PixelFormat.GRAY8),
        RGB565_TO_GRAY8_RED(PixelFormat.RGB565, PixelFormat.GRAY8_RED),
        RGB565_TO_GRAY8_GREEN(PixelFormat.RGB565, PixelFormat.GRAY8_GREEN),
        RGB565_TO_GRAY8_BLUE(PixelFormat.RGB565, PixelFormat.GRAY8_BLUE),
        RGB565_TO_YUV420P(PixelFormat.RGB565, PixelFormat.YUV420P),
        RGB565_TO_YUV420SP(PixelFormat.RGB565, PixelFormat.YUV420SP),
        GRAY8_TO_RGB565(PixelFormat.GRAY8, PixelFormat.RGB565),
        YUV420P_TO_RGB565(PixelFormat.YUV420P, PixelFormat.RGB565),
        YUV420SP_TO_RGB565(PixelFormat.YUV420SP, PixelFormat.RGB565),
        YVU420SP_TO_RGB565(PixelFormat.YVU420SP, PixelFormat.RGB565);

        PixelFormat sourceFormat;
        PixelFormat targetFormat;

        PixelFormatConversion(PixelFormat source, PixelFormat target) {
            sourceFormat = source;
            targetFormat = target;
        }
    }

    /**
     * Each constant carries a fixed integer code that is sent to native code, so reordering the
     * constants does not change what is sent.
     */
    public enum PixelFormat {
        RGB565(1),
        GRAY8(10),
        GRAY8_RED(11),
        GRAY8_GREEN(12),
        GRAY8_BLUE(13),
        YUV420P(20),
        YUV420SP(21),
        YVU420SP(22),
        JPEG(30),
        BMP24(31);

        int code;
        PixelFormat(int code) {
            this.code = code;
        }
    }

    /**
     * Maps 1 to the mono input mask and 2 to the stereo one. Any other count throws
     * IllegalArgumentException. fromChannelConfig is the inverse mapping.
     */
    public static int toChannelConfig(int channelCount) {
        switch (channelCount) {
            case 1:
                return AudioFormat.CHANNEL_IN_MONO;
            case 2:
                return AudioFormat.CHANNEL_IN_STEREO;
        }
        throw new IllegalArgumentException();
    }

    public static int fromChannelConfig(int config) {
        switch (config) {
            case AudioFormat.CHANNEL_IN_MONO:
                return 1;
            case AudioFormat.CHANNEL_IN_STEREO:
                return 2;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Translates 1 to 3 and 2 to 2, and throws IllegalArgumentException for anything else.
     */
    public static int toNativeType(int type) {
        switch (type) {
            case 1:
                return 3;
            case 2:
                return 2;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Translates 2 to 2 and 3 to 1. Every other value throws IllegalArgumentException.
     */
    public static int toNativeOrder(int order) {
        switch (order) {
            case 2:
                return 2;
            case 3:
                return 1;
        }
        throw new IllegalArgumentException();
    }
}
