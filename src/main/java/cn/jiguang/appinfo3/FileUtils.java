/*
 * Reads, writes and lists files, with an optional text format in which a header is prefixed and
 * every char is XORed with the constant 2000. Writers go through writeBytes, which creates missing
 * parents via ensureFileExists. Readers go through readFileBytes or readBytes and then decodeText,
 * which reverses the format only when hasEncodedHeader matches the first ten chars. writeText
 * keeps a file in that format: it re-encodes plain content on the first write and appends encoded
 * text after that. Most methods catch every Throwable and report failure as null or false, logging
 * through Logger2 or Log.
 */
package cn.jiguang.appinfo3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {

    /**
     * Null or missing files are skipped. The delete result is not checked, so the debug line is
     * logged even when deletion fails.
     */
    public static void deleteFile(File file) {
        try {
            if (file != null && file.exists()) {
                file.delete();
                Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + file.getPath());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Encodes the text (header, then XOR) before turning it into bytes. A null text becomes a null
     * body, which writeBytes writes as an empty file. Returns false if the charset or the write
     * throws.
     */
    public static boolean writeEncodedText(File file, String text) {
        try {
            text = text != null ? encodeText(text) : null;
            byte[] body = text != null ? text.getBytes(
                    StringResolver.resolve("").intern()) : null;
            return writeBytes(file, body);
        } catch (Throwable e) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e);
        }
        return false;
    }

    /**
     * Returns the file with the largest lastModified. Because the comparison is strict, ties keep
     * the earlier file, and an array in which every file reports 0 (as missing files do) yields
     * null. Example: times 5, 9, 9 return the second file.
     */
    public static File newestFile(File[] files) {
        if (files == null || files.length == 0) {
            return null;
        }
        File newest = null;
        for (File f : files) {
            long newestModified = newest != null ? newest.lastModified() : 0;
            long fileModified = f.lastModified();
            if (fileModified > newestModified) {
                newest = f;
            }
        }
        return newest;
    }

    /**
     * Depth-first: each child is emptied before it is deleted, since delete fails on a non-empty
     * directory. A plain file passed in is deleted directly.
     */
    public static void deleteRecursively(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Drops the ten header chars and XORs the rest back. Empty text, text without the header, or
     * any exception returns the input unchanged.
     */
    private static String decodeText(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return text;
            }
            if (hasEncodedHeader(text)) {
                return xorString(text.substring(10));
            }
        } catch (Throwable t) {
            //ignore
        }
        return text;
    }

    /**
     * Reads the whole stream, builds a string with the resolved charset, then removes the encoded
     * format if present. A null stream, a read failure or an unsupported charset gives null.
     */
    public static String readDecodedText(InputStream stream) {
        byte[] body = readBytes(stream);
        if (body == null) {
            return null;
        }
        try {
            String content = new String(body, StringResolver.resolve("").intern());
            content = decodeText(content);
            return content;
        } catch (Throwable e) {
            Log.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e);
        }
        return null;
    }

    /**
     * Resolves the name under the app's internal files directory and writes through writeText, so
     * a null context gives a null file and therefore false.
     */
    public static boolean writeFileInDir(Context context, String fileName, String text) {
        File file = fileInDir(context, fileName);
        return writeText(file, text);
    }

    public static File fileInDir(Context context, String fileName) {
        File dir = null;
        if (context != null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + fileName);
            return null;
        }
        return new File(dir, fileName);
    }

    /**
     * A null stream or any error while reading gives null instead of an exception.
     */
    public static byte[] readBytes(InputStream stream) {
        if (stream == null) {
            return null;
        }
        try {
            byte[] body = StreamUtils.readFully(stream);
            return body;
        } catch (Throwable e) {
            Log.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e);
        }
        return null;
    }

    /**
     * Prepends the header, then XORs header and body together, so the output begins with the XORed
     * header that hasEncodedHeader looks for. On error the input is returned unencoded.
     */
    private static String encodeText(String text) {
        try {
            StringBuilder builder = new StringBuilder(text);
            builder.insert(0, StringResolver.resolve("").intern());
            text = builder.toString();
            text = xorString(text);
        } catch (Throwable t) {
        }
        return text;
    }

    /**
     * XORs only the first ten chars back and compares them with the header. Content of ten chars
     * or fewer is rejected, since it could hold no body after the header.
     */
    public static boolean hasEncodedHeader(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            char[] cs = content.toCharArray();
            char[] decodeHeader = new char[10];
            if (cs.length <= 10) {
                return false;
            }
            for (int i = 0; i < 10; i++) {
                decodeHeader[i] = (char) (cs[i] ^ 2000);
            }
            return StringResolver.resolve("").intern().equals(new String(decodeHeader));
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * XOR with a fixed constant undoes itself, so this one method both encodes and decodes.
     * Example: 'A' (65) XOR 2000 gives char 1937, and XOR 2000 again gives 65.
     */
    private static String xorString(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return text;
            }
            char[] cs = text.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ 2000);
            }
            return new String(cs);
        } catch (Throwable t) {
        }
        return text;
    }

    /**
     * Decodes the same way as readDecodedText, but from a file. Returns null for a missing file, a
     * directory, a read failure or an unsupported charset.
     */
    public static String readFileText(File file) {
        byte[] body = readFileBytes(file);
        if (body == null) {
            return null;
        }
        try {
            String content = new String(body, StringResolver.resolve("").intern());
            content = decodeText(content);
            return content;
        } catch (UnsupportedEncodingException e) {
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e);
        }
        return null;
    }

    /**
     * The stream opened here is closed in finally, whether or not the read succeeds.
     */
    public static byte[] readFileBytes(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] body = StreamUtils.readFully(fis);
            return body;
        } catch (Throwable e) {
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e);
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * Appends text while keeping the file in the encoded format. A null file, a directory or empty
     * text returns false before the disk is touched.
     */
    public static boolean writeText(File file, String text) {
        if (file == null || file.isDirectory()) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            return false;
        }
        FileWriter fw = null;
        try {
            // Created first so that readFileBytes finds a file. A new, empty file has no header
            // and so takes the re-encode branch.
            ensureFileExists(file);
            //判断文件当前的存放格式
            String textInFile = new String(readFileBytes(file));
            // Already encoded: XORing only the new text and appending it equals re-encoding the
            // whole file, because XOR acts on each char separately.
            if (hasEncodedHeader(textInFile)) {
                fw = new FileWriter(file, true);
                text = xorString(text);
                fw.write(text);
            } else {
                //文件删除并重建对象
                String path = file.getPath();
                file.delete();
                File destFile = new File(path);
                ensureFileExists(destFile);
                file = destFile;
                //文件内容加密存储，只需一次操作
                return writeEncodedText(file, textInFile + text);
            }
            return true;
        } catch (Throwable t) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + t + StringResolver.resolve("").intern() + file.getAbsolutePath());
        } finally {
            StreamUtils.closeQuietly(fw);
        }
        return false;
    }

    /**
     * Creates any missing parent directories, then the file. Failures are swallowed, so callers
     * only notice when opening the file fails.
     */
    public static void ensureFileExists(File file) {
        if (file == null || file.exists()) {
            return;
        }
        //文件不存在
        //创建文件的父目录
        File parent = file.getParentFile();
        if (null != parent && !parent.exists()) {
            //父目录不存在
            parent.mkdirs();
        }
        //创建文件
        try {
            file.createNewFile();
        } catch (Throwable e) {
            //文件创建失败问题忽略
        }
    }

    /**
     * Appends raw text with no encoding, unlike writeText. Appending this way to an encoded file
     * mixes plain chars into its XORed body.
     */
    public static boolean appendText(File file, String text) {
        if (file == null || file.isDirectory()) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            return false;
        }
        FileWriter fw = null;
        try {
            ensureFileExists(file);
            fw = new FileWriter(file, true);
            fw.write(text);
            return true;
        } catch (Throwable t) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + t + StringResolver.resolve("").intern() + file.getAbsolutePath());
        } finally {
            StreamUtils.closeQuietly(fw);
        }
        return false;
    }

    /**
     * 写入内容到给定文件
     *
     * @param file 目标文件
     * @param body 写入字节
     * @return 成功写入则返回true
     */
    public static boolean writeBytes(File file, byte[] body) {
        // Overwrites any existing content, because FileOutputStream opens without append. A null
        // body writes an empty file.
        if (file == null || file.isDirectory()) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            return false;
        }
        FileOutputStream fos = null;
        try {
            if (body == null) {
                body = new byte[0];
            }
            ensureFileExists(file);
            fos = new FileOutputStream(file);
            fos.write(body);
            return true;
        } catch (Throwable t) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + t + StringResolver.resolve("").intern() + file.getAbsolutePath());
        } finally {
            StreamUtils.closeQuietly(fos);
        }
        return false;
    }

    /**
     * Any error from building or listing the path gives null.
     */
    public static File[] listFilesFilteredByPath(String path, FileFilter... filters) {
        try {
            return listFilesFiltered(new File(path), filters);
        } catch (Throwable t) {
            //ignore
        }
        return null;
    }

    /**
     * Null means the directory is missing or, with several filters, that some level matched
     * nothing. The no-filter and single-filter paths can still return an empty array from
     * listFiles.
     */
    public static File[] listFilesFiltered(File dir, FileFilter... filters) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return null;
        }
        if (filters == null || filters.length == 0 ||
                (filters.length == 1 && filters[0] == null)) {
            //没有过滤器则返回全部文件
            return dir.listFiles();
        } else if (filters.length == 1) {
            return dir.listFiles(filters[0]);
        } else {
            //多文件过滤器过滤文件
            List<File> startList = new LinkedList<File>();
            startList.add(dir);
            for (FileFilter filter : filters) {
                //每个过滤器将前面的结果进行过滤
                List<File> next = new LinkedList<File>();
                for (File sf : startList) {
                    File[] c = null;
                    if (filter != null) {
                        c = sf.listFiles(filter);
                    } else {
                        c = sf.listFiles();
                    }
                    //过滤器过滤后的符合条件的结果加入后续集合中
                    if (c != null && c.length > 0) {
                        Collections.addAll(next, c);
                    }
                }
                if (next.isEmpty()) {
                    //某个过滤器返回为空，则表示无返回结果
                    return null;
                }
                startList = next;
            }
            return startList.toArray(new File[0]);
        }
    }

    /**
     * Checks type first, then name. With both flags false any type passes; with both true nothing
     * passes, since no entry is both a file and a directory. An empty namePart accepts every entry
     * that passes the type check, while a non-empty namePart with a mode outside 1 to 4 rejects
     * all.
     */
    public static class FileTypeFilter implements FileFilter {

        public static final FileTypeFilter FILES_ONLY = new FileTypeFilter(true, false);
        public static final FileTypeFilter DIRS_ONLY = new FileTypeFilter(false, true);

        private final boolean filesOnly;
        private final boolean dirsOnly;

        private final int matchMode;
        private final String namePart;

        public FileTypeFilter(boolean filesOnly, boolean dirsOnly) {
            this.filesOnly = filesOnly;
            this.dirsOnly = dirsOnly;
            this.namePart = null;
            this.matchMode = 0;
        }

        public FileTypeFilter(boolean filesOnly, boolean dirsOnly, String namePart, int matchMode) {
            this.namePart = namePart;
            this.matchMode = matchMode;
            this.filesOnly = filesOnly;
            this.dirsOnly = dirsOnly;
        }

        /**
         * Matches directories only, and only those whose name equals the given one exactly.
         */
        public static FileTypeFilter exactName(String name) {
            return new FileTypeFilter(false, true, name, 3);
        }

        @Override
        public boolean accept(File pathname) {
            if (filesOnly && !pathname.isFile()) {
                return false;
            }
            if (dirsOnly && !pathname.isDirectory()) {
                return false;
            }
            if (TextUtils.isEmpty(namePart)) {
                return true;
            }
            switch (matchMode) {
                case 1: {
                    //startsWith
                    return pathname.getName().startsWith(namePart);
                }
                case 2: {
                    //endsWith
                    return pathname.getName().endsWith(namePart);
                }
                case 3: {
                    //equals
                    return pathname.getName().equals(namePart);
                }
                case 4: {
                    //contains
                    return pathname.getName().contains(namePart);
                }
            }
            return false;
        }
    }
}
