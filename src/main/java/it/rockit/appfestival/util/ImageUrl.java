/*
 * Sets the placeholder first and records the requested URL, then either applies a bitmap from the
 * application's memory cache at once or hands the work to the background executor. In the
 * background it reads or fills the disk file named by the URL's SHA-1, decodes it, stores the
 * bitmap in the memory cache and posts it back to the main thread. The posted task applies the
 * bitmap only if the view's URL field still matches, so late results for earlier requests are
 * dropped.
 */
package it.rockit.appfestival.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import it.rockit.appfestival.application;
import it.rockit.appfestival.generalActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * An image loaded from a url: the placeholder at once, then the memory cache, the disk copy that
 * application.downloadimage also writes, or a download on application.tpe.
 */
public class ImageUrl extends AppCompatImageView {
    /**
     * The URL of the latest request; background tasks compare their own URL against it before
     * touching the view.
     */
    private String url = null;

    public ImageUrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String u, int placeholder) {
        url = u;
        setImageResource(placeholder);
        // url is already updated here, so a download still running for an earlier URL will not be
        // applied, because u.equals(null) is false.
        if (u == null || u.length() == 0) return;
        final application app = (application) getContext().getApplicationContext();
        // A memory hit is shown synchronously, with no disk or network work.
        Bitmap b = app.cache.get(u);
        if (b != null) {
            setImageBitmap(b);
            return;
        }
        app.tpe.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same URL always hashes to the same file name, so a file already written
                    // under that name is reused without a network call.
                    File foto = new File(IOutil.image_dir(app), crypto.SHA1(u));
                    if (!foto.exists()) {
                        Response response = app.client.newCall(new Request.Builder().url(u).build()).execute();
                        // The body goes to a sibling file with a _download suffix, so a partial
                        // download never appears under the final name that the exists check tests.
                        File tmpFile = new File(foto.getAbsolutePath() + "_download");
                        InputStream istr = response.body().byteStream();
                        FileOutputStream fos = new FileOutputStream(tmpFile);
                        byte buf[] = new byte[1024 * 64];
                        int l;
                        // read returns -1 at end of stream, and the loop also stops on a
                        // zero-length read.
                        while ((l = istr.read(buf)) > 0) {
                            fos.write(buf, 0, l);
                        }
                        istr.close();
                        fos.close();
                        // Only a complete image takes the final name.
                        if (!response.isSuccessful() || !tmpFile.renameTo(foto)) tmpFile.delete();
                    }
                    // Decoding also runs after a failed download; with no file, or a file that is
                    // not an image, decodeFile gives null and the placeholder stays.
                    final Bitmap bm = BitmapFactory.decodeFile(foto.getAbsolutePath());
                    if (bm == null) return;
                    app.cache.put(u, bm);
                    generalActivity.submit_main(new taskSubmit() {
                        @Override
                        public void esegui() {
                            // The row may have been recycled for another picture meanwhile.
                            if (u.equals(url)) setImageBitmap(bm);
                        }
                    });
                } catch (Exception e) {
                    // Network and file errors are only logged, and the placeholder stays in the
                    // view.
                    Log.error(e);
                }
            }
        });
    }
}
