package com.LorriVel.abygalaby354;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/**
 * Robolectric's host part, as Android does it for the app: one instance of each service, started
 * intents delivered to it, bound services handed their binders, the main looper idled.
 */
final class AppHost {
   static final int STUB_PORT = 8765;
   private static StubServer stubServer;

   final Application app = RuntimeEnvironment.getApplication();
   private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
   ActivityController<Audio102508> controller;
   private int startId;

   AppHost() {
      // A new process: the playlist manager's static state starts afresh
      ReflectionHelpers.setStaticField(Audio102508_PlaylistManager.class, "status", PlaylistStatus.IDLE);
      Audio102508_PlaylistManager.setPlaylist(null);
      // Tracks are 30 s long and prepare at once
      ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
      // The cache service's binder first: the audio service binds it when it is created. The app
      // binds the cache service with its START intent; every other bind is to the audio service.
      Intent cacheIntent = new Intent("com.ExampleDev.abygalaby354.AudioCache.action.START", null, app, AudioCacheService.class);
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent, cacheIntent.getComponent(),
         service(AudioCacheService.class).onBind(cacheIntent));
      shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
         service(AudioService.class).onBind(new Intent(app, AudioService.class)));
   }

   // The stand-in server from stubs/, unless one already runs on its port
   static synchronized void startStubServer() throws IOException {
      if (stubServer == null) {
         try {
            stubServer = StubServer.start(STUB_PORT, new File("stubs/files"));
         } catch (BindException e) {
            // The README's server command is running
         }
      }
   }

   static synchronized void stopStubServer() {
      if (stubServer != null) {
         stubServer.stop();
         stubServer = null;
      }
   }

   @SuppressWarnings("unchecked")
   <T extends Service> T service(Class<T> serviceClass) {
      ServiceController<? extends Service> controller = services.get(serviceClass);
      if (controller == null) {
         controller = Robolectric.buildService(serviceClass).create();
         services.put(serviceClass, controller);
      }
      return (T) controller.get();
   }

   // Starts the manifest's launcher activity
   @SuppressWarnings("unchecked")
   Audio102508 launch() throws ClassNotFoundException {
      Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      Class<? extends Activity> activityClass =
         Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      controller = (ActivityController<Audio102508>) Robolectric.buildActivity(activityClass, intent).setup();
      pump();
      return controller.get();
   }

   // Delivers every intent the app started to its service's instance
   @SuppressWarnings("unchecked")
   private boolean deliver() {
      boolean delivered = false;
      Intent intent;
      while ((intent = shadowOf(app).getNextStartedService()) != null) {
         try {
            Class<? extends Service> serviceClass =
               (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            service(serviceClass);
            services.get(serviceClass).withIntent(intent).startCommand(0, ++startId);
         } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
         }
         delivered = true;
      }
      return delivered;
   }

   // Runs the app until nothing has happened for a while
   void pump() {
      int quiet = 0;
      long end = System.currentTimeMillis() + 10000;
      while (quiet < 5 && System.currentTimeMillis() < end) {
         boolean busy = deliver() | !shadowOf(Looper.getMainLooper()).isIdle();
         shadowOf(Looper.getMainLooper()).idle();
         quiet = busy ? 0 : quiet + 1;
         sleep();
      }
   }

   // Runs the app until the condition holds, or the time is up
   boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
      long end = System.currentTimeMillis() + timeoutMs;
      while (true) {
         deliver();
         shadowOf(Looper.getMainLooper()).idle();
         if (condition.getAsBoolean()) {
            return true;
         }
         if (System.currentTimeMillis() > end) {
            return false;
         }
         sleep();
      }
   }

   private static void sleep() {
      try {
         Thread.sleep(30);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }
}
