/*
 * Builds and sends the visitor-assistant requests to the server: looking up a visitor by card,
 * registering a visit, searching departments by name and fetching the list of visitor identities.
 * Every public method first reads the stored session ID. When it is blank, the method does
 * nothing, and the handler is never called. Otherwise each method fills a RequestParams form,
 * fills its endpoint template with the server address, and hands both to HttpClientManager
 * together with a fresh SyncHttpClient, which is a blocking client. The shown caller,
 * VisitorInfoDialog, runs visitorRegister on an AsyncTask background thread. All methods are
 * synchronized on the one shared instance, so concurrent calls run one at a time.
 */
package com.pelnezo.ivms8700.guest;

import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoParam;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 *  访客小助手Api;
 */
public class GuestApi {
    private final String TAG = getClass().getSimpleName();

    /**
     * Created lazily by getInstance and held in a static field; the private constructor keeps it
     * the only instance.
     */
    private static GuestApi mInstance;

    /**
     * 单例模式
     */
    public static synchronized GuestApi getInstance() {
        // getInstance is synchronized, so two threads cannot both see null here and create two
        // instances.
        if (mInstance == null) {
            mInstance = new GuestApi();
        }
        return mInstance;
    }

    private GuestApi() {

    }

    /**
     * 获得访客信息
     */
    public synchronized void getVisitorInfo(int cardType, String number, TextHttpResponseHandler textHttpResponseHandler) {

        // With a blank session the method returns without sending anything, so the handler gets no
        // callback at all.
        String sessionId = AppPreferences.getInstance().getSessionId();

        if (!StringUtil.isBlank(sessionId)) {
            RequestParams params = new RequestParams();
            params.put("sessionID", sessionId);
            // The card type and number are sent as given, with no check or trimming here.
            params.put("cardType", cardType);
            params.put("cardCode", number);

            // The server address is looked up on every call and put into the endpoint template, so
            // each request uses the current value.
            String url = String.format(AppConfig.Urls.visitorInfoUrl, AppConfig.Urls.getServerUrl());
            Logger2.debug(TAG, "getVisitorInfo:url--->" + url);

            // A new SyncHttpClient is made for each request, so no client object is shared between
            // calls.
            SyncHttpClient client = new SyncHttpClient();
            HttpClientManager.getInstance().sendRequest(url, params, textHttpResponseHandler, client);
        }
    }

    /**
     * 访客登记
     */
    public synchronized void visitorRegister(VisitorInfoParam visitorInfoParam, TextHttpResponseHandler textHttpResponseHandler) {

        String sessionId = AppPreferences.getInstance().getSessionId();

        if (!StringUtil.isBlank(sessionId)) {
            RequestParams params = new RequestParams();
            params.put("sessionID", sessionId);
            // Every field is read from visitorInfoParam, which therefore must not be null. Values
            // are copied into the form as they are, with no defaults added here; VisitorInfoDialog
            // sets an empty isVip to "0" beforehand.
            params.put("visitorName", visitorInfoParam.getVisitorName());
            params.put("visitorSex", visitorInfoParam.getVisitorSex());
            params.put("phoneNumber", visitorInfoParam.getPhoneNumber());
            params.put("carNumber", visitorInfoParam.getCarNumber());
            // The identity ID is sent as text: the quick register's choice, else the booked one of the reply.
            params.put("visitorIdentityID", String.valueOf(visitorInfoParam.getOperateType() == VisitorInfoParam.OPERATE_TYPE_NOT_ORDER
                    ? visitorInfoParam.getVisitorIdentityIdFromJson() : visitorInfoParam.getVisitorIdentityID()));
            params.put("isVip", visitorInfoParam.getIsVip());
            params.put("visitorPopulation", visitorInfoParam.getPopulation());
            params.put("masterID", visitorInfoParam.getMasterID());
            params.put("reason", visitorInfoParam.getReason());
            params.put("startTime", visitorInfoParam.getStartTime());
            params.put("endTime", visitorInfoParam.getEndTime());
            params.put("code", visitorInfoParam.getVisitorSyscode());
            params.put("cardNum", visitorInfoParam.getCardNum());
            // operateType is sent too, so the server gets the same mode that chose which identity
            // ID was sent above.
            params.put("operateType", visitorInfoParam.getOperateType());
            params.put("visitorID", visitorInfoParam.getVisitorID());
            params.put("registerID", visitorInfoParam.getRegisterID());
            params.put("credentials", visitorInfoParam.getCredentials());
            params.put("credentialsType", visitorInfoParam.getCredentialsType());

            String url = String.format(AppConfig.Urls.visitorRegisterUrl, AppConfig.Urls.getServerUrl());
            Logger2.debug(TAG, "visitorRegister:url--；->" + url);

            SyncHttpClient client = new SyncHttpClient();
            HttpClientManager.getInstance().sendRequest(url, params, textHttpResponseHandler, client);
        }
    }

    /**
     * 获得部门
     */
    public synchronized void getDepartment(String departmentName, TextHttpResponseHandler textHttpResponseHandler) {

        String sessionId = AppPreferences.getInstance().getSessionId();

        if (!StringUtil.isBlank(sessionId)) {
            RequestParams params = new RequestParams();
            params.put("sessionID", sessionId);
            // The department search text goes out under the key masterName.
            params.put("masterName", departmentName);

            String url = String.format(AppConfig.Urls.departmentUrl, AppConfig.Urls.getServerUrl());
            Logger2.debug(TAG, "getDepartment:url--->" + url);

            SyncHttpClient client = new SyncHttpClient();
            HttpClientManager.getInstance().sendRequest(url, params, textHttpResponseHandler, client);
        }
    }

    /**
     * 获得访客身份信息
     */
    public synchronized void getVisitorIdentity(TextHttpResponseHandler textHttpResponseHandler) {

        String sessionId = AppPreferences.getInstance().getSessionId();

        if (!StringUtil.isBlank(sessionId)) {
            RequestParams params = new RequestParams();
            params.put("sessionID", sessionId);
            // Requests page 1 with up to 999 entries, so a list of that size or less comes back in
            // one call without paging.
            params.put("numPerPage", 999);
            params.put("curPage", 1);

            String url = String.format(AppConfig.Urls.visitorIdentityUrl, AppConfig.Urls.getServerUrl());
            Logger2.debug(TAG, "getVisitorIdentity:url--->" + url);

            SyncHttpClient client = new SyncHttpClient();
            HttpClientManager.getInstance().sendRequest(url, params, textHttpResponseHandler, client);
        }
    }
}
