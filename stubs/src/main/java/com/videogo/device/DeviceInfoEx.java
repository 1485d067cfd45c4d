// Stand-in for the cloud SDK's device description (device maker's cloud service, not rebuilt): the code only passes it around.
package com.videogo.device;

public class DeviceInfoEx {
}
