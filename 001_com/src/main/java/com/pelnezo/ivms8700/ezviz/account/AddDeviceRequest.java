/*
 * Request body for adding a device; the @Serializable names are the keys
 * ReflectionUtils.convObjectToJSON uses when AddDeviceApi turns this object and its nested params
 * into JSON.
 */
package com.pelnezo.ivms8700.ezviz.account;

import com.videogo.openapi.annotation.Serializable;

public class AddDeviceRequest {

	@Serializable(name = "method")
	public String method = "device/sdk/addDevice";

	@Serializable(name = "params")
	public AddDeviceParams params = new AddDeviceParams();

	@Serializable
	public class AddDeviceParams {

		@Serializable(name = "accessToken")
		public String accessToken;

		@Serializable(name = "deviceSerial")
		public String deviceSerial;

		@Serializable(name = "validateCode")
		public String validateCode;
	}

}
