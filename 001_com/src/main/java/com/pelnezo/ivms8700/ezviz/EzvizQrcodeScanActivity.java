/*
 * Camera screen that turns scanned code text into a serial number, verification code and device
 * type, and passes a nine-character serial on to the account list screen. The CaptureActivity base
 * runs the camera and decoding and calls decodeSuccess with the text. This class fills in the
 * views the base uses, squares the scan window once after the first layout, and toggles the flash.
 * Parsed values go into the shared EzvizAccountManager.qrcodeDeviceInfo before the next screen
 * starts. A title-bar button opens manual serial entry instead.
 */
package com.pelnezo.ivms8700.ezviz;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.Logger2;
import com.videogo.util.Utils;

/**
 * DESCRIPTION: 二维码扫描界面。
 */
public class EzvizQrcodeScanActivity extends CaptureActivity implements
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = EzvizQrcodeScanActivity.class
            .getSimpleName();
    private EzvizQrcodeScanActivity mActivity;
    private ImageView mFlashImg;
    /**
     * Stays false until onGlobalLayout has squared the scan window, and keeps onResume from adding
     * the layout listener again.
     */
    private boolean mIsFirstLayout = false;
    private String mSerialNoStr = null;
    private String mSerialVeryCodeStr = null;
    private View mBack;
    private String mDeviceType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_ezviz_qrcode_scanner);
        mActivity = this;
        initViews();
        startScanLineAnimation();
        // isSupportBarCode is a base-class flag. It is false while this screen is alive and is set
        // back to true in onDestroy.
        isSupportBarCode = false;
    }

    /**
     * 方法描述：初始化View
     */
    private void initViews() {
        // These four fields belong to CaptureActivity and are filled here from this screen's
        // layout.
        scanSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = findViewById(R.id.capture_container);
        scanCropView = findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        mFlashImg = (ImageView) findViewById(R.id.btn_flash_light);
        mFlashImg.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title_title);
        title.setText(R.string.more_txt_qrcode_scan);
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        ImageView rightImage = (ImageView) findViewById(R.id.title_ic_right);
        rightImage.setImageResource(R.drawable.common_title_input);
        rightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_ic_right:
                // Opens manual entry on top of this screen without finishing it.
                Intent itSerial = new Intent(mActivity,
                        EzvizSerialNoInputActivity.class);
                startActivity(itSerial);
                break;
            case R.id.btn_flash_light:
                // The current flash mode decides which way to toggle. With no camera, or a null
                // mode, which Camera reports when there is no flash, it returns and leaves the
                // icon unchanged. The icon follows the result of turnLightOn or turnLightOff, so a
                // failed switch leaves the icon showing the previous state.
                Camera camera = getCameraManager().getCamera();
                if (camera == null) {
                    Logger2.debug(TAG, "camera is null");
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                String strFlashMode = parameters.getFlashMode();
                if (strFlashMode == null) {
                    Logger2.debug(TAG, "strFlashMode is null");
                    return;
                }
                if (strFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {    // 关闭状态
                    boolean bOpen = getCameraManager().turnLightOn();
                    mFlashImg.setImageResource(bOpen ? R.drawable.flashlight
                            : R.drawable.flashlight_closed);
                } else {    // 开启状态
                    boolean bClose = getCameraManager().turnLightOff();
                    mFlashImg.setImageResource(bClose ? R.drawable.flashlight_closed
                            : R.drawable.flashlight);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsFirstLayout) {
            // Until the first layout has run, registers for layout callbacks so onGlobalLayout can
            // square the scan window once its width is known.
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        //初始化闪光灯
        mFlashImg.setImageResource(R.drawable.flashlight_closed);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        isSupportBarCode = true;
    }

    @Override
    public void decodeSuccess(String codeResult) {
        Logger2.debug(TAG, "codeResult -> " + codeResult);
        String resultString = codeResult;
        int nPosition = -1;
        int nOffSet = 1;
        String strNew = "";
        String[] separateStr = new String[]{"\n\r", "\r\n", "\r", "\n"};
        if (null == resultString) {
            Logger2.debug(TAG, "handleDecode-> resultString is null");
            return;
        }
        // Cleared on each decode so values from an earlier scan never remain.
        mSerialNoStr = "";
        mSerialVeryCodeStr = "";
        mDeviceType = "";
        Logger2.debug(TAG, "resultString=" + resultString);
        // 在这里处理接受的字符序列
        for (String str : separateStr) {
            if (nPosition == -1) {
                nPosition = resultString.indexOf(str);
                // A break that starts in the last two characters is ignored, and the next
                // separator in the list is tried instead.
                if (nPosition > resultString.length() - 3) {
                    nPosition = -1;
                }
                if (nPosition != -1)
                    nOffSet = str.length();
            }
        }
        // With no usable first break, the whole text is kept and parsed from its start.
        if (nPosition != -1) {
            strNew = TextUtils.substring(resultString, nPosition + nOffSet,
                    resultString.length());
        } else {
            strNew = resultString;
        }
        nPosition = -1;
        for (String str : separateStr) {
            if (nPosition == -1) {
                nPosition = strNew.indexOf(str);
                if (nPosition != -1) {
                    mSerialNoStr = TextUtils
                            .substring(strNew, 0, nPosition);
                    nOffSet = str.length();
                }
            }
        }
        // Records whether a serial line was found; -1 means no break followed the first step.
        int nSerialPosition = nPosition;
        if (mSerialNoStr != null && nPosition != -1) {
            if (nPosition + nOffSet <= strNew.length()) {
                strNew = TextUtils.substring(strNew, nPosition + nOffSet,
                        strNew.length());
            }
        }
        nPosition = -1;
        for (String str : separateStr) {
            if (nPosition == -1) {
                nPosition = strNew.indexOf(str);
                if (nPosition != -1) {
                    mSerialVeryCodeStr = TextUtils.substring(strNew, 0, nPosition);
                }
            }
        }
        if (mSerialNoStr != null && nPosition != -1) {
            if (nPosition + nOffSet <= strNew.length()) {
                strNew = TextUtils.substring(strNew, nPosition + nOffSet, strNew.length());
            }
        }

        if (strNew != null && strNew.length() > 0) {
            mDeviceType = strNew;
        }
        // With no break after step one, the remaining text becomes the serial, and by the step
        // above also the device type. Example: a bare "SER123456" ends as serial "SER123456", an
        // empty code and type "SER123456".
        if (nSerialPosition == -1) {
            mSerialNoStr = strNew;
        }
        if (mSerialNoStr == null) {
            mSerialNoStr = resultString;
        }
        Logger2.debug(TAG, "mSerialNoStr = " + mSerialNoStr + ",mSerialVeryCodeStr = " + mSerialVeryCodeStr + ",deviceType = " + mDeviceType);

        proceedWithSerial();
    }

    private void proceedWithSerial() {
        //判断是否是序列号
        if (mSerialNoStr != null && mSerialNoStr.length() == 9) {
            // Accepts only a serial of exactly nine characters. The shared device info is cleaned
            // and refilled before the account list starts, and this screen finishes so going back
            // does not return to it.
            Intent intent = new Intent(EzvizQrcodeScanActivity.this, EzvizAccountListActivity.class);

            EzvizAccountManager.qrcodeDeviceInfo.clean();
            EzvizAccountManager.qrcodeDeviceInfo.setSerialNo(mSerialNoStr);
            EzvizAccountManager.qrcodeDeviceInfo.setSerialVerifyCode(mSerialVeryCodeStr);
            EzvizAccountManager.qrcodeDeviceInfo.setDeviceType(mDeviceType);

            startActivity(intent);
            finish();
        } else {
            showSerialError();
        }
    }

    private void showSerialError() {
        Utils.showToast(EzvizQrcodeScanActivity.this,
                R.string.serial_number_error);
        // Calls the lifecycle methods directly, so the pause and resume steps of this class and
        // its base run again after the error toast. Here onResume also resets the flash icon to
        // off.
        onPause();
        onResume();
    }

    @Override
    public void onGlobalLayout() {
        // Makes the height equal to the width, once. Example: a crop view laid out 600 px wide
        // becomes 600 x 600. The cast requires the view's layout params to be
        // LinearLayout.LayoutParams.
        if (!mIsFirstLayout) {
            int nWidth = scanCropView.getWidth();
            View view = scanCropView;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.height = nWidth;
            lp.width = nWidth;
            view.setLayoutParams(lp);
            Logger2.debug(TAG, "onGlobalLayout:lp.height=" + lp.height + ", lp.width=" + lp.width);
            mIsFirstLayout = true;
        }
    }
}
