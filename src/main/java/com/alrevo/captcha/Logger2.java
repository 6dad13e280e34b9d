/*
 * Sends app log messages to logcat and, through one background writer, appends them to a log file
 * under the storage helper's base directory. The debug and info methods filter by the static
 * level, then pass tag and message to write. On first use, write creates and starts a LogWriter
 * and queues a size check ahead of the first record. LogWriter owns a HandlerThread whose handler
 * timestamps each record and appends it to the file, keeping file I/O off the calling thread.
 * release stops that thread and clears the writer, so the next write starts a fresh one.
 */
package com.alrevo.captcha;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import apkmanager.stringen.v1.Hfb866664;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Logger2 {
   public static final Logger2 INSTANCE = new Logger2();
   /**
    * The default of 4 blocks both level-gated methods (debug needs 2 or less, tagged info needs 3
    * or less) until setEnabled changes it.
    */
   private static int level = 4;
   private static String tag = Hfb866664._se_v1("").intern();
   private static boolean enabled = true;
   private static Logger2.LogWriter writer;

   private Logger2() {
   }

   public static void release() {
      try {
         Logger2.LogWriter current = writer;
         if (current != null) {
            current.stop();
            // Cleared so the next write builds and starts a new LogWriter instead of posting to a
            // looper that has quit.
            writer = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void debug(String message) {
      if (level <= 2) {
         Log.d(Logger2.tag, message);
         write(Logger2.tag, message);
      }
   }

   public static void debug(String tag, String message) {
      if (level <= 2) {
         Log.d(tag, message);
         write(tag, message);
      }
   }

   public static void setEnabled(boolean enabled) {
      Logger2.enabled = enabled;
      // true drops the level to 1 so debug and tagged info both pass; false raises it to 9999 so
      // neither does.
      if(enabled) {
         level = 1;
      } else {
         level = 9999;
      }

   }

   public static void info(String message) {
      if (enabled) {
         Log.i(tag, message);
      }
      // The file write here depends on neither enabled nor level.
      write(tag, message);
   }

   public static void info(String tag, String message) {
      if (level <= 3) {
         Log.i(tag, message);
         write(tag, message);
      }
   }

   // Lazily creates the background writer and asks it to trim an oversized log file first.
   private static void write(String tag, String message) {
      if (writer == null) {
         writer = new Logger2.LogWriter();
         writer.start();
         Logger2.LogWriter created = writer;
         if (created != null) {
            // Queued before any record, and the handler runs messages in order, so an oversized
            // file is deleted before this writer's first append.
            created.requestTrim();
         }
      }
      Logger2.LogWriter current = writer;
      if (current != null) {
         current.enqueue(tag, message);
      }
   }

   static final class LogWriter {
      public static final Logger2.LogWriter.LogPaths paths = new Logger2.LogWriter.LogPaths((byte)0);
      /**
       * Read only on the handler thread through getDateFormat, so this formatter, which is not
       * thread-safe, is never used by two threads at once.
       */
      private final SimpleDateFormat dateFormat;
      private Handler handler;
      private HandlerThread thread;

      public LogWriter() {
         this.dateFormat = new SimpleDateFormat(Hfb866664._se_v1("").intern(), Locale.CHINA);
      }

      public static final SimpleDateFormat getDateFormat(Logger2.LogWriter logWriter) {
         return logWriter.dateFormat;
      }

      public static final void writeToFile(String content) {
         OutputStream stream = null;
         try {
            File dir = new File(LogPaths.getLogDir());
            if (!dir.exists()) {
               dir.mkdirs();
            }
            // Opened in append mode and closed on every call, so a file deleted by the size check
            // is recreated by the next record; any failure drops the record silently.
            stream = new BufferedOutputStream(new FileOutputStream(new File(dir, Hfb866664._se_v1("").intern()), true));
            Charset charset = Charset.forName(Hfb866664._se_v1("").intern());
            byte[] bytes = content.getBytes(charset);
            stream.write(bytes);
         } catch (Exception e) {
            return;
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException ignored) {
               }
            }
         }
      }

      /**
       * Must run before enqueue, requestTrim or stop, which all use handler or thread; getLooper
       * blocks until the new thread's looper is ready.
       */
      public final synchronized void start() {
         String name = Hfb866664._se_v1("").intern();
         this.thread = new HandlerThread(name);
         this.thread.start();
         Looper looper = this.thread.getLooper();
         this.handler = new Handler(looper) {
            @Override
            public final void handleMessage(Message message) {
               super.handleMessage(message);
               try {
                  // Thread.interrupted also clears the interrupt flag, so only the message being
                  // handled is skipped.
                  if (Thread.interrupted()) {
                     return;
                  }
                  int what = message.what;
                  if (what == 0) {
                     Logger2.LogWriter.LogRecord record = (Logger2.LogWriter.LogRecord) message.obj;
                     DateFormat format = Logger2.LogWriter.getDateFormat(Logger2.LogWriter.this);
                     // Each record becomes two lines: for tag "net" and message "ok" this gives
                     // the formatted time, a tab and "net", then "ok" on the next line.
                     String line = format.format(new Date(record.time)) + "\t" + record.tag + "\n" + record.message + "\n";
                     Logger2.LogWriter.writeToFile(line);
                     return;
                  }
                  if (what == 1) {
                     // Drop the log file once it reaches 10 MB.
                     File dir = new File(LogPaths.getLogDir());
                     if (dir.exists()) {
                        File file = new File(dir, Hfb866664._se_v1("").intern());
                        // 10485760 is 10 × 1024 × 1024 bytes, and a file of exactly that size is
                        // deleted too.
                        if (file.exists() && file.length() >= 10485760L) {
                           file.delete();
                        }
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         };
      }

      public final synchronized void enqueue(String tag, String message) {
         Message msg = this.handler.obtainMessage();
         msg.what = 0;
         Logger2.LogWriter.LogRecord record = new Logger2.LogWriter.LogRecord();
         record.time = System.currentTimeMillis();
         record.tag = tag;
         record.message = message;
         msg.obj = record;
         this.handler.sendMessage(msg);
      }

      public final synchronized void requestTrim() {
         Message msg = this.handler.obtainMessage();
         msg.what = 1;
         this.handler.sendMessage(msg);
      }

      public final synchronized void stop() {
         try {
            // Records and size checks still queued are discarded before quitting, so lines not yet
            // written are lost.
            this.handler.removeMessages(0);
            this.handler.removeMessages(1);
            // quitSafely exists only from API 18, so older devices fall back to quit.
            if (Build.VERSION.SDK_INT >= 18) {
               this.thread.quitSafely();
               return;
            }
            this.thread.quit();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      static final class LogRecord {
         long time;
         String tag;
         String message;
      }

      public static final class LogPaths {
         private LogPaths() {
         }

         public LogPaths(byte marker) {
            this();
         }

         static String getLogDir() {
            return StorageHelper.getBaseDir() + File.separator + Hfb866664._se_v1("").intern();
         }
      }
   }
}
