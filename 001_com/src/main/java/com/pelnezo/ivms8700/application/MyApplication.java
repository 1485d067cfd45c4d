/*
 * Runs once per process in onCreate, which configures the app-wide services in a fixed order;
 * after that it serves as the static access point through getInstance, which is null until
 * onCreate has run. The lock works from three fields. LockCounter counts started activities and
 * stamps backgroundSince when the count falls to zero. The screen-off receiver, or a long enough
 * stay in the background, sets lockDue, and only resetCounter clears it and re-arms the receiver.
 * getDaoSession and defaultImageOptions build their objects lazily under the class lock and return
 * the same ones afterwards.
 */
package com.pelnezo.ivms8700.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.framework.base.ActivityStack;
import com.framework.util.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pelnezo.ivms8700.androidpn.UmengNotificationService;
import com.pelnezo.ivms8700.application.screen.ScreenInfo;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.dao.DaoMaster;
import com.pelnezo.ivms8700.db.dao.DaoSession;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.skin.attr.SkinCheckBoxAttr;
import com.pelnezo.ivms8700.skin.attr.SkinImageViewAttr;
import com.pelnezo.ivms8700.skin.attr.SkinSeekBarAttr;
import com.pelnezo.ivms8700.skin.attr.SkinTabLayoutAttr;
import com.pelnezo.ivms8700.util.Logger2;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.net.HttpURLConnection;

