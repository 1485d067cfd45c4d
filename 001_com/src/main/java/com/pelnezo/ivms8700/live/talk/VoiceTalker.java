/*
 * Starts and ends voice talk by sending HTTP GET requests to the gateway named in a LiveInfo, each
 * on a new thread, and reports results as empty messages on the given Handler. startTalk remembers
 * the target so stopTalk knows where to send the end request, and stopTalk clears it first, so a
 * second stop does nothing. Both methods hold the instance lock only while swapping the target;
 * the network work runs outside it.
 */
package com.pelnezo.ivms8700.live.talk;

import android.os.Handler;

import com.pelnezo.ivms8700.live.info.LiveInfo;
import com.pelnezo.ivms8700.util.Logger2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * 语音对讲：向流媒体网关的对讲端口请求开始/结束对讲（后台线程），结果经handler通知：
 * 1200 已连接，1201 连接失败，1202 已断开，1203 断开失败，1204 对讲中（显示对讲信息）。
 */
public class VoiceTalker {
    private static final String TAG = "VoiceTalker";
    private final Handler handler;
    private LiveInfo talking;

    public VoiceTalker(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开始对讲；地址或端口无效时返回false，否则在后台连接
     *
     * @param type 对讲方式
     */
    public synchronized boolean startTalk(final LiveInfo info, final int type) {
        if (info == null || info.address == null || info.port <= 0) {
            return false;
        }
        // Stored before the request completes, so stopTalk can still end a session whose start is
        // in flight or failed.
        talking = info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = send("startTalk", info, type);
                handler.sendEmptyMessage(ok ? 1200 : 1201);
                if (ok) {
                    handler.sendEmptyMessage(1204);
                }
            }
        }, TAG).start();
        return true;
    }

    /** 结束对讲；未在对讲时不做任何事 */
    public synchronized void stopTalk() {
        final LiveInfo info = talking;
        talking = null;
        if (info == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The end request always passes type 0.
                handler.sendEmptyMessage(send("stopTalk", info, 0) ? 1202 : 1203);
            }
        }, TAG).start();
    }

    /** 网关应答Status为200时成功 */
    private static boolean send(String method, LiveInfo info, int type) {
        HttpURLConnection conn = null;
        try {
            // String.valueOf turns a null user name or password into the text null before
            // encoding, so the request is still sent rather than failing here.
            String url = "http://" + info.address + ":" + info.port + "/mag/" + method + "?userName="
                    + URLEncoder.encode(String.valueOf(info.userName), "UTF-8") + "&password="
                    + URLEncoder.encode(String.valueOf(info.password), "UTF-8") + "&channelNo=" + info.channelNo
                    + "&type=" + type;
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Five-second connect and read limits bound the wait; a timeout lands in the catch and
            // counts as failure.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // throws NoSuchElementException, caught below as a failure.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            // Success is a text search for a Status element holding 200, not a full XML parse.
            return body.contains("<Status>200</Status>");
        } catch (Exception e) {
            Logger2.warn(TAG, method + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
