package it.rockit.appfestival.util;

import android.content.Context;

import java.io.File;

public class IOutil {
    /**
     * The image cache folder, created if missing.
     */
    public static File image_dir(Context ctx) {
        File d = new File(ctx.getCacheDir(), "images");
        d.mkdirs();
        return d;
    }

    /**
     * A new empty file in the image folder, or null when none can be made.
     */
    public static File createTempFile(Context ctx, String suffix) {
        try {
            return File.createTempFile("tmp", suffix, image_dir(ctx));
        } catch (Exception e) {
            Log.error(e);
            return null;
        }
    }
}
