// Stand-in for android-gif-drawable's GifDrawable, whose library decodes only through Android
// native libraries that the JVM cannot load. It reads the GIF file's header for its size, throws
// when the file is missing or no GIF, and keeps the running state; it draws no frames.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {

    private final int mWidth, mHeight;
    private boolean mRunning = true;
    private boolean mRecycled = false;

    public GifDrawable(String filePath) throws IOException {
        byte[] header = new byte[10];
        try (DataInputStream in = new DataInputStream(new FileInputStream(filePath))) {
            in.readFully(header);
        }
        String signature = new String(header, 0, 6, "US-ASCII");
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a"))
            throw new IOException("not a GIF: " + filePath);
        mWidth = (header[6] & 0xFF) | (header[7] & 0xFF) << 8;
        mHeight = (header[8] & 0xFF) | (header[9] & 0xFF) << 8;
    }

    @Override
    public void start() {
        mRunning = !mRecycled;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    public void recycle() {
        mRecycled = true;
        mRunning = false;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
