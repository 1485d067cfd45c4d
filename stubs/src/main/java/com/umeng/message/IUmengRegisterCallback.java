// Stand-in for the push SDK's registration callback (a vendor push service, not rebuilt).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String description);
}
