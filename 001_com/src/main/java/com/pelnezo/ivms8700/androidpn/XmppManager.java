/*
 * Keeps the device's XMPP push connection by running connect, register, login and disconnect steps
 * as tasks on the service's task runner. connect queues ConnectTask, RegisterTask and LoginTask in
 * that order, and tasks normally finish by calling runNextTask, which submits the next queued one.
 * A counter on the service tracks outstanding tasks. ConnectTask and RegisterTask call
 * PushRegistrar when the device id, XMPP address or MAG registration is missing, and LoginTask
 * starts a ReconnectThread when it cannot log in. disconnect and startReconnection coordinate
 * through this object's monitor, and the queue has its own lock.
 */
package com.pelnezo.ivms8700.androidpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;

public class XmppManager {
    private final String tag = getClass().getSimpleName();
    private String password;
    private String username;
    private String xmppHost;
    private int xmppPort;

    private Context context;
    private XMPPConnection connection;
    /**
     * Both are owned by the service: the runner executes submitted tasks, and the counter is
     * raised by addTask and lowered by runNextTask.
     */
    private NotificationService.TaskRunner taskExecutor;
    private NotificationService.TaskCounter wakeLockHelper;

    private PushRegistrar registrar;

    private NotificationConnectionListener connectionListener;
    private NotificationPacketListener packetListener;
    private Handler handler;

    private List<Runnable> taskQueue;
    /**
     * addTask submits a task directly only when this is false and the queue is empty.
     */
    private boolean taskRunning = false;
    private Future<?> pendingTask;
    /**
     * Replaced by startReconnection because a finished Thread cannot be started again. The
     * instance made in the constructor is never started, so the first startReconnection creates a
     * new one.
     */
    private volatile Thread reconnectThread;
    /** Set by disconnect until the next connect: a task still running then starts no reconnection. */
    private volatile boolean disconnected;

    private SharedPreferences preferences;

    public XmppManager(NotificationService service) {
        context = service;
        taskExecutor = service.getTaskRunner();
        wakeLockHelper = service.getTaskCounter();
        preferences = context.getSharedPreferences("androidpn_preferences", Context.MODE_PRIVATE);

        registrar = new PushRegistrar(MyApplication.getInstance().getApplicationContext());
        username = AppPreferences.getInstance().getName();
        password = AppPreferences.getInstance().getPsw();
        connectionListener = new NotificationConnectionListener(this);
        packetListener = new NotificationPacketListener(this);
        handler = new Handler();
        taskQueue = new ArrayList<>();
        reconnectThread = new ReconnectThread(this);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        Logger2.d(tag, "connect()...");
        // Cleared before queuing, so a LoginTask from this round may start a reconnection again.
        disconnected = false;
        submitLoginTask();
    }

    private void submitConnectTask() {
        Logger2.d(tag, "submitConnectTask()...");
        addTask(new ConnectTask());
    }

    private void submitRegisterTask() {
        Logger2.d(tag, "submitRegisterTask()...");
        submitConnectTask();
        addTask(new RegisterTask());
    }

    /**
     * Builds the chain bottom-up: submitRegisterTask first queues ConnectTask and then
     * RegisterTask, so LoginTask is always queued last.
     */
    private void submitLoginTask() {
        Logger2.d(tag, "submitLoginTask()...");
        submitRegisterTask();
        addTask(new LoginTask());
    }

    private class ConnectTask implements Runnable {

        final XmppManager xmppManager;

        private ConnectTask() {
            this.xmppManager = XmppManager.this;
        }

        public void run() {
            Logger2.i(tag, "ConnectTask.run()...");
            // Without a device id and without a MAG registration, the task registers with HPNS and
            // passes on without connecting. The HPNS request is synchronous and stores the id and
            // XMPP address on success. LoginTask then starts a reconnection if no connection was
            // set earlier, and that reconnection's next connect finds the stored values.
            if (StringUtil.isBlank(AppPreferences.getInstance().getDeviceId()) && !isMagRegistered()) {
                Logger2.e(tag, "XMPP deviceId is error");
                registrar.registerToHpns();
                xmppManager.runNextTask();
                return;
            }
            xmppHost = AppPreferences.getInstance().getXmppIp();
            xmppPort = AppPreferences.getInstance().getXmppPort();
            // A blank host or a non-positive port, for example port 0 after logoutFromHpns,
            // fetches the address and skips this round the same way.
            if (StringUtil.isBlank(xmppHost) || xmppPort <= 0) {
                Logger2.e(tag, "XMPP host or post is error");
                registrar.fetchXmppAddress();
                xmppManager.runNextTask();
                return;
            }

            if (!xmppManager.isConnected()) {
                ConnectionConfiguration configuration = new ConnectionConfiguration(xmppHost, xmppPort);
                configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                //认证
                configuration.setSASLAuthenticationEnabled(false);
                //压缩
                configuration.setCompressionEnabled(false);
                XMPPConnection connection = new XMPPConnection(configuration);
                // Stored before connect, so LoginTask sees the new connection even when connect
                // throws; LoginTask then tries to log in on it and starts a reconnection if that
                // fails.
                xmppManager.setConnection(connection);
                try {
                    connection.connect();
                    Logger2.i(tag, "XMPP connected successfully");
                    // The provider is registered only after a successful connect; a failed connect
                    // is just logged, and the chain still moves on to RegisterTask.
                    ProviderManager.getInstance().addIQProvider("notification",
                            "androidpn:iq:notification", new NotificationIqProvider());
                } catch (XMPPException e) {
                    Logger2.d(tag, "XMPP connection failed", e);
                }
                xmppManager.runNextTask();
            } else {
                Logger2.i(tag, "XMPP connected already");
                xmppManager.runNextTask();
            }
        }
    }

