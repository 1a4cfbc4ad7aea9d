/*
 * Abstract base with one release hook, which VideoStream.reset calls on its releaser.
 */
package com.epson.moverio.library.usb;

public abstract class Releasable {
    protected Releasable() {
    }

    protected abstract void release();
}
