package com.epson.moverio.library.usb;

/**
 * Releaser that VideoStream installs for the device it names; it drops its stream on release.
 */
final class HdrRequest extends Releasable {
    private VideoStream owner;

    HdrRequest(VideoStream owner) {
        this.owner = owner;
    }

    @Override
    protected final void release() {
        this.owner = null;
    }
}
