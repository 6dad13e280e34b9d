package com.alrevo.captcha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.UUID;

import org.json.JSONObject;

final class IdentityStore {
    @SuppressLint("SdCardPath")
    private static final String[] FILE_PATHS = new String[]{
            StringResolver.resolve("").intern(),
            StringResolver.resolve("").intern(),
            StringResolver.resolve("").intern()
    };

    static Pair<String, String> loadIdentity(Context context) {
        String prefKey = StringResolver.resolve("").intern();
        String cachedRaw = PrefsStore.readPref(context, prefKey);
        boolean missing = PrefsStore.isBlank(cachedRaw);
        String uuidKey = StringResolver.resolve("").intern();
        String charset = StringResolver.resolve("").intern();
        String encKey = StringResolver.resolve("").intern();
        if (!missing) {
            try {
                byte[] decrypted = ReflectiveCipher.decrypt(Base64.decode(cachedRaw, Base64.NO_WRAP), encKey);
                String plain = TextIo.decodeText(decrypted, charset);
                JSONObject payload = new JSONObject(plain);
                return new Pair<>(payload.getString(uuidKey), cachedRaw);
            } catch (Exception ignored) {
                return null;
            }
        }

        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        if (context.checkPermission(StringResolver.resolve("").intern(), myPid, myUid)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return null;
        }

        // Try each stored copy in turn; a copy found later is written back to the earlier paths.
        try {
            FileReader reader = new FileReader(FILE_PATHS[0]);
            String cipherText = TextIo.readAll(reader);
            byte[] decrypted = ReflectiveCipher.decrypt(Base64.decode(cipherText, Base64.NO_WRAP), encKey);
            JSONObject payload = new JSONObject(new String(decrypted));
            PrefsStore.writePref(context, prefKey, cipherText);
            return new Pair<>(payload.getString(uuidKey), cipherText);
        } catch (Exception ignored) {
            try {
                FileReader reader = new FileReader(FILE_PATHS[1]);
                String cipherText = TextIo.readAll(reader);
                byte[] decrypted = ReflectiveCipher.decrypt(Base64.decode(cipherText, Base64.NO_WRAP), encKey);
                JSONObject payload = new JSONObject(new String(decrypted));
                PrefsStore.writePref(context, prefKey, cipherText);
                writeFile(cipherText, FILE_PATHS[0]);
                return new Pair<>(payload.getString(uuidKey), cipherText);
            } catch (Exception ignoredSecond) {
                try {
                    FileReader reader = new FileReader(FILE_PATHS[2]);
                    String cipherText = TextIo.readAll(reader);
                    byte[] decrypted = ReflectiveCipher.decrypt(Base64.decode(cipherText, Base64.NO_WRAP), encKey);
                    JSONObject payload = new JSONObject(new String(decrypted));
                    PrefsStore.writePref(context, prefKey, cipherText);
                    writeFile(cipherText, FILE_PATHS[0]);
                    writeFile(cipherText, FILE_PATHS[1]);
                    return new Pair<>(payload.getString(uuidKey), cipherText);
                } catch (Exception ignoredThird) {
                    // No readable copy: create a new id, encrypt it and store it everywhere.
                    try {
                        String uuid = UUID.randomUUID().toString();
                        JSONObject payload = new JSONObject();
                        payload.put(uuidKey, uuid);
                        payload.put(StringResolver.resolve("").intern(), System.currentTimeMillis());
                        payload.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                        String plain = payload.toString();
                        String paramText = new String(ReflectiveCipher.loadKey());
                        byte[] plainBytes = plain.getBytes(charset);
                        byte[] secretBytes = encKey.getBytes(charset);
                        byte[] paramBytes = paramText.getBytes(charset);

                        Class<?> paramsClass = Class.forName(ReflectiveCipher.decodeBase64(StringResolver.resolve("").intern()));
                        Object params = paramsClass.getConstructor(byte[].class).newInstance(paramBytes);
                        Class<?> keyClass = Class.forName(ReflectiveCipher.decodeBase64(StringResolver.resolve("").intern()));
                        Object key = keyClass.getConstructor(byte[].class, String.class)
                                .newInstance(secretBytes, StringResolver.resolve("").intern());

                        Class<?> cipherClass = Class.forName(ReflectiveCipher.decodeBase64(StringResolver.resolve("").intern()));
                        Object cipher = cipherClass.getMethod(StringResolver.resolve("").intern(), String.class)
                                .invoke(cipherClass, StringResolver.resolve("").intern());
                        cipherClass.getMethod(StringResolver.resolve("").intern(),
                                int.class, Key.class, AlgorithmParameterSpec.class)
                                .invoke(cipher, 1, key, params);
                        byte[] cipherBytes = (byte[]) cipherClass.getMethod(StringResolver.resolve("").intern(), byte[].class)
                                .invoke(cipher, plainBytes);
                        byte[] encoded = Base64.encode(cipherBytes, Base64.NO_WRAP);
                        String cipherText = TextIo.decodeText(encoded, charset);
                        PrefsStore.writePref(context, prefKey, cipherText);
                        writeFile(cipherText, FILE_PATHS[0]);
                        writeFile(cipherText, FILE_PATHS[1]);
                        writeFile(cipherText, FILE_PATHS[2]);
                        return new Pair<>(uuid, cipherText);
                    } catch (Exception ignoredFourth) {
                        return null;
                    }
                }
            }
        }
    }

    private static void writeFile(String content, String path) {
        try {
            Writer writer = new FileWriter(path);
            TextIo.writeAll(content, writer);
            writer.flush();
            writer.close();
        } catch (IOException ignored) {
        }
    }
}
