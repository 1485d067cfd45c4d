// Stand-in for the cloud SDK's login request (device maker's cloud service, not rebuilt).
package com.videogo.openapi.bean.req;

public class LoginInfo {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
