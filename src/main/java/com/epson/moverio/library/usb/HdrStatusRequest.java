package com.epson.moverio.library.usb;

/**
 * Releaser that VideoStream installs for the device it names; it drops its stream on release.
 */
final class HdrStatusRequest extends Releasable {
    private VideoStream owner;

    HdrStatusRequest(VideoStream owner) {
        this.owner = owner;
    }

    @Override
    protected final void release() {
        this.owner = null;
    }
}
