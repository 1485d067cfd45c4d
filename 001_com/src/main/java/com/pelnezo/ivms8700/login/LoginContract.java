package com.pelnezo.ivms8700.login;

import android.app.Activity;

import com.framework.base.BasePresenter;
import com.framework.base.BaseView;

/**
 * Defines the contract between the login screen and its presenter: automatic login and update
 * checking, with results returned through view callbacks.
 */
public interface LoginContract {

    interface Presenter extends BasePresenter {
        void autoLogin();

        void checkUpdate(Activity activity);
    }


    interface View2 extends BaseView<Presenter> {
        void showLoginResult(boolean result);

        void showUpdateResult(boolean result);

        void showError(String message);
    }

}
