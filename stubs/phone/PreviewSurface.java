/*
 * Draws into one 640x360 bitmap and only counts posts rather than showing frames; the dirty
 * rectangle and every setter and callback are ignored, and getSurface gives null, unlike a
 * SurfaceView's holder.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The example caller's preview surface, a 640x360 picture that counts the frames drawn on it.
 */
class PreviewSurface implements SurfaceHolder {
    private final Bitmap picture = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
    private int posted;

    synchronized int posted() {
        return posted;
    }

    /** The colour at the picture's centre, to see what was drawn. */
    synchronized int centre() {
        return picture.getPixel(320, 180);
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(picture);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
        posted++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, picture.getWidth(), picture.getHeight());
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
