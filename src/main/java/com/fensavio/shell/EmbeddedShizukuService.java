/*
 * Runs a bundled native executable as a child process while this service sits in the foreground
 * behind a low-priority ongoing notification. onCreate registers the notification channel,
 * onStartCommand enters the foreground and then calls startShizuku, and onDestroy calls
 * stopShizuku. The static running flag and shizukuProcess handle are shared with three background
 * threads. Two of them drain the child's output streams into the log, and the third waits for the
 * child to exit and clears running so that a later start can launch it again.
 */
package com.fensavio.shell;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.compose.runtime.internal.StabilityInferred;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that launches the bundled libshizuku.so binary
 * and logs its output and exit code.
 */
@StabilityInferred(
   parameters = 1
)
public final class EmbeddedShizukuService extends Service {
   public static final EmbeddedShizukuService.Companion Companion = new EmbeddedShizukuService.Companion(null);
   /**
    * Guards startShizuku against launching a second child. It is set after a successful exec and
    * cleared by waitForExit, stopShizuku or a failed start.
    */
   public static boolean running = false;
   /**
    * Handle of the most recently launched child. The reader and waiter threads read it through
    * this field, so it must be assigned before they start. stopShizuku destroys the child but
    * leaves this set.
    */
   public static Process shizukuProcess = null;

   public static final void readStdout() {
      try {
         Process process = EmbeddedShizukuService.shizukuProcess;
         // With no process, InputStreamReader gets null and throws NullPointerException; the catch
         // below logs it and the thread ends.
         BufferedReader reader = new BufferedReader(new InputStreamReader(process != null ? process.getInputStream() : null));
         String line;

         // readLine blocks until a full line arrives or the stream ends, so the loop finishes when
         // the child closes stdout. Draining the pipe keeps the child from stalling on a full
         // buffer.
         while((line = reader.readLine()) != null) {
            Log.i("EmbeddedShizuku", "Shizuku: " + line);
         }
      } catch (Exception e) {
         Log.e("EmbeddedShizuku", "Error reading Shizuku output", e);
      }
   }

   public static final void readStderr() {
      try {
         Process process = EmbeddedShizukuService.shizukuProcess;
         BufferedReader reader = new BufferedReader(new InputStreamReader(process != null ? process.getErrorStream() : null));
         String line;

         while((line = reader.readLine()) != null) {
            Log.e("EmbeddedShizuku", "Shizuku Error: " + line);
         }
      } catch (Exception e) {
         Log.e("EmbeddedShizuku", "Error reading Shizuku error output", e);
      }
   }

   public static final void waitForExit() {
      try {
         Process process = EmbeddedShizukuService.shizukuProcess;
         // waitFor blocks this thread until the child ends; -1 is logged only when no process was
         // stored.
         Log.i("EmbeddedShizuku", "Shizuku process exited with code " + (process != null ? process.waitFor() : -1));
         // Clearing the flag lets a later onStartCommand launch a new child after this one exits
         // on its own.
         EmbeddedShizukuService.running = false;
      } catch (Exception e) {
         Log.e("EmbeddedShizuku", "Error waiting for Shizuku process", e);
         // running is also cleared on failure, so the flag never stays set once this thread ends.
         EmbeddedShizukuService.running = false;
      }
   }

   public final Notification buildNotification() {
      // The channel id must match the one registered in createNotificationChannel. Priority -1 is
      // NotificationCompat.PRIORITY_LOW, and setOngoing keeps the user from swiping the
      // notification away.
      return new NotificationCompat.Builder(this, "shizuku_service_channel").setContentTitle("Shell Service")
            .setContentText("Privileged service is running").setSmallIcon(android.R.drawable.ic_dialog_info).setPriority(-1).setOngoing(true).build();
   }

   public final void createNotificationChannel() {
      // Importance 2 is NotificationManager.IMPORTANCE_LOW. Registering an id that already exists
      // does not add a second channel, so repeated onCreate calls keep just one.
      NotificationChannel channel = new NotificationChannel("shizuku_service_channel", "Shell Service", 2);
      channel.setDescription("Shell privileged service is running");
      getSystemService(NotificationManager.class).createNotificationChannel(channel);
   }

   public final void startShizuku() {
      // Only one child runs at a time: a second onStartCommand while running is true just logs and
      // returns.
      if (running) {
         Log.i("EmbeddedShizuku", "Shizuku process already running");
         return;
      }
      try {
         String binaryPath = getApplicationInfo().nativeLibraryDir + "/libshizuku.so";
         String sourceDir = getApplicationInfo().sourceDir;
         // When the file is missing, the method returns with running still false while the service
         // stays in the foreground.
         if (!new File(binaryPath).exists()) {
            Log.e("EmbeddedShizuku", "libshizuku.so not found at " + binaryPath);
            return;
         }
         String command = binaryPath + " --apk=" + sourceDir;
         Log.i("EmbeddedShizuku", "Starting Shizuku with command: " + command);
         // exec(String) splits the command on whitespace, so each path reaches the child as one
         // argument only if it has no spaces. An IOException here goes to the catch and leaves
         // running false.
         shizukuProcess = Runtime.getRuntime().exec(command);
         running = true;
         // Each blocking call gets its own thread: both stream reads and waitFor would otherwise
         // block the caller's thread.
         new Thread(() -> readStdout()).start();
         new Thread(() -> readStderr()).start();
         new Thread(() -> waitForExit()).start();
         Log.i("EmbeddedShizuku", "Shizuku process started successfully");
      } catch (Exception e) {
         Log.e("EmbeddedShizuku", "Failed to start Shizuku process", e);
         running = false;
      }
   }

   public final void stopShizuku() {
      Process process = EmbeddedShizukuService.shizukuProcess;
      if (process != null) {
         try {
            // destroy asks the child to end without waiting; the waitForExit thread then logs its
            // exit code.
            process.destroy();
            running = false;
            Log.i("EmbeddedShizuku", "Shizuku process stopped");
         } catch (Exception e) {
            Log.e("EmbeddedShizuku", "Error stopping Shizuku process", e);
         }
      }
   }

   @Override
   public IBinder onBind(Intent intent) {
      // Returning null refuses binding, so this service works only as a started service.
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      Log.i("EmbeddedShizuku", "EmbeddedShizukuService onCreate");
      createNotificationChannel();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Log.i("EmbeddedShizuku", "EmbeddedShizukuService onDestroy");
      stopShizuku();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      Log.i("EmbeddedShizuku", "EmbeddedShizukuService onStartCommand");
      // Goes before startShizuku so the service is in the foreground before long work starts. It
      // relies on the channel created in onCreate.
      // 1001 is the cron and heartbeat services' notification id; a shared id lets each replace the others'.
      startForeground(1004, buildNotification());
      startShizuku();
      // 1 is START_STICKY: if the system kills the service it recreates it and calls
      // onStartCommand again, possibly with a null intent, which this method never reads.
      return 1;
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public Companion() {
      }
   }
}
