/*
 * Scans a license plate with the back camera and returns it to the caller as the CarNum extra with
 * RESULT_OK. When the surface exists the camera opens, and surfaceChanged sets its orientation and
 * starts a 640x480 preview. A Timer then asks for one preview frame every two seconds after a
 * three-second wait. Each frame goes to a PlateRecognizeTask, which runs the native recognizer off
 * the main thread. A recognized result stops the timer and the task, then reaches messageHandler,
 * which finishes the activity.
 */
package com.pelnezo.ivms8700.park;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.park.bean.RegParam;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫描车牌号码的类
 */
public class GetCarNumActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback, GetCarNumberLib.RecognitionCallback {
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	
	// 用于标记预览界面是否处于可用状态
	private boolean previewing = false;

	private GetCarNumberLib carNumberLib = null;
	private PlateRecognizeTask recognizeTask;
	private ImageView scanLine;
	
	public GetCarNumActivity() {
		super();
	}

	/**
	 * 根据反馈回来的数据判断是否进行操作
	 */
	@Override
	public void onPlateRecognized(final String result) {
		System.out.println("SilentCameraActivity result---->" + result);
		// Stopping frame requests and the pending recognition means a single result ends the scan.
		if (timer != null) {
			timer.cancel();
		}
		if (recognizeTask != null) {
			recognizeTask.cancel(true);
			recognizeTask = null;
		}
		// The first character of the result text is dropped, so "X12345" becomes "12345". The text
		// is sent as a what-0 message so that setResult and finish run on the handler's thread,
		// not on whichever thread delivered the result.
		String substring = result.substring(1);
		Message message = new Message();
		message.what = 0;
		message.obj = substring;
		messageHandler.sendMessage(message);
	}

