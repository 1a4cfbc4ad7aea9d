package com.epson.moverio.library;

/**
 * The audio side of a recording. No audio input reaches the camera library on this build:
 * prepare succeeds and start fails, so the camera records video alone.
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

    public void prepare(boolean restart) throws LibraryException {
        state.failed = false;
    }

    public void start(ErrorCallback callback) throws LibraryException {
        state.failed = true;
        throw new LibraryException(LibraryErrorCode.CANNOT_USE_CODEC);
    }

    public void release() {
    }
}
