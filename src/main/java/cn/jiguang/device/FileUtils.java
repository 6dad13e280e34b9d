/*
 * Reads and writes files with a reversible text encoding. writeText puts a marker in front of the
 * text, XORs every character through encodeText and stores the bytes with writeBytes, which first
 * creates missing parent directories and the file. readText reverses this through readBytes and
 * decodeText, which strips and reverses the encoding only when isEncoded finds the marker, so
 * plain text files come back as read. Errors are caught and reported as false, null or the
 * unchanged input instead of being thrown.
 */
package cn.jiguang.device;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class FileUtils
{
    /**
     * Builds a path under the app's private files directory without creating anything; a null
     * context or a null files directory gives null after a warning.
     */
    public static File getFileInFilesDir(Context context, String fileName)
    {
        File file = null;
        if (context != null)
        {
            File parentDir = context.getFilesDir();
            if (parentDir != null)
            {
                file = new File(parentDir, fileName);
                return file;
            }
        }
        Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve(""
                ).intern() + fileName);
        return null;
    }

    /**
     * Does nothing for null or already existing files. mkdirs is needed because FileOutputStream
     * cannot create missing parent directories. Any failure here is ignored, so the later open
     * reports it.
     */
    public static void ensureFileExists(File file)
    {
        if ((file != null) && (!file.exists()))
        {
            File dir = file.getParentFile();
            if ((dir != null) && (!dir.exists()))
            {
                dir.mkdirs();
            }
            try
            {
                file.createNewFile();
            }
            catch (Throwable localThrowable)
            {
            }
        }
    }

    /**
     * A null text writes an empty file, because writeBytes replaces null data with an empty array.
     */
    public static boolean writeText(File file, String text)
    {
        try
        {
            byte[] data = null;
            if (text != null)
            {
                data = encodeText(text).getBytes(StringResolver.resolve("").intern());
            }
            return writeBytes(file, data);
        }
        catch (Throwable localThrowable)
        {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve(""
                    ).intern() + localThrowable);
        }
        return false;
    }

    public static boolean writeBytes(File file, byte[] data)
    {
        String TAG = StringResolver.resolve("").intern();
        if ((file == null) || (file.isDirectory()))
        {
            Logger2.warn(TAG, StringResolver.resolve("").intern());
            return false;
        }
        FileOutputStream outStream = null;
        try
        {
            if (data == null)
            {
                data = new byte[0];
            }
            ensureFileExists(file);
            // Opening the stream truncates any existing content, so afterwards the file holds
            // exactly data.
            outStream = new FileOutputStream(file);
            outStream.write(data);
            return true;
        }
        catch (Throwable throwable)
        {
            Logger2.warn(TAG, StringResolver.resolve("").intern() + throwable
                    + StringResolver.resolve("").intern() + file.getAbsolutePath());
            return false;
        }
        finally
        {
            StreamUtils.closeQuietly(outStream);
        }
    }

    /**
     * Returns true if the first ten characters, de-obfuscated, equal the marker prefix.
     */
    public static boolean isEncoded(String content)
    {
        try
        {
            if (TextUtils.isEmpty(content))
            {
                return false;
            }
            char[] arr = content.toCharArray();
            char[] encodedChar = new char[10];
            // At least eleven characters are required, so a string of exactly ten characters
            // counts as not encoded, even if it matches the marker.
            if (arr.length <= 10)
            {
                return false;
            }
            for (int i = 0; i < 10; i++)
            {
                // Each of the first ten characters is XORed back before the comparison, with the
                // same transform xorChars applies.
                encodedChar[i] = ((char) (arr[i] ^ 0x7D0));
            }
            String prefix = new String(encodedChar);
            return (StringResolver.resolve("").intern().equals(prefix));
        }
        catch (Throwable ex)
        {
            return false;
        }
    }

    // XORs every character with 0x7D0; applying it twice restores the input.
    public static String xorChars(String content)
    {
        try
        {
            // Null and empty input come back as given.
            if (TextUtils.isEmpty(content))
            {
                return content;
            }
            char[] arr = content.toCharArray();
            for (int i = 0; i < arr.length; i++)
            {
                // The XOR stays within 16 bits: for example 'A' (0x41) becomes 0x791, and 0x791
                // becomes 0x41 again.
                arr[i] = ((char) (arr[i] ^ 0x7D0));
            }
            return new String(arr);
        }
        catch (Throwable ex)
        {
            return content;
        }
    }

    public static byte[] readBytes(File file)
    {
        // Missing files and directories give null, just as a read error does.
        if ((file == null) || (!file.exists()) || (file.isDirectory()))
        {
            return null;
        }
        byte[] data = null;
        FileInputStream inStream = null;
        try
        {
            inStream = new FileInputStream(file);
            data = StreamUtils.readBytes(inStream);
        }
        catch (Throwable throwable)
        {
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve(""
                    ).intern() + throwable);
            return null;
        }
        finally
        {
            StreamUtils.closeQuietly((Closeable) inStream);
        }
        return data;
    }

    public static String readText(File file)
    {
        byte[] bytes = readBytes(file);
        if (bytes == null)
        {
            return null;
        }
        try
        {
            String text = new String(bytes, StringResolver.resolve("").intern());
            // Text without the marker is returned as produced by the byte-to-string step.
            text = decodeText(text);
            return text;
        }
        catch (UnsupportedEncodingException e)
        {
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve(""
                    ).intern() + e);
        }
        return null;
    }

    // Prepends the ten-character marker and obfuscates the whole text.
    public static String encodeText(String content)
    {
        try
        {
            // A null content makes the StringBuilder constructor throw, which is caught, so null
            // is returned as given.
            StringBuilder sb = new StringBuilder(content);
            sb.insert(0, StringResolver.resolve("").intern());
            content = xorChars(sb.toString());
        }
        catch (Throwable localThrowable)
        {
        }
        return content;
    }

    // Strips the marker and de-obfuscates the rest when the text carries the marker.
    public static String decodeText(String content)
    {
        try
        {
            if (TextUtils.isEmpty(content))
            {
                return content;
            }
            if (isEncoded(content))
            {
                // substring(10) drops exactly the ten characters that isEncoded checked, and the
                // rest is XORed back to the stored text.
                content = xorChars(content.substring(10));
            }
        }
        catch (Throwable localThrowable)
        {
        }
        return content;
    }
}
