/*
 * Registers this device with the push-notification servers over HTTP and unregisters it again.
 * registerToHpns posts the user, MAC and app details to the HPNS host. On a two-part reply it
 * stores the returned device id, then asks for the XMPP address, sends the id to the MSP and
 * registers with the MAG. The device id, XMPP host and XMPP port go into AppPreferences. A
 * MAG_Register flag goes into the androidpn_preferences file, which XmppManager reads to decide
 * what must still be done before it connects. Every request uses a SyncHttpClient, so it runs on
 * the calling thread.
 */
package com.pelnezo.ivms8700.androidpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.api.AppConfig.Urls;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.util.CodecUtils;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.security.KeyStore;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class PushRegistrar {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private SharedPreferences preferences;

    private String host;
    private int port;
    /**
     * Sent as apptype to HPNS and as McuType in the MAG registration XML.
     */
    private static String appType = "8700";

    public PushRegistrar(Context context) {
        this.context = context;
        host = AppPreferences.getInstance().getPushIp();
        port = AppPreferences.getInstance().getPushPort();
        // An empty or missing push host in preferences falls back to this fixed default, and a
        // non-positive port falls back to 8443, so the HPNS URL always gets a host and a port.
        if(host == null || host.length() <= 0){
            host = "203.0.113.10";
        }
        if(port <= 0){
            port = 8443;
        }
        // This is the same preferences file XmppManager opens, so the MAG_Register flag written
        // here is the one XmppManager.isMagRegistered reads.
        preferences = this.context.getSharedPreferences("androidpn_preferences", Context.MODE_PRIVATE);
    }

    /**
     * 启动NotificationService
     */
    public void startNotificationService() {
        // Starts the service from a separate thread; the intent gets an explicit action and this
        // app's package name before startService.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = NotificationService.createServiceIntent();
                intent.setAction("com.pelnezo.ivms8700.androidpn.NotificationService");
                intent.setPackage(MyApplication.getInstance().getPackageName());
                context.startService(intent);
            }
        }).start();
    }

    /**
     * 注册到移动应用运服务器
     */
    public void sendTokenIdToMsp() {
        try {
            // Sends the HPNS device id as tokenID. Any exception while building or sending the
            // request is caught and only printed, and both callbacks only log the response.
            RequestParams params = new RequestParams();
            params.put("sessionID", AppPreferences.getInstance().getSessionId());
            params.put("tokenID", AppPreferences.getInstance().getDeviceId());
            params.put("userName", AppPreferences.getInstance().getName());
            String formatUrl = ((Urls) null).sendTokenIdUrl;
            String url = String.format(formatUrl, ((Urls) null).getServerUrl());
            Logger2.i(tag, "url--->" + url);
            // The call is given its own SyncHttpClient, so it blocks the calling thread until the
            // response has been handled.
            HttpClientManager.getInstance().postRequest(url, params, new
                    TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            Logger2.i(tag, "sendTokenID2MSP onFailure response--->" + s);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            Logger2.i(tag, "sendTokenID2MSP onSuccess response--->" + s);
                        }
                    }, new SyncHttpClient());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取XMPP服务器地址
     */
    public void fetchXmppAddress() {
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Logger2.i(tag, "getXmppAddr onFailure response--->" + s);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Logger2.i(tag, "getXmppAddr onSuccess response--->" + s);
                if (!StringUtil.isBlank(s)) {
                    String[] strs = s.split(",");
                    if (strs != null && strs.length == 2 && StringUtil.isNotEmpty(strs[1])) {
                        String[] temps = strs[1].split(":");
                        if (temps != null && temps.length == 2) {
                            AppPreferences.getInstance().setXmppIp(temps[0]);
                            // A non-numeric port makes Integer.valueOf throw NumberFormatException
                            // inside this callback, after the IP has already been stored.
                            AppPreferences.getInstance().setXmppPort(Integer.valueOf(temps[1]));
                        }
                    }
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("action", "pushserveraddr");
        params.put("username", AppPreferences.getInstance().getName());
        params.put("deviceid", AppPreferences.getInstance().getDeviceId());
        String formatURL = ((Urls) null).urlFormat;
        // Goes to the same HPNS host and port used for registration, not to the XMPP server.
        String url = String.format(formatURL, host, port);
        // With a SyncHttpClient the handler's callbacks have run by the time post returns, so the
        // log line below comes after the stored address is updated.
        createHttpClient().post(url, params, handler);
        Logger2.i(tag, "url--->" + url + "?" + params.toString());
    }

    /**
     * 注册到HPNS，生成deviceID
     */
    public void registerToHpns() {
        // A reply with exactly two comma-separated parts, such as "0,abc", stores abc as the
        // device id. The three follow-up calls read that id from AppPreferences, so it has to be
        // stored before them.
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Logger2.i(tag, "registToHPNS onFailure response--->" + s);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Logger2.i(tag, "registToHPNS onSuccess response--->" + s);
                if (!StringUtil.isBlank(s)) {
                    String[] strs = s.split(",");
                    if (strs != null && strs.length == 2) {
                        //hpns返回deviceID
                        AppPreferences.getInstance().setDeviceId(strs[1]);
                        //获取xmpp服务器的IP和端口
                        fetchXmppAddress();
                        //注册到msp
                        sendTokenIdToMsp();
                        //注册到mag
                        registerToMag();
                    }
                }

            }
        };

        RequestParams params = new RequestParams();
        params.put("action", "register");
        // The user name goes through CodecUtils.encode here and in logoutFromHpns, but
        // fetchXmppAddress and sendTokenIdToMsp send it as it is stored.
        params.put("username", CodecUtils.encode(AppPreferences.getInstance().getName()));
        params.put("type", 1);
        params.put("mac", SystemUtil.getMacAddress(context));
        params.put("apptype", appType);
        params.put("appversion", "V" + MyApplication.getInstance().getVersionName());
        String formatURL = ((Urls) null).urlFormat;
        String url = String.format(formatURL, host, port);
        // Blocks until the reply is handled, so when registerToHpns returns, the device id and
        // XMPP address have already been stored on success.
        createHttpClient().post(url, params, handler);
        Logger2.i(tag, "url--->" + url + "?" + params.toString());
    }

    /**
     * HPNS注销
     */
    public void logoutFromHpns() {
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Logger2.i(tag, "logoutToHPNS onFailure response--->" + s);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Logger2.i(tag, "logoutToHPNS onSuccess response--->" + s);
                // Clearing these makes the next XmppManager ConnectTask call registerToHpns (when
                // MAG_Register is false) or fetchXmppAddress, instead of connecting.
                AppPreferences.getInstance().setXmppIp("");
                AppPreferences.getInstance().setXmppPort(0);
                AppPreferences.getInstance().setDeviceId("");

            }
        };

        RequestParams params = new RequestParams();
        params.put("action", "logout");
        params.put("username", CodecUtils.encode(AppPreferences.getInstance().getName()));
        params.put("type", 1);
        params.put("deviceid", AppPreferences.getInstance().getDeviceId());
        params.put("apptype", appType);
        String formatURL = ((Urls) null).urlFormat;
        String url = String.format(formatURL, host, port);
        createHttpClient().post(url, params, handler);
        Logger2.i(tag, "url--->" + url + "?" + params.toString());
    }

    /**
     * 注册到流媒体服务器
     */
    public void registerToMag() {
        try {
            // Does nothing unless login data, its MAGServer and a non-blank device id are all
            // present; any exception is caught and printed.
            if (LoginInfoStore.getInstance().getLoginData() != null) {
                MAGServer magServer = LoginInfoStore.getInstance().getLoginData().getMAGServer();
                String deviceID = AppPreferences.getInstance().getDeviceId();
                if (magServer != null && !StringUtil.isBlank(deviceID)) {
                    TextHttpResponseHandler handler = new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            Logger2.i(tag, "registToMAG onFailure response--->" + s);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            Logger2.i(tag, "registToMAG onSuccess response--->" + s);
                            // Set only on a successful reply. XmppManager's ConnectTask and
                            // RegisterTask check this flag, so once it is true they skip HPNS
                            // registration (when the device id is blank) and MAG registration.
                            preferences.edit().putBoolean("MAG_Register", true).apply();
                        }
                    };

                    // The fragment is sent as request code 7, either straight to the MAG or
                    // wrapped by buildParam for the server.
                    StringBuffer registerParam = new StringBuffer();
                    registerParam.append("<Redirect>").append(0).append("</Redirect>");
                    registerParam.append("<SID>").append(deviceID).append("</SID>");
                    registerParam.append("<PID>").append(deviceID).append("</PID>");
                    String encodeName = CodecUtils.encode(AppPreferences.getInstance().getName());
                    registerParam.append("<UserName>").append(encodeName).append("</UserName>");
                    registerParam.append("<McuType>").append(appType).append("</McuType>");

                    String url;
                    // clientVersion is compared as a decimal. For example, "2.5" posts directly to
                    // the MAG address and HTTP port, while "2.6" or higher posts to the server URL
                    // with method=register. A non-numeric value throws NumberFormatException,
                    // which the outer catch prints.
                    if (Double.valueOf(AppConfig.clientVersion) < 2.6) {
                        String formatUrl = ((Urls) null).registerUrl;
                        url = String.format(formatUrl, magServer.getMAGAddr(), magServer.getMAGHttpSerPort());
                        HttpClientManager.getInstance().postRequestWithContext(MyApplication.getInstance().getApplicationContext()
                                , url, 7, registerParam.toString(), handler, new SyncHttpClient());

                    } else {
                        String formatUrl = ((Urls) null).mobileRegisterUrl;
                        url = String.format(formatUrl, ((Urls) null).getServerUrl());
                        RequestParams params = new RequestParams();
                        // buildParam combines request code 7 with the XML fragment into the single
                        // param field the server URL receives.
                        params.add("param", HttpClientManager.getInstance().buildParam(7, registerParam.toString()));
                        params.add("method", "register");
                        HttpClientManager.getInstance().postRequest(url, params, handler, new SyncHttpClient());
                    }
                    Logger2.i(tag, "url--->" + url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 流媒体MAG注销
     */
    public void logoutFromMag() {
        try {
            if (LoginInfoStore.getInstance().getLoginData() != null) {
                MAGServer magServer = LoginInfoStore.getInstance().getLoginData().getMAGServer();
                // Unlike registerToMag, only login data and a MAGServer are required; the stored
                // device id goes into SID even when it is blank.
                if (magServer != null) {
                    TextHttpResponseHandler handler = new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            Logger2.i(tag, "logoutToMAG onFailure response--->" + s);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            Logger2.i(tag, "logoutToMAG onSuccess response--->" + s);
                        }
                    };
                    StringBuffer param = new StringBuffer();
                    param.append("<SID>").append(AppPreferences.getInstance().getDeviceId()).append("</SID>");

                    String url;
                    // Uses the same version split as registerToMag, with request code 8 and
                    // method=logout.
                    if (Double.valueOf(AppConfig.clientVersion) < 2.6) {
                        String formatURL = ((Urls) null).logoutMagUrl;
                        url = String.format(formatURL, magServer.getMAGAddr(), magServer.getMAGHttpSerPort()
                        );
                        HttpClientManager.getInstance().postRequestWithContext(MyApplication.getInstance().getApplicationContext(),
                                url, 8, param.toString(), handler, new
                                        SyncHttpClient());

                    } else {
                        String formatUrl = ((Urls) null).mobileLogoutUrl;
                        url = String.format(formatUrl, ((Urls) null).getServerUrl());
                        RequestParams params = new RequestParams();
                        params.add("param", HttpClientManager.getInstance().buildParam(8, param.toString
                                ()));
                        params.add("method", "logout");
                        HttpClientManager.getInstance().postRequest(url, params, handler, new
                                SyncHttpClient());
                    }
                    Logger2.i(tag, "url--->" + url);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each HPNS request gets a fresh SyncHttpClient. The socket factory uses an empty, newly
     * initialised key store and a hostname verifier that accepts any host name. If building it
     * throws, the exception is printed and the client keeps its default factory.
     */
    private SyncHttpClient createHttpClient() {
        SyncHttpClient client = new SyncHttpClient();
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            SSLSocketFactory sf = new MySSLSocketFactory(keyStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            client.setSSLSocketFactory(sf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }
}
