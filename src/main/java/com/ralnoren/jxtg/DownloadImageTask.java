/*
 * Fetches one image URL in the background and keeps its raw bytes in the app cache directory, so
 * later runs read the file instead of the network. doInBackground either reads the cached file, or
 * streams the download into it and reopens it, then decodes a Bitmap. onPostExecute puts that
 * result, which may be null, into the ImageView given to the constructor.
 */
package com.ralnoren.jxtg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    Context mContext;

    public DownloadImageTask(Context context, ImageView bmImage) {
        this.bmImage = bmImage;
        this.mContext = context;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        System.out.println("urldisplay == " + urldisplay);
        Bitmap bitmap = null;
        InputStream in = null;
        FileOutputStream out = null;

        File cacheDir = mContext.getCacheDir();
        cacheDir.mkdir();
        // The file name is the URL's hashCode in decimal, so a hashCode of -123 gives a file named
        // "-123" and the same URL string always maps to the same file.
        File cacheFile = new File(cacheDir, "" + urldisplay.hashCode());
        try {
            if (cacheFile.exists()) {
                in = new FileInputStream(cacheFile);

            } else {
                cacheFile.createNewFile();
                in = new URL(urldisplay).openStream();
                out = new FileOutputStream(cacheFile);
                int byteRead = 0;
                byte[] buffer = new byte[8096];
                while ((byteRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteRead);
                }
                out.flush();
                in.close();
                in = new FileInputStream(cacheFile);
            }
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
            // Deleting the file on any failure stops a partly written download from counting as a
            // cache hit next time; the method then returns null.
            cacheFile.delete();
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        if (bmImage != null) {
            bmImage.setImageBitmap(result);
        }
    }
}
