/*
 * Decodes an image file and writes it as a full-quality JPEG into a resolved subfolder of the
 * external DCIM directory, returning a file Uri for the copy.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import apkmanager.stringen.v1.StringResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    public static Uri saveBitmapToDcim(String imagePath, String finalFileName) {
        //外部存储目录
        String outerPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + StringResolver.resolve("").intern() + File.separator;//目录
        File outerFileDir = new File(outerPath);
        if (!outerFileDir.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the stream
            // fails and null is returned.
            outerFileDir.mkdirs();
        }
        // An existing file with this name is overwritten.
        File outerFile = new File(outerPath, finalFileName);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath);
            // decodeFile returns null for a missing or undecodable file, so nothing is written.
            if (bitmap == null) {
                return null;
            }
            FileOutputStream fos = new FileOutputStream(outerFile);
            // Output is always JPEG at the highest quality setting, whatever the input format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(outerFile);
            return uri;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
