/*
 * Keeps the push connection alive in a long-running service. onCreate builds the XMPP manager and
 * queues start on a single-thread executor; start registers the local notification receiver and
 * the connectivity and data-connection listeners, then connects. Connect and disconnect requests
 * from other classes go through the same executor, so they run one at a time in submission order.
 * A start command disconnects and reconnects directly on the calling thread, and onDestroy
 * unregisters everything, shuts the executor down and asks the system to start the service again.
 * Since start runs on the executor thread and stop on the main thread, the two flags decide which
 * of them registers or unregisters.
 */
package com.pelnezo.ivms8700.androidpn;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelnezo.ivms8700.util.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This class is to manage the notification service and connection to the server.
 */
public class NotificationService extends Service {

    /**
     * Tag name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Broadcast receiver to determine if a notification has been received.
     */
    private BroadcastReceiver notificationReceiver;

    /**
     * Broadcast receiver to determine the network connection changed.
     */
    private BroadcastReceiver connectivityReceiver;
    
    private PhoneStateListener phoneStateListener;

    /**
     * Task executor service and thread pool.
     */
    private ExecutorService executor;
    
    /**
     * Task runner for task executor service.
     */
    private TaskRunner taskRunner;

    /**
     * Define the task counter for the task executor service.
     */
    private TaskCounter taskCounter;

    /**
     * The XmppManager instance.
     */
    private XmppManager connectionManager;
    private TelephonyManager telephonyManager;

    /**
     * Guarded by this service; set when start has registered the receivers and when stop ran.
     */
    private boolean receiversRegistered;
    private boolean stopped;

    /**
     * These are built before any Context is available; members needing system services are made in
     * onCreate.
     */
    public NotificationService() {
        notificationReceiver = new NotificationReceiver();
        connectivityReceiver = new ConnectivityReceiver(this);
        phoneStateListener = new PhoneStateChangeListener(this);
        executor = Executors.newSingleThreadExecutor();
        taskRunner = new TaskRunner(this);
        taskCounter = new TaskCounter(this);
    }

    @Override
    public void onCreate() {
        Logger2.debug(tag, "NotificationService onCreate()...");
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        this.telephonyManager = ((TelephonyManager) getSystemService("phone"));
        this.connectionManager = new XmppManager(this);

        // Registration and the first connect run off the main thread; if stop runs first, the
        // stopped flag makes this task return without registering.
        taskRunner.submitTask(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger2.debug(tag, "NotificationService onStart()...");
    }

    @Override
    public void onDestroy() {
        Logger2.debug(tag, "onDestroy()...");
        // stop shuts the executor down, so any task submitted afterwards is dropped by
        // TaskRunner.
        stop();
        // The restart brings up a fresh service instance with its own executor and receivers,
        // since this one's executor is already shut down.
        restartService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.debug(tag, "onBind()...");
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger2.debug(tag, "onRebind()...");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.debug(tag, "onUnbind()...");
        return true;
    }

    /**
     * The intent carries only an action; callers must set the package before startService, as the
     * push-setting receiver does.
     */
    public static Intent createServiceIntent() {
        return new Intent("com.pelnezo.ivms8700.androidpn.NotificationService");
    }

    public ExecutorService getExecutor() {
        return executor;
    }
    
    public TaskRunner getTaskRunner() {
        return taskRunner;
    }
    
    public TaskCounter getTaskCounter() {
        return taskCounter;
    }

    public XmppManager getConnectionManager() {
        return connectionManager;
    }

    /**
     * Queued behind any pending task; once the executor is shut down, TaskRunner drops the
     * request.
     */
    public void connect() {
        Logger2.debug(tag, "connect()...");
        taskRunner.submitTask(new Runnable() {
            @Override
            public void run() {
                getConnectionManager().connect();
            }
        });
    }
    
    public void disconnect() {
        Logger2.debug(tag, "disconnect()...");
        taskRunner.submitTask(new Runnable() {
            @Override
            public void run() {
                getConnectionManager().disconnect();
            }
        });
    }
    
    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.androidpn.client.SHOW_NOTIFICATION");
        filter.addAction("org.androidpn.client.NOTIFICATION_CLICKED");
        filter.addAction("org.androidpn.client.NOTIFICATION_CLEARED");
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, filter);
    }

    private void unregisterNotificationReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    private void registerConnectivityReceiver() {
        Logger2.debug(tag, "registerConnectivityReceiver()...");
        // Data-connection state changes are reported to the phone state listener in addition to
        // the connectivity broadcast.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }
  
    private void unregisterConnectivityReceiver() {
        Logger2.debug(tag, "unregisterConnectivityReceiver()...");
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Must follow registerConnectivityReceiver, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(connectivityReceiver);
    }
    
    private void start() {
        Logger2.debug(tag, "NotificationService start()...");
        // Registering and setting the flag under the lock means stop either sees the receivers
        // registered or has already set stopped; connect runs outside the lock so a slow connect
        // does not hold stop back.
        synchronized (this) {
            if (stopped) {
                return;
            }
            registerNotificationReceiver();
            registerConnectivityReceiver();
            receiversRegistered = true;
        }
        connectionManager.connect();
    }
    
    private void stop() {
        Logger2.debug(tag, "stop()...");
        synchronized (this) {
            // Set first, so a start task that has not yet entered its lock returns without
            // registering.
            stopped = true;
            if (receiversRegistered) {
                unregisterNotificationReceiver();
                unregisterConnectivityReceiver();
                receiversRegistered = false;
            }
        }
        connectionManager.disconnect();
        // shutdown lets a running task finish but rejects later submissions, which TaskRunner
        // turns into a null result.
        executor.shutdown();
    }
    
    private void restartService() {
        Intent localIntent = new Intent();
        localIntent.setClass(this, NotificationService.class);
        startService(localIntent);
    }

    // Submits tasks to the task executor service.
    public class TaskRunner {

        final NotificationService service;

        public TaskRunner(NotificationService service) {
            this.service = service;
        }

        /**
         * Returns the task's Future, or null when the task is null or the executor is shut down or
         * terminated; callers in this class ignore the result.
         */
        public Future submitTask(Runnable task) {
            Future result = null;
            if (!service.getExecutor().isTerminated()
                    && !service.getExecutor().isShutdown()
                    && task != null) {
                result = service.getExecutor().submit(task);
            }
            return result;
        }

    }

    // This inner class keeps count of the tasks.
    public class TaskCounter {

        final NotificationService service;
        /**
         * Changed only under the lock of the service's TaskCounter, which is this object when the
         * service constructed it.
         */
        public int taskCount;

        public TaskCounter(NotificationService service) {
            this.service = service;
            taskCount = 0;
        }

        public void incrementTaskCount() {
            synchronized(service.getTaskCounter()) {
                service.getTaskCounter().taskCount++;
                Logger2.debug(tag, "Incremented task count to " + taskCount);
            }
        }

        public void decrementTaskCount() {
            synchronized(service.getTaskCounter()) {
                service.getTaskCounter().taskCount--;
                Logger2.debug(tag, "Decremented task count to " + taskCount);
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.connectionManager == null) {
            this.connectionManager = new XmppManager(this);
        }

        this.connectionManager.disconnect();
        this.connectionManager.connect();
        // 1 is START_STICKY, so the system recreates the service after its process is killed; the
        // disconnect and connect above run on the calling thread, not through the executor.
        return 1;
    }
}
