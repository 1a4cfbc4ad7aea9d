package com.epson.moverio.library;

/**
 * The audio side of a recording; MovieRecorder records it beside the video.
 */
public final class Camcorder {
    public interface ErrorCallback {
        void onError(Throwable th);
    }

    /**
     * enabled: audio is wanted; failed: it could not be started.
     */
    public static final class State {
        public boolean enabled;
        public boolean failed;
    }

    public final State state = new State();

    /**
     * No audio input is available on this build.
     */
    public void prepare(boolean restart) throws LibraryException {
        state.failed = true;
        throw new LibraryException(LibraryErrorCode.CANNOT_USE_CODEC);
    }

    public void start(ErrorCallback callback) throws LibraryException {
        state.failed = true;
        throw new LibraryException(LibraryErrorCode.CANNOT_USE_CODEC);
    }

    public void release() {
    }
}