import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * The application: sets up logging, screen metrics, image loader, skins and push at start, keeps
 * the open screens (ActivityStack) and the pattern-lock timer, and opens the collect database on
 * first use.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /** Time in the background after which the gesture lock is asked again. */
    public static final long LOCK_TIMEOUT = 60 * 1000L;

    /**
     * Set in onCreate; getDaoSession passes it as the database context, so that method must not
     * run before the application is created.
     */
    private static MyApplication instance;
    /**
     * Built once by getDaoSession and then shared by every caller.
     */
    private static DaoSession daoSession;
    private static DisplayImageOptions imageOptions;

    /** The platform uses the new video/door interfaces (set at login: false for platforms up to 2.1). */
    public static boolean exitToLogin = true;
    /** App key of the cloud video SDK for platforms that do not send their own. */
    public static String appKey = "ivms8700-cloud-app-key";
    /** The workbench is built from the platform's model access list. */
    public boolean isUseModelAccess = true;

    private ScreenInfo screenInfo;
    private Handler handler;
    /**
     * Activities between onStart and onStop, kept by LockCounter; zero means the app is in the
     * background.
     */
    private int startedActivities;
    /**
     * elapsedRealtime when the count last fell to zero; 0 means no background time is counted, as
     * on first launch or after resetCounter.
     */
    private long backgroundSince;
    /**
     * Set from the screen-off broadcast or from LockCounter; cleared only by resetCounter.
     */
    private boolean lockDue;
    /**
     * Guards both register and unregister, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean lockReceiverRegistered;
    private final BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lockDue = true;
        }
    };

    public static MyApplication getInstance() {
        return instance;
    }

    /** The car-number capture screen announces itself; nothing reads it, so nothing is kept. */
    public static void setInstance(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps, so getInstance returns this from here on.
        instance = this;
        // Bound to the main looper, so work posted through getHandler runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Log.INFO when the log-check preference is on, otherwise Log.ERROR; the preference is
        // read only once, at start.
        Logger2.logLevel = AppPreferences.getInstance().isLogCheck() ? Log.INFO : Log.ERROR;

        screenInfo = new ScreenInfo(this);
        screenInfo.setActionBarHeight(DensityUtil.dip2px(this, 48));
        screenInfo.setTitleHeight(DensityUtil.dip2px(this, 48));
        screenInfo.setToolbarHeight(DensityUtil.dip2px(this, 50));
        screenInfo.setTabHeight(DensityUtil.dip2px(this, 50));
        screenInfo.setBottomHeight(DensityUtil.dip2px(this, 50));

        // Initialised before any image can be loaded; each download goes through
        // platformImageDownloader, and each display without its own options uses
        // defaultImageOptions.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(platformImageDownloader(this))
                .defaultDisplayImageOptions(defaultImageOptions()).build());

        // The skin manager is initialised before the four extra attribute names are added, each
        // paired with its own handler object.
        SkinManager.getInstance().init(this);
        SkinConfig.addSupportAttr("button", new SkinCheckBoxAttr());
        SkinConfig.addSupportAttr("src", new SkinImageViewAttr());
        SkinConfig.addSupportAttr("progressDrawable", new SkinSeekBarAttr());
        SkinConfig.addSupportAttr("tabLayoutIndicator", new SkinTabLayoutAttr());

        // The registration result arrives later through the callback and is only logged, so the
        // app keeps running whether or not it succeeds.
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setPushIntentServiceClass(UmengNotificationService.class);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger2.info(TAG, "push registered: " + deviceToken);
            }

            @Override
            public void onFailure(String code, String description) {
                Logger2.warn(TAG, "push register failed: " + code + " " + description);
            }
        });

        // Registered at start, so activities are counted from the first one; the screen-off
        // receiver is armed here too.
        registerActivityLifecycleCallbacks(new LockCounter());
        registerLockScreenReceiver();
    }

    /** Opened on first use: the collect/gesture/map database. */
    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(instance, "collect_db", null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    /** 图片(getPic)与 HttpClientManager 一样接受平台的自签名证书 */
    private static BaseImageDownloader platformImageDownloader(Context context) {
        return new BaseImageDownloader(context) {
            @Override
            protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                return HttpClientManager.trustAll(super.createConnection(url, extra));
            }
        };
    }

    /**
     * Lazy build of the shared options under the class lock: memory and disk cache are on, EXIF
     * orientation is applied, and RGB_565 bitmaps take 2 bytes per pixel instead of the 4 of
     * ARGB_8888.
     */
    public static synchronized DisplayImageOptions defaultImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return imageOptions;
    }

    public ScreenInfo getAppComponent() {
        return screenInfo;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getVersionName() {
        PackageInfo info = packageInfo(this);
        return info == null ? "" : info.versionName;
    }

    /**
     * Time of the last install or update, in milliseconds since the epoch; 0 when the lookup
     * fails.
     */
    public static long getApkUpdateTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.lastUpdateTime;
    }

    /**
     * Any exception from the package manager becomes null, which both callers turn into a default
     * value.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static void addActivity(Activity activity) {
        ActivityStack.getInstance().addActivity(activity);
    }

    public static void removeActivity(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    public void closeAllActivities() {
        ActivityStack.getInstance().finishAll();
    }

    /**
     * className must be fully qualified for Class.forName; an unknown name is only logged, and
     * nothing is finished.
     */
    public void finishActivity(String className) {
        try {
            ActivityStack.getInstance().finishActivity(Class.forName(className));
        } catch (ClassNotFoundException e) {
            Logger2.warn(TAG, "no activity class " + className);
        }
    }

    /** The gesture lock is due after the screen went off or the app stayed LOCK_TIMEOUT in the background. */
    public boolean isLockDue() {
        return lockDue;
    }

    /** The user has just proved who they are (pattern or password): the lock timer starts over. */
    public void resetCounter() {
        // Zeroing backgroundSince means the next return from the background is not timed against
        // an earlier stay; the receiver is registered again if unregisterLockScreenReceiver had
        // removed it.
        lockDue = false;
        backgroundSince = 0;
        registerLockScreenReceiver();
    }

    private void registerLockScreenReceiver() {
        if (!lockReceiverRegistered) {
            registerReceiver(lockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            lockReceiverRegistered = true;
        }
    }

    /** Stops locking on screen-off until the next unlock (resetCounter); the background timer still applies. */
    public void unregisterLockScreenReceiver(Activity activity) {
        // The flag turns a repeated call into a no-op instead of an exception.
        if (lockReceiverRegistered) {
            unregisterReceiver(lockScreenReceiver);
            lockReceiverRegistered = false;
        }
    }

    /** Counts started screens: the app is in the background while none is started. */
    private class LockCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment compares the old count, so only the first activity started from
            // the background checks the timer. Example: the count falls to zero at 100000 ms. A
            // start at 170000 ms gives 70000 >= 60000, so the lock is due; a start at 150000 ms
            // gives 50000, so it is not. Switching screens inside the app does not reach zero,
            // because Android starts the new activity before it stops the old one.
            if (startedActivities++ == 0 && backgroundSince != 0
                    && SystemClock.elapsedRealtime() - backgroundSince >= LOCK_TIMEOUT) {
                lockDue = true;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the stop that brings the count to zero stamps the time; the stamp is not
            // cleared on return, but the next fall to zero overwrites it.
            if (--startedActivities == 0) {
                backgroundSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
