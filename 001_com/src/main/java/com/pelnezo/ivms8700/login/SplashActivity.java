package com.pelnezo.ivms8700.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.framework.util.Preconditions;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.ezviz.EzvizAccountManager;
import com.pelnezo.ivms8700.gesture.PatternLockActivity;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.skin.SkinThemeSwitcher;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.ToastUtil;

import solid.ren.skinlibrary.listener.ILoaderListener;

/**
 * Startup screen that checks for an update and then either logs in automatically or sends the user
 * to the login screen. onCreate builds a LoginPresenter for this view, and the presenter used
 * later is the one delivered through setPresenter. Each onResume asks it to check for updates.
 * showUpdateResult either shows an update dialog or starts auto-login straight away; after the
 * dialog, auto-login runs only if the update succeeded. A successful login picks the pattern lock
 * or the main screen, starts an Ezviz account fetch in the background and applies the saved theme
 * and skin before navigating. A failed login or any error goes to LoginActivity.
 */
public class SplashActivity extends AppCompatActivity implements LoginContract.View2{
    /**
     * Chosen before the skin starts loading so the loader callbacks can start it when the skin
     * finishes, whether it succeeds or fails.
     */
    Intent nextIntent;
    private LoginContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new instance is not stored here; later calls use only the presenter passed to
        // setPresenter.
        new LoginPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the update check repeats each time this activity returns to the
        // foreground.
        presenter.checkUpdate(this);
    }

    @Override
    public void setPresenter(@NonNull LoginContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showLoginResult(boolean isSuccess) {
        if (isSuccess) {
            // With a saved unlock pattern the user must pass the lock screen first; isAutoLogin
            // tells that screen it was reached from automatic login.
            if (PatternLockUtils.hasPattern()) {
                nextIntent = new Intent(SplashActivity.this, PatternLockActivity.class);
                nextIntent.putExtra("isAutoLogin", true);
            } else {
                nextIntent = new Intent(SplashActivity.this, MainActivity.class);
            }

            EzvizAccountManager.getInstance().requestAccountsInBackground();
            // The stored theme is set before the skin switch, so both are in place before the next
            // activity opens.
            setTheme(AppPreferences.getInstance().getAppTheme());
            SkinThemeSwitcher.applyTheme(AppPreferences.getInstance().getCurrentSkin(), new ILoaderListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    startActivity(nextIntent);
                    finish();
                }

                @Override
                public void onFailed(String errMsg) {
                    // A skin failure does not block startup: the next screen still opens, then the
                    // error is logged and shown as a toast.
                    startActivity(nextIntent);
                    Logger2.error("changeSkin fail ", errMsg);
                    ToastUtil.show(SplashActivity.this, getString(R.string.skin_failed));
                    finish();
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }
    @Override
    public void showUpdateResult(boolean isUpdate) {
        if(isUpdate){
            showUpdateDialog();
        }else {
            presenter.autoLogin();
        }
    }

    @Override
    public void showError(String msg) {
        ToastUtil.show(this,msg);
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }

    private void showUpdateDialog(){
        final UpdateDialog dialog = new UpdateDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Only a dismissal with updateOk set goes on to auto-login; otherwise the splash
                // screen stays where it is.
                if(dialog.updateOk){
                    presenter.autoLogin();
                }
            }
        });
        dialog.show();
    }
}
