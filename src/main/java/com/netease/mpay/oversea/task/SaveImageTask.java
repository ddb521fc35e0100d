/*
 * Runs as its own thread once started. It makes the folder if it is missing, draws the three lines
 * on a fixed 720 by 360 white bitmap and writes dirPath/fileName, overwriting any file there.
 * Failures are only logged, and the caller hears nothing back.
 */
package com.netease.mpay.oversea.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.netease.mpay.oversea.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws an ImageContent (black on white, one line each, centred) and saves it as a PNG, off the main thread.
 */
public class SaveImageTask extends Thread {

    private static final int WIDTH = 720;
    private static final int HEIGHT = 360;

    private final String fileName;
    private final String dirPath;
    private final ImageContent content;

    public SaveImageTask(String fileName, String dirPath, ImageContent content) {
        super("save-image");
        this.fileName = fileName;
        this.dirPath = dirPath;
        this.content = content;
    }

    @Override
    public void run() {
        File dir = new File(dirPath);
        // If the folder is missing and cannot be made, nothing is drawn or written.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.log("can't make " + dirPath);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        String[] lines = {content.code, content.info, content.suffix};
        float[] sizes = {56, 32, 28};
        // Baselines are fixed: 110, then the size plus 60 each time, giving 226 for info and 318
        // for suffix even when a line is skipped.
        float y = 110;
        for (int i = 0; i < lines.length; ++i) {
            paint.setTextSize(sizes[i]);
            if (!TextUtils.isEmpty(lines[i])) {
                // Text is centred on x 360 with no wrapping, so a line wider than the bitmap is
                // cut off at both edges.
                canvas.drawText(lines[i], WIDTH / 2f, y, paint);
            }
            y += sizes[i] + 60;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            // The bitmap is recycled whether or not the write worked.
            bitmap.recycle();
        }
    }
}
