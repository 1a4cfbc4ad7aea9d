package com.epson.moverio.library.usb;

/**
 * A USB device that the library opened; its streams hang off it.
 */
public final class UsbDevice {
    public final long devicePointer;

    public UsbDevice(long devicePointer, int vendorId, int productId) {
        this.devicePointer = devicePointer;
        UsbDeviceInfo.vendorId = vendorId;
        UsbDeviceInfo.productId = productId;
    }

    /**
     * Opens the device's video stream and reads its unit and control descriptors.
     */
    public VideoStream openVideoStream(int id) throws UsbRecordException {
        VideoStream stream = new VideoStream(this, id);
        stream.nativeHandle = UsbJNI.p(devicePointer, id);
        stream.readDescriptors();
        return stream;
    }

    /**
     * A control's value by its unit and id: request 0 current, 1 minimum, 2 maximum, 3 default.
     */
    public long getControl(VideoStream stream, VideoStream.ControlDescriptor control, int request) throws UsbRecordException {
        return UsbJNI.q(stream.nativeHandle, control.unit.id, control.id, request);
    }

    public void setControl(VideoStream stream, VideoStream.ControlDescriptor control, long value) throws UsbRecordException {
        UsbJNI.r(stream.nativeHandle, control.unit.id, control.id, value);
    }

    /**
     * The frame last read from the stream as the camera sent it, before decoding; its length.
     */
    public int readCompressedFrame(VideoStream stream, byte[] target) throws UsbRecordException {
        return UsbJNI.s(stream.nativeHandle, target);
    }

    /**
     * Stops the stream and frees it.
     */
    public void closeVideoStream(VideoStream stream) {
        stream.reset();
    }
}
