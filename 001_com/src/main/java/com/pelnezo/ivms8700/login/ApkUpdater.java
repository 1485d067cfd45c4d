/*
 * Downloads a newer build of the app into the public Downloads directory on an AsyncTask and opens
 * the system package installer for it, but only when the archive's package name and signatures
 * match the installed app. setUpdateInfo must be called before downloadApk, because the task reads
 * the download URL and the forceUpdate flag from updateInfo. When forceUpdate is 1, progress and
 * failure go to the caller's Handler as messages with what 10 (arg1 holds the percent) and what
 * 11. For any other value, progress is drawn in an ongoing status-bar notification with id 0, and
 * a failure replaces it with an error notification when the value is 0.
 */
package com.pelnezo.ivms8700.login;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.login.bean.UpdateInfoParam;
import com.pelnezo.ivms8700.util.FileDownloader;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.widget.CustomToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * apk更新
 * 
 */
public class ApkUpdater {

    public static final String TAG = ApkUpdater.class.getName();
    /**
     * Created lazily in the synchronized getInstance, so every caller shares one downloadTask,
     * notification and updateInfo.
     */
    private static ApkUpdater instance;

    /**
     * The name is fixed, so each download writes to the same path in downloadDir, and installApk
     * opens the file by that same name.
     */
    private final String APK_FILE_NAME = "ivms_8700_newVersion.apk";
    private Notification notification;
    private NotificationManager notificationManager;// 通知管理器
    private DownloadTask downloadTask;// 下载任务
    private UpdateInfoParam updateInfo;// 更新信息
    private String downloadDir;// 下载目录

    /**
     * Synchronized so that two threads calling at once cannot each create an instance with its own
     * download state.
     */
    public static synchronized ApkUpdater getInstance() {
        if (instance == null) {
            instance = new ApkUpdater();
        }
        return instance;
    }

    private ApkUpdater() {
        // 下载目录/sdcard/Download/
        File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The directory is resolved once, when the singleton is built, and the path is kept even
        // if mkdirs fails.
        if (!downloadDirectory.exists()) {
            downloadDirectory.mkdirs();
        }
        downloadDir = downloadDirectory.getAbsolutePath();
    }

    /**
     * 下载最新版本的客户端
     */
    public synchronized void downloadApk(Activity activity, Handler progressHandler) {
        // When offline, only a toast and a log line are produced: no notification is built and no
        // task is started.
        if (NetworkUtils.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
            // Only a task in the RUNNING state blocks a new one, so a finished earlier task is
            // simply replaced.
            if (isDownloading()) {
                return;
            }
            // Rebuilt before each task so that updateProgress and onDownloadFinished always find a
            // notification manager and notification.
            initNotification();
            // 执行新的下载任务
            downloadTask = new DownloadTask(progressHandler);
            downloadTask.execute();
        } else {
            CustomToast.showLong(activity, R.string.networkOffline);
            Logger2.debug(TAG, "executeApkDownloadTask: off-line");
        }
    }

    /**
     * 是否正在下载
     */
    public boolean isDownloading() {
        boolean result = false;
        if (null != downloadTask && AsyncTask.Status.RUNNING == downloadTask.getStatus()) {
            result = true;
            Logger2.debug(TAG, "mApkDownloadTask is running");
        }
        return result;
    }

