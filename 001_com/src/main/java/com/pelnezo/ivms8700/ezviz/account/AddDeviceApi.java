/*
 * Registers a device with the EZVIZ open API using a serial number and a validation code.
 * addDevice fills an AddDeviceRequest with the SDK's current access token, converts it to JSON by
 * reflection, sends it through EzvizAPI.transferAPI and passes the raw reply to parseResponse. The
 * caller gets an AddDeviceResult, or null when no EzvizAPI instance exists or the transfer returns
 * null.
 */
package com.pelnezo.ivms8700.ezviz.account;

import com.pelnezo.ivms8700.util.Logger2;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.ReflectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceApi {
	public static final String TAG = AddDeviceApi.class.getSimpleName();

	/**
	 * Reads code and msg from the nested "result" object, and a missing "result" throws
	 * JSONException. A missing code becomes 10000 and a missing msg becomes "Resp Error:10000";
	 * only code 200 marks success.
	 */
	private static AddDeviceResult parseResponse(String jsonResp)
			throws BaseException, JSONException {
		AddDeviceResult resp = new AddDeviceResult();
		JSONObject jObj = new JSONObject(jsonResp);
		jObj = jObj.getJSONObject("result");
		int code = jObj.optInt("code", 10000);
		String msg = jObj.optString("msg", "Resp Error:" + code);
		resp.setCode(code);
		resp.setSuccess(code == 200);
		resp.setMessage(msg);
		return resp;
	}

	public static AddDeviceResult addDevice(String deviceSerial, String validateCode)
			throws BaseException, JSONException {
		AddDeviceResult resp = null;
		if (EzvizAPI.getInstance() == null)
			return null;
		AddDeviceRequest req = new AddDeviceRequest();
		req.params.accessToken = EzvizAPI.getInstance().getAccessToken();
		req.params.deviceSerial = deviceSerial;
		req.params.validateCode = validateCode;

		JSONObject reqObj = ReflectionUtils.convObjectToJSON(req);
		Logger2.info(TAG, "reqObj=" + reqObj);
		String jsonResult = EzvizAPI.getInstance().transferAPI(
				reqObj.toString());
		Logger2.info(TAG, jsonResult);
		if (jsonResult != null)
			resp = parseResponse(jsonResult);
		return resp;
	}

	public static class AddDeviceResult {
		private int code;
		private boolean success = false;
		private String message = "";

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}
}