	// 用于接收识别后的车辆号码并操作
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				System.out.println("plate--->" + msg.obj);
				Intent intent = new Intent();
				intent.putExtra("CarNum", msg.obj+"");
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_get_car_num);
		MyApplication.setInstance(this);
		initTitleBar();
		initPreview();
	}
	
	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View menuView = findViewById(R.id.title_operation);
		((TextView) findViewById(R.id.title_title)).setText(R.string.search_car_title);
		menuView.setVisibility(View.GONE);
	}

	/**
	 * 初始化界面
	 */
	private void initPreview() {
		SurfaceView capturePreview = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceHolder = capturePreview.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		// Moves the scan line from the top of its parent down to 90% of the parent's height over
		// 4.5 seconds. The animation restarts from the top endlessly, because a repeat count of -1
		// means infinite.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0f,
	            TranslateAnimation.RELATIVE_TO_PARENT, 0f,
	            TranslateAnimation.RELATIVE_TO_PARENT, 0f,
	            TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		mAnimation.setDuration(4500);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(mAnimation);

		// Posting to the scan line runs initRecognizer after layout, when getLocationOnScreen and
		// the crop view's layout params hold real values.
		scanLine.post(new Runnable() {
			@Override
			public void run() {
				initRecognizer();
			}
		});
	}
	
	/**
	 * 初始化线程
	 */
	private void initRecognizer() {
		final float density = this.getResources().getDisplayMetrics().density;
		final int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		final int screenHeigth = this.getWindowManager().getDefaultDisplay().getHeight();

		// get position on screen of scan line
		final int[] location = new int[2];
		scanLine.getLocationOnScreen(location);
		final RegParam regParam = new RegParam();
		regParam.setDensity(density);
		 regParam.setFrameHeight(52);
		 regParam.setFrameWidth(160);
		// The 640x480 size matches the preview size set in applyCameraOrientation.
		regParam.setHeight(480);
		regParam.setWidth(640);
		
		RelativeLayout capture_crop_view = (RelativeLayout) findViewById(R.id.capture_crop_view);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)capture_crop_view.getLayoutParams();


		// The crop view is 160 dp wide in landscape and 120 dp in portrait, which is 320 or 240
		// pixels at density 2. Any other orientation value leaves both the width and the
		// recognizer's orientation unset.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			regParam.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
			layoutParams.width = (int) (160 * this.getResources().getDisplayMetrics().density);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			regParam.setOrientation(Configuration.ORIENTATION_PORTRAIT);
			layoutParams.width = (int) (120 * this.getResources().getDisplayMetrics().density);
		}
		capture_crop_view.setLayoutParams(layoutParams);
		
		regParam.setScreenHeight(screenHeigth);
		regParam.setScreenWidth(screenWidth);
		regParam.setStartX(location[0]);
		// The start point is the scan line's screen position, with Y moved up by 56 dp converted
		// to pixels.
		regParam.setStartY(location[1] - com.framework.util.DensityUtil.dip2px(getApplicationContext(), 56.0F));
		// Native init and library creation run on their own thread. carNumberLib stays null until
		// this thread finishes, and PlateRecognizeTask skips any frame that arrives before then.
		new Thread() {
			@Override
			public void run() {
				GetCarNumberLib.init(regParam);
				carNumberLib = new GetCarNumberLib();
				carNumberLib.setCallBack(GetCarNumActivity.this);
			}
		}.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		applyCameraOrientation();
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// A new TimerTask is created for each surface, because a TimerTask can be scheduled only
		// once. Frames are requested after 3000 ms and then every 2000 ms. On any failure the
		// camera is released, and since the task finds no camera, no frames are requested.
		try {
			camera = Camera.open(CAMERA_BACK);
			camera.setPreviewDisplay(surfaceHolder);
			previewTask = createPreviewTask();
			timer.schedule(previewTask, 3000, 2000);
		} catch (Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Cancelling only this task, and not the Timer, keeps the Timer usable for the task
		// scheduled on the next surfaceCreated.
		if (previewTask != null) {
			previewTask.cancel();
		}
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only one recognition runs at a time. A running task causes this frame to be dropped, a
		// pending task is cancelled and replaced, and a finished task is simply replaced.
		if (recognizeTask != null) {
			switch (recognizeTask.getStatus()) {
			case RUNNING:
				return;
			case PENDING:
				recognizeTask.cancel(false);
				break;
			case FINISHED:
				break;
			}
		}
		recognizeTask = new PlateRecognizeTask(data);
		recognizeTask.execute();
	}

	private final static int CAMERA_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
	
	private final Timer timer = new Timer();
	private TimerTask previewTask = createPreviewTask();

	/**
	 * Each run asks for a single frame through a one-shot callback, and only while a camera is
	 * open and previewing. onPreviewFrame then receives that frame.
	 */
	private TimerTask createPreviewTask() {
		return new TimerTask() {

			@Override
			public void run() {
				if (camera == null) {
					return;
				}
				if (previewing) {
					camera.setOneShotPreviewCallback(GetCarNumActivity.this);
				}
			}
		};
	}

	/**
	 * Phone orientation handler
	 */
	private void applyCameraOrientation() {
		// The preview is stopped before the parameters and display orientation change, then
		// started again. previewing is set to true only after startPreview succeeds, and an
		// exception leaves it unchanged.
		if (previewing) {
			camera.stopPreview();
		}

		Camera.Parameters param = null;
		final Camera previewCamera = camera;
		if (previewCamera != null) {
			try {
				param = previewCamera.getParameters();
				param.setPreviewSize(640, 480);

				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(CAMERA_BACK, info);
				int degrees = 0;
				switch (getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0:
					degrees = 0;
					break;
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				}

				// The display rotation is the sensor orientation corrected for the screen's
				// rotation. For a back camera with sensor 90 and the screen at 90, (90 - 90 + 360)
				// % 360 = 0. A front camera adds the two angles and then mirrors the sum, so
				// sensor 270 at 0 gives (360 - 270) % 360 = 90.
				int result;
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					result = (info.orientation + degrees) % 360;
					// compensate the mirror
					result = (360 - result) % 360;
				} else { // back-facing
					result = (info.orientation - degrees + 360) % 360;
				}
				previewCamera.setDisplayOrientation(result);
				previewCamera.setParameters(param);
				previewCamera.setPreviewDisplay(surfaceHolder);
				previewCamera.startPreview();
				previewing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer ends its thread. The preview callback is cleared before release, so
		// no frame is delivered to a released camera.
		if (timer != null) {
			timer.cancel();
		}
		if (recognizeTask != null) {
			recognizeTask.cancel(true);
			recognizeTask = null;
		}
		if (camera != null) {
			previewing = false;
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Holds the bytes of one preview frame and passes them to the native recognizer in the
	 * background. A result, if there is one, comes back through onPlateRecognized.
	 */
	private class PlateRecognizeTask extends AsyncTask<Void, Void, Void> {

		private byte[	] frameData;

		public PlateRecognizeTask(byte[] frameData) {
			this.frameData = frameData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (carNumberLib != null) {
				carNumberLib.plateRecognize(frameData);
			}
			return null;
		}
	}
}