    /**
     * 安装APK
     */
    private void installApk(File apkFile) {
        if (null != apkFile && apkFile.exists()) {
            // A file that exists but fails the signature check is never handed to the installer,
            // and the caller gets no result for it.
            if (!isSignedLikeInstalledApp(apkFile)) {
                Logger2.debug(TAG, "installApk:apkFile signature mismatch");
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // The intent is started from the application object rather than an activity, so it
            // still works after closeAllActivities has run.
            MyApplication.getInstance().startActivity(intent);// 如果不加FLAG_ACTIVITY_NEW_TASK会报错
        } else {
            Logger2.debug(TAG, "installApk:apkFile error");
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isSignedLikeInstalledApp(File apkFile) {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        String packageName = MyApplication.getInstance().getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (null == archiveInfo || !packageName.equals(archiveInfo.packageName)
                || null == archiveInfo.signatures || 0 == archiveInfo.signatures.length) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (null == installed || 0 == installed.length) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 初始化状态栏通知
     */
    @SuppressWarnings("deprecation")
    private void initNotification() {
        notification = new Notification();
        Context mContext = MyApplication.getInstance();
        // new一个通知管理器
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ongoing and not clearable, so the user cannot swipe the progress notification away while
        // the download runs.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = mContext.getResources().getString(R.string.update_start_to_download);
        notification.contentView = new RemoteViews(MyApplication.getInstance().getPackageName(), R.layout.layout_notification_update);
    }

    /**
     * 获取更新信息
     */
    public UpdateInfoParam getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfoParam updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * 新版本客户端下载任务
     * 
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * May be null, in which case the forced-update progress and failure messages are silently
         * skipped.
         */
        private Handler handler;

        public DownloadTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return downloadApkFile(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }

        /**
         * 下载APK文件
         */
        protected Boolean downloadApkFile(Void... params) {
            FileDownloader mLoader = new FileDownloader();
            // The listener publishes every percent value and, at 100, triggers installation from
            // inside the download, before download() returns.
            mLoader.setProgressListener(new FileDownloader.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    publishProgress(progress);
                    // 下载完毕后，启动安装程序
                    if (progress == 100) {
                        installApk(new File(downloadDir, APK_FILE_NAME));

                        // In forced mode every activity is closed after the installer is launched,
                        // even when installApk declined the file.
                        if (1 == updateInfo.getForceUpdate()) {
                            MyApplication.getInstance().closeAllActivities();
                        }
                    }
                }
            });
            // Only a return code of 0 counts as success; any other code sends onDownloadFinished
            // down its failure path.
            return mLoader.download(updateInfo.getDownloadUrl(), downloadDir, APK_FILE_NAME) == 0;
        }

        /**
         * 更新下载进度条
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            // Forced mode reports through the handler only; the notification built in
            // initNotification is then never shown.
            if(1 == updateInfo.getForceUpdate()){
                if(null != handler){
                    Message msg = Message.obtain();
                    msg.arg1 = values[0];
                    msg.what = 10;
                    handler.sendMessage(msg);
                }
            } else {
                // A fresh RemoteViews is built on every update, so each notify call carries only
                // the current bar value and percent text.
                notification.contentView = new RemoteViews(MyApplication.getInstance().getPackageName(),
                        R.layout.layout_notification_update);
                notification.contentView.setProgressBar(R.id.bar, 100, values[0], false);
                notification.contentView.setTextViewText(R.id.cur_percent, values[0] + "%");
                notificationManager.notify(0, notification);
                // The progress notification is removed once 100 percent is reached.
                if (values[0] == 100) {// 下载完成
                    notificationManager.cancel(0);
                }
            }
        }

        /**
         * 下载完成后操作
         */
        @SuppressWarnings("deprecation")
        protected void onDownloadFinished(Boolean result) {
            super.onPostExecute(result);
            // A successful result needs no work here, because installation was already started
            // from the progress listener.
            if (!result) {
                switch(updateInfo.getForceUpdate()){
                case 0:
                    // 下载失败 Notification样式切换
                    notificationManager.cancelAll();
                    notification = new Notification();
                    notification.icon = R.mipmap.ic_launcher;
                    notification.tickerText = MyApplication.getInstance().getResources().getString(R.string.update_error);
                    notification.contentView = new RemoteViews(MyApplication.getInstance().getPackageName(),
                            R.layout.layout_notification_update_error);
                    notification.contentView.setTextViewText(R.id.txt_notification_error,
                            MyApplication.getInstance().getResources().getString(R.string.update_error));
                    notificationManager.notify(0, notification);
                    break;
                // The dialog that owns the handler reacts to what 11 by closing and showing an
                // error toast.
                case 1:
                    if(null != handler) {
                        Message msg = Message.obtain();
                        msg.what = 11;
                        handler.sendMessage(msg);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
}
