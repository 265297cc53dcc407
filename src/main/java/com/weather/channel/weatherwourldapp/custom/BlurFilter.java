package com.weather.channel.weatherwourldapp.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * Blurs a bitmap with a box blur, one pass across and one down, and draws the result onto a
 * canvas.
 */
public class BlurFilter {

    /**
     * Side of the bitmap made for a drawable that has no size of its own, such as a colour or a
     * gradient.
     */
    private static final int DEFAULT_SIZE = 100;

    private final Bitmap source;
    private int radius = 0;

    public BlurFilter(Bitmap source) {
        this.source = source;
    }

    /**
     * Draws the drawable into a new mutable bitmap of its own size, or DEFAULT_SIZE square when it
     * has none.
     */
    public static Bitmap createBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The radius is in pixels; each pixel becomes the mean of the pixels up to this far away.
     */
    public void setRadius(float radius) {
        this.radius = Math.round(radius);
    }

    /**
     * Replaces what the canvas holds at the top left with the blurred bitmap, so drawing onto the
     * source bitmap's own canvas does not add its alpha twice.
     */
    public void draw(Canvas canvas) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[pixels.length];
        blurPass(pixels, blurred, width, height, 1, width);
        blurPass(blurred, pixels, height, width, width, 1);

        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(result, 0, 0, paint);
    }

    /**
     * Averages each line of the image: lines are lineCount long runs of length pixels, step apart
     * inside a line and lineStep apart from line to line. Pixels past the edge count as the edge
     * pixel.
     */
    private void blurPass(int[] in, int[] out, int length, int lineCount, int step, int lineStep) {
        int reach = Math.min(radius, length - 1);
        int window = 2 * reach + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            long alpha = 0, red = 0, green = 0, blue = 0;
            for (int i = -reach; i <= reach; i++) {
                int pixel = in[start + clamp(i, length) * step];
                alpha += pixel >>> 24;
                red += (pixel >> 16) & 0xff;
                green += (pixel >> 8) & 0xff;
                blue += pixel & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (alpha / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                int leaving = in[start + clamp(i - reach, length) * step];
                int entering = in[start + clamp(i + reach + 1, length) * step];
                alpha += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
