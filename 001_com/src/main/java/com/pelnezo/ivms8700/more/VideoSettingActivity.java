/*
 * Serves as the video settings hub. It shows the current stream quality and decode mode, opens
 * StreamSelectActivity or SetVideoDecodeActivity to change them, and writes several switches
 * straight into AppPreferences. onResume re-reads the preferences, so the labels and the traffic
 * switch reflect whatever a child screen or the permission flow stored. Turning the traffic switch
 * on may need the draw-over-other-apps permission. If canDrawOverlays reports it missing, a system
 * settings screen is opened with request code 11, and onActivityResult checks again before storing
 * true.
 */
package com.pelnezo.ivms8700.more;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.SwitchView;

import java.lang.reflect.Method;

/**
 * 
 * 功能描述:视频设置
 *
 */
public class VideoSettingActivity extends BaseActivity implements View.OnClickListener
{
  private TextView qualityText;
  private TextView decodeText;
  /**
   * Kept as a field so that onResume and the settings-launch failure path can reset it from the
   * stored preference.
   */
  private SwitchView trafficSwitch;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_setting);
    initViews();
    
  }

  /**
   * init views and events
   */
  private void initViews()
  {
    mTitle = (TextView)findViewById(R.id.title_title);
    mTitle.setText(R.string.tx_video_setting);
    mBack = findViewById(R.id.title_back);
    mBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        VideoSettingActivity.this.finish();
      }
    });
    mRightImg = (ImageView)findViewById(R.id.title_ic_right);
    mRightImg.setImageResource(R.drawable.ic_save_white);
    findViewById(R.id.title_operation).setVisibility(View.GONE);
    
    findViewById(R.id.videoQualityLayout).setOnClickListener(this);
    findViewById(R.id.videoDecodeLayout).setOnClickListener(this);

    SwitchView ezPreview = (SwitchView)findViewById(R.id.ez_preview_set_switch);
    SwitchView ezPlayback = (SwitchView)findViewById(R.id.ez_playback_set_switch);
    // Each of these switches writes its new state to AppPreferences as soon as it changes.
    ezPreview.setOn(AppPreferences.getInstance().isEzPreviewDirect());
    ezPreview.setOnSwitchStateChangeListener(new SwitchView.OnSwitchStateChangeListener()
    {

      @Override
      public void onStateChanged(boolean on)
      {
        AppPreferences.getInstance().setEzPreviewDirect(on);
      }
    });

    ezPlayback.setOn(AppPreferences.getInstance().isEzPlaybackDirect());
    ezPlayback.setOnSwitchStateChangeListener(new SwitchView.OnSwitchStateChangeListener()
    {

      @Override
      public void onStateChanged(boolean on)
      {
        AppPreferences.getInstance().setEzPlaybackDirect(on);
      }
    });

    qualityText = (TextView)findViewById(R.id.video_set_default_quality_txt);
    decodeText = (TextView)findViewById(R.id.video_set_default_decode_txt);
    
    trafficSwitch = (SwitchView)findViewById(R.id.traffic_set_switch);
    // The switch's shown state comes from onResume, not from here. Turning it off clears the
    // preference at once, while turning it on stores true only once the permission handling allows
    // it.
    trafficSwitch.setOnSwitchStateChangeListener(new SwitchView.OnSwitchStateChangeListener()
    {
      @Override
      public void onStateChanged(boolean on)
      {
          if (on) {
              handleTrafficSwitchOn();
          } else {
              AppPreferences.getInstance().setTrafficViewSet(false);
          }
      }
    });

    SwitchView smartDetailDisplay = (SwitchView)findViewById(R.id.smart_set_switch);
    smartDetailDisplay.setOn(AppPreferences.getInstance().isShowSmartDetail());
    smartDetailDisplay.setOnSwitchStateChangeListener(new SwitchView.OnSwitchStateChangeListener() {
      @Override
      public void onStateChanged(boolean on) {
        AppPreferences.getInstance().setShowSmartDetail(on);
      }
    });
  }

  private void handleTrafficSwitchOn() {
    // Devices from the two manufacturers matched here always go through the overlay permission
    // check. Other devices store true directly at API 24 or below and run the check above 24.
    String manu = Build.MANUFACTURER;
    if ("Xiaomi".equals(manu)) {
      checkFloatWindowPermission();
    } else if ("Meizu".equals(manu)) {
      checkFloatWindowPermission();
    } else {
      if (Build.VERSION.SDK_INT <= 24) {
        AppPreferences.getInstance().setTrafficViewSet(true);
      } else {
        checkFloatWindowPermission();
      }
    }
  }

  private void checkFloatWindowPermission() {
    // Without the permission the preference stays unchanged, and only onActivityResult can set it
    // after the user returns.
    if (canDrawOverlays(VideoSettingActivity.this)) {
      AppPreferences.getInstance().setTrafficViewSet(true);
    }else{
      openOverlayPermissionSettings();
    }
  }

  public void openOverlayPermissionSettings() {
    try {
      // Below API 23 there is no overlay permission screen, so the app details page is opened
      // instead. Both paths use request code 11 so that onActivityResult recognises the return.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 11);
      }else{
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + getPackageName())), 11);
      }
      // The toast tells the user that on some phones the floating window permission must be ticked
      // under permission management.
      ToastUtil.showLong(this,"部分手机需要到 权限管理 勾选【悬浮窗权限】");
    } catch (Exception e) {
      e.printStackTrace();
      // If no settings screen can be started, the switch is put back to the stored value so it
      // does not show on while the preference is off.
      trafficSwitch.setOn(AppPreferences.getInstance().isTrafficViewSet());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // resultCode is ignored because the permission is checked again directly. onResume runs after
    // this, so the switch then shows true on success and the old value on failure.
    if(requestCode == 11) {
      if(canDrawOverlays(VideoSettingActivity.this)) {
        AppPreferences.getInstance().setTrafficViewSet(true);
      }else{
        Toast.makeText(VideoSettingActivity.this, "获取悬浮窗权限失败", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * 检查window视图权限
   *
   * @param context
   *          context
   * @return true, if successful
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static boolean canDrawOverlays(Context context) {
    // From API 23 the platform answers directly. API 19 to 22 asks AppOps, and older releases test
    // a bit in the application flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.canDrawOverlays(context);
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // 24: system alert window op
        return checkOverlayOp(context, 24);
      } else {
        return (context.getApplicationInfo().flags & 0x8000000) == 0x8000000;
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static boolean checkOverlayOp(Context context, int op) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

      final AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

      try {
        // checkOp is found and invoked by reflection on the AppOpsManager instance with the op
        // code, the uid from Binder and this package name. Only MODE_ALLOWED counts as granted.
        Class<?> cls = manager.getClass();
        String className = cls.getName();
        Class.forName(className);
        Method method = cls.getDeclaredMethod("checkOp", int.class, int.class, String.class);

        Object invoke = method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
        int property = (Integer) invoke;

        Log.e("399", " property: " + property);
        return property == AppOpsManager.MODE_ALLOWED;
      } catch (Exception e) {
        // Any reflection or invocation failure falls through to return false, so callers treat the
        // permission as not granted.
        e.printStackTrace();
      }
    } else {
      Log.e("399", "Below API 19 cannot invoke!");
    }
    return false;
  }

  @Override
  public void onClick(View v)
  {
    Intent intent;
    switch (v.getId())
    {
      case R.id.videoQualityLayout:
        intent = new Intent(this, StreamSelectActivity.class);
        startActivity(intent);
        break;
      case R.id.videoDecodeLayout:
        intent = new Intent(this, SetVideoDecodeActivity.class);
        startActivity(intent);
        break;
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Runs on every resume, so returning from StreamSelectActivity or SetVideoDecodeActivity shows
    // the values they just stored.
    updateQualityText();
    updateDecodeText();
    trafficSwitch.setOn(AppPreferences.getInstance().isTrafficViewSet());
  }
  
  private void updateDecodeText()
  {
    if (AppPreferences.getInstance().isDecode()) {
      decodeText.setText(getResources().getString(R.string.decode_hard));
    } else {
      decodeText.setText(getResources().getString(R.string.decode_soft));
    }
  }
  
  private void updateQualityText()
  {
    // Uses the same codes as StreamSelectActivity, where 1 is high, 2 is fluent and 3 is standard.
    // Any other value, such as 0, is shown as fluent.
    int streamType = AppPreferences.getInstance().getStreamType();
    switch(streamType)
    {
      case 1:
        qualityText.setText(getResources().getString(R.string.kQualityHigh));
        break;
      case 2:
        qualityText.setText(getResources().getString(R.string.kQualityFluent));
        break;
      case 3:
        qualityText.setText(getResources().getString(R.string.kQualityStandard));
        break;
      default:
        qualityText.setText(getResources().getString(R.string.kQualityFluent));
        break;
    }
  }
}
