/*
 * Keeps the objects the whole app shares: one OkHttp client with 60-second connect, write and read
 * timeouts, a bitmap LRU cache with a byte budget, and a fixed pool of three threads.
 * downloadimage fetches one image URL on a new thread of its own, not on the pool, and stores it
 * in the image directory under the crypto.SHA1 name of the URL. The body is written to a temporary
 * "_download" file and renamed over the final name only after a complete, non-empty write, so no
 * partial image appears under that name.
 */
package it.rockit.appfestival;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import it.rockit.appfestival.util.IOutil;
import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class application extends Application {
    public OkHttpClient client = new OkHttpClient.Builder()  .
            connectTimeout(60, TimeUnit.SECONDS).
            writeTimeout(60, TimeUnit.SECONDS).
            readTimeout(60, TimeUnit.SECONDS).


            build();
    public class ImageCache extends LruCache<String, Bitmap> {

        public ImageCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Sizes each entry in bytes, so the cache's maxSize is a byte budget rather than an
            // entry count.
            return bitmap.getAllocationByteCount();
        }
    }

    /**
     * The budget is a fifth of the maximum heap, e.g. 268435456 / 5 = 53687091 bytes, about 51 MiB
     * of bitmaps for a 256 MiB heap.
     */
    public final ImageCache cache = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 5));
    public final ExecutorService tpe = Executors.newFixedThreadPool(3);

    @Override
    protected void attachBaseContext(Context base) {


        super.attachBaseContext(base);
    }

    public void downloadimage(final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Log.info("APP START DOWN: "+url);
                     String  name= crypto.SHA1(url);
                    File foto= new File(IOutil.image_dir(application.this).getAbsolutePath(),name);
                    // The old file is removed before the URL check, so a blank URL clears the
                    // stored image and downloads nothing.
                    if(foto.exists()) foto.delete();
                    if(url==null || url.trim().length()==0) return;
                    final Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = client.newCall(request).execute();
                    // An error answer's body is no image: nothing is stored.
                    if(!response.isSuccessful()){ response.close(); return; }
                    // The temporary file sits beside the target and keeps its name with
                    // "_download" added.
                    File tmpFile= new File(foto.getAbsolutePath()+"_download");

                    FileOutputStream fos =null;

                    try{
                        tmpFile.delete();
                        fos = new FileOutputStream(tmpFile);
                        InputStream istr =response.body().byteStream();
                        byte buf[]= new byte[1024*64];
                        int l;
                        // Copies in 64 KiB chunks until read returns -1 at end of stream; a zero
                        // result also stops the loop.
                        while(true){
                            l=istr.read(buf);
                            if(l>0){
                                fos.write(buf,0,l);
                            }
                            if(l<=0) break;
                        }
                        istr.close();
                        fos.close();
                        // An empty body deletes both files, so an empty answer leaves no image.
                        if(tmpFile.exists() && tmpFile.length()>0) {
                            tmpFile.renameTo(foto.getAbsoluteFile());


                            Log.info("APP END DOWN: "+url);
                        }  else{
                            tmpFile.delete();
                            foto.delete();
                        }


                    }catch (Exception ee){
                        Log.error(ee);
                        // On a failed copy the response is closed and the partial temporary file
                        // is removed; the target was deleted earlier, so no image stays stored.
                        response.close();
                        tmpFile.delete();
                        if(fos !=null) try{ fos.close();}catch (Exception e){Log.error(e);}

                    }


                }catch (Exception e){
                    // Request failures land here and are only logged, and the thread ends.
                    Log.error(e);
                }
            }
        }).start();


    }




}