    private class LoginTask implements Runnable {
        final XmppManager xmppManager;

        private LoginTask() {
            this.xmppManager = XmppManager.this;
        }

        public void run() {
            if (xmppManager.getConnection() == null) {
                Logger2.e(tag, "LoginTask.run()... no xmpp connection");
                xmppManager.startReconnection();
                return;
            }
            Logger2.i(tag, "LoginTask.run() ..." + xmppManager.getConnection().getServiceName());
            if (!xmppManager.isAuthenticated()) {
                try {
                    // Logs in with the HPNS device id as the user name, no password, and resource
                    // SYS.
                    xmppManager.getConnection().login(AppPreferences.getInstance().getDeviceId(), null, "SYS");
                    Logger2.d(tag, "Loggedn in successfully");
                    // Ends a reconnection loop that may still be running; if that thread is
                    // sleeping, it posts reconnectionFailed to the handler in response.
                    reconnectThread.interrupt();
                    if (xmppManager.getConnectionListener() != null) {
                        xmppManager.getConnection().addConnectionListener(xmppManager.getConnectionListener());
                    }
                    PacketTypeFilter packetTypeFilter = new PacketTypeFilter(NotificationIq.class);
                    NotificationPacketListener notificationPacketListener = xmppManager.getPacketListener();
                    // Notification IQs reach the packet listener only from this point on, after a
                    // successful login.
                    connection.addPacketListener(notificationPacketListener, packetTypeFilter);

                    xmppManager.runNextTask();
                } catch (XMPPException e) {
                    Logger2.e(tag, "LoginTask.run()... xmpp error");
                    Logger2.e(tag, "Failed to login to xmpp server. Caused by: "
                            + e.getMessage());
                    // A message containing 401 clears the stored credentials and queues a fresh
                    // connect, register and login round instead of starting a reconnection.
                    String INVALID_CREDENTIALS_ERROR_CODE = "401";
                    String errorMessage = e.getMessage();
                    if (errorMessage != null && errorMessage.contains(INVALID_CREDENTIALS_ERROR_CODE)) {
                        xmppManager.resetAndLogin();
                        return;
                    } else {
                        // The failure paths do not call runNextTask. Queued tasks move on only
                        // when addTask or runNextTask is called again, for example by
                        // ReconnectThread's next connect.
                        xmppManager.startReconnection();
                    }
                } catch (Exception e) {
                    Logger2.e(tag, "LoginTask.run()... other error");
                    Logger2.e(tag, "Failed to login to xmpp server. Caused by: "
                            + e.getMessage());
                    xmppManager.startReconnection();
                }
            } else {
                Logger2.i(tag, "Logged in already");
                xmppManager.runNextTask();
            }
            // Reached after a successful login, an already authenticated session, or a non-401
            // failure; only the 401 path returns early.
            try {
                if (getConnection() != null) {
                    // smack 3.2.1 has no startKeepAliveThread: its packet writer starts the keep-alive itself on
                    // connect, and a lost link reaches NotificationConnectionListener, which reconnects.
                    Logger2.d(tag, "keep-alive every " + SmackConfiguration.getKeepAliveInterval() + " ms");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnect() {
        // Pending tasks are dropped first, so nothing left over from a connect round runs after
        // the termination task.
        synchronized (taskQueue) {
            taskQueue.clear();
        }
        Logger2.d(tag, "disconnect()...");
        // Holding this monitor keeps startReconnection from checking the flag between it being set
        // and the thread being interrupted.
        synchronized (this) {
            disconnected = true;
            reconnectThread.interrupt();
        }
        terminatePersistentConnection();
    }

    public void terminatePersistentConnection() {
        Logger2.d(tag, "terminatePersistentConnection()...");
        Runnable runnable = new Runnable() {
            final XmppManager xmppManager = XmppManager.this;
            public void run() {
                // Only a live connection is torn down, with the packet listener removed first.
                // runNextTask is called either way so the queue continues.
                if (xmppManager.isConnected()) {
                    Logger2.d(tag, "terminatePersistentConnection()... run()");
                    xmppManager.getConnection().removePacketListener(xmppManager.getPacketListener());
                    xmppManager.getConnection().disconnect();
                }
                xmppManager.runNextTask();
            }
        };
        addTask(runnable);
    }

    public void startReconnection() {
        synchronized (this) {
            // Starts a thread only when not disconnected and none is alive, so repeated LoginTask
            // failures share one loop. A thread that has ended after an interrupt lets a later
            // failure start a new one.
            if (!disconnected && !reconnectThread.isAlive()) {
                reconnectThread = new ReconnectThread(this);
                reconnectThread.setName("Xmpp Reconnection Thread");
                reconnectThread.start();
            }
        }
    }

    private class RegisterTask implements Runnable {

        final XmppManager xmppManager;

        private RegisterTask() {
            this.xmppManager = XmppManager.this;
        }

        public void run() {
            Logger2.i(tag, "RegisterTask.run()...");
            // Skips the MAG request once an earlier success has set MAG_Register. The request runs
            // on this thread before the next task is submitted.
            if (!isMagRegistered()) {
                registrar.registerToMag();
            }
            xmppManager.runNextTask();
        }

    }

    private boolean isConnected() {
        // connection stays null until a ConnectTask stores one.
        return connection != null && connection.isConnected();
    }

    private boolean isAuthenticated() {
        return (connection != null && connection.isConnected() &&
                connection.isAuthenticated());
    }

    private boolean isMagRegistered() {
        return preferences.getBoolean("MAG_Register", false);
    }

    /**
     * Removes these two keys from androidpn_preferences; apply writes the change in the
     * background.
     */
    private void clearStoredCredentials() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("XMPP_USERNAME");
        editor.remove("XMPP_PASSWORD");
        editor.apply();
    }


    /**
     * Called from a failing LoginTask, which returns without calling runNextTask, so this method
     * queues a new round and moves the queue on itself.
     */
    public void resetAndLogin() {
        clearStoredCredentials();
        submitLoginTask();
        runNextTask();
    }

    /**
     * 执行下一个任务
     */
    public void runNextTask() {
        Logger2.d(tag, "runTask()...");
        // Marks the previous task finished, then submits the head of the queue if there is one. A
        // null Future from the runner means nothing was submitted, so the count raised by addTask
        // for it is dropped.
        synchronized (taskQueue) {
            taskRunning = false;
            pendingTask = null;
            if (!taskQueue.isEmpty()) {
                Runnable taskRunnable = taskQueue.get(0);
                taskQueue.remove(0);
                taskRunning = true;
                pendingTask = taskExecutor.submitTask(taskRunnable);
                if (pendingTask == null && wakeLockHelper.taskCount > 0) {
                    wakeLockHelper.decrementTaskCount();
                }
            }
        }
        // Lowers the count once per call for the task that just finished; the > 0 guard keeps it
        // from going below zero.
        if (wakeLockHelper.taskCount > 0) {
            wakeLockHelper.decrementTaskCount();
        }
        Logger2.d(tag, "runTask()...done");
    }

    /**
     * 添加一个任务
     */
    private void addTask(Runnable taskRunnable) {
        Logger2.d(tag, "addTask(runnable)...");
        // Counted before the task is submitted or queued.
        wakeLockHelper.incrementTaskCount();
        synchronized (taskQueue) {
            // With an empty queue and no running task, the task is submitted straight away.
            if (taskQueue.isEmpty() && !taskRunning) {
                taskRunning = true;
                pendingTask = taskExecutor.submitTask(taskRunnable);
                if (pendingTask == null && wakeLockHelper.taskCount > 0) {
                    wakeLockHelper.decrementTaskCount();
                }
            } else {
                // Otherwise the task is queued and runNextTask runs at once. The lock on taskQueue
                // is reentrant, so the nested synchronized block there does not block.
                taskQueue.add(taskRunnable);
                runNextTask();
            }
        }
        Logger2.d(tag, "addTask(runnable)... done");
    }

    public XMPPConnection getConnection() {
        return connection;
    }

    public void setConnection(XMPPConnection connection) {
        this.connection = connection;
    }

    public NotificationConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public NotificationPacketListener getPacketListener() {
        return packetListener;
    }

    public android.os.Handler getHandler() {
        return handler;
    }

}
