/*
 * A Releasable that holds its VideoStream until release, which only drops that reference.
 */
package com.epson.moverio.library.usb;

public final class StreamReleaser extends Releasable {
    private VideoStream owner = null;

    StreamReleaser(VideoStream owner) {
        this.owner = owner;
    }

    @Override
    protected final void release() {
        this.owner = null;
    }
}
