/*
 * Car lookup screen. A plate is either typed in or returned by GetCarNumActivity under the CarNum
 * extra; search normalizes it and sends it through CarPlateSearcher inside a SearchTask. When the
 * task finishes, onPostExecute shows a CarInfoDialog on a 200 status with params; otherwise it
 * shows the server's description or a generic failure toast. searchTask also acts as a guard so
 * only one lookup runs at a time, and a loading dialog covers each lookup from start to result.
 */
package com.pelnezo.ivms8700.park;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.park.bean.CarSearchResponse;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.ToastUtil;

import org.apache.http.Header;

/**
 * 车辆查询：输入车牌或由 GetCarNumActivity 识别车牌，查询后以 CarInfoDialog 显示车主信息
 */
public class CarSearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	private static final String TAG = CarSearchActivity.class.getSimpleName();
	/**
	 * Request code matched in onActivityResult to recognise the plate-recognition result.
	 */
	private static final int REQUEST_CAR_NUM = 1;
	private EditText plateEdit;
	private SearchTask searchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_car_search);
		((TextView) findViewById(R.id.title_title)).setText(R.string.car_search_title);
		// The back button and both buttons below share this activity's onClick, which switches on
		// the view id.
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_operation).setVisibility(View.GONE);
		plateEdit = (EditText) findViewById(R.id.et_car_plate);
		plateEdit.setOnEditorActionListener(this);
		findViewById(R.id.iv_car_camera).setOnClickListener(this);
		findViewById(R.id.btn_car_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.iv_car_camera:
				startActivityForResult(new Intent(this, GetCarNumActivity.class), REQUEST_CAR_NUM);
				break;
			case R.id.btn_car_search:
				search();
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action triggers a search, and it is consumed by returning
		// true; any other action returns false for default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the field unchanged; a plate result is searched at
		// once, without another tap.
		if (requestCode == REQUEST_CAR_NUM && resultCode == RESULT_OK && data != null) {
			plateEdit.setText(data.getStringExtra("CarNum"));
			search();
		}
	}

	private void search() {
		// Trimmed and upper-cased in the default locale, so " ab123 " is sent as "AB123".
		String plate = plateEdit.getText().toString().trim().toUpperCase();
		if (TextUtils.isEmpty(plate)) {
			ToastUtil.showShort(this, R.string.car_plate_hint);
		} else if (searchTask == null || searchTask.getStatus() != AsyncTask.Status.RUNNING) {
			// Reached only when no task is RUNNING; a search requested during a running lookup is
			// dropped without a toast.
			ProgressDialogUtil.show(this, R.string.dialog_loading);
			searchTask = new SearchTask();
			searchTask.execute(plate);
		}
	}

	private class SearchTask extends AsyncTask<String, Void, CarSearchResponse> {
		private CarSearchResponse response;

		@Override
		protected CarSearchResponse doInBackground(String... params) {
			// onSuccess stores the parsed JSON in response, or null when Gson throws; onFailure
			// only logs and leaves response as it was. This method returns whatever response
			// holds.
			CarPlateSearcher.getInstance().searchCar(params[0], new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Logger2.debug(TAG, "searchCar onSuccess--->" + responseString);
					try {
						response = new Gson().fromJson(responseString, CarSearchResponse.class);
					} catch (Exception e) {
						response = null;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Logger2.debug(TAG, "searchCar onFailure--->" + responseString);
				}
			});
			return response;
		}

		@Override
		protected void onPostExecute(CarSearchResponse result) {
			ProgressDialogUtil.dismiss();
			// Cleared so the next search may start a new task.
			searchTask = null;
			// Status 200 with params shows the owner dialog. Otherwise the server's description is
			// preferred, and the generic message covers a null result or an empty description.
			if (result != null && result.getStatus() == 200 && result.getParams() != null) {
				new CarInfoDialog(CarSearchActivity.this, result.getParams()).show();
			} else if (result != null && !TextUtils.isEmpty(result.getDescription())) {
				ToastUtil.showShort(CarSearchActivity.this, result.getDescription());
			} else {
				ToastUtil.showShort(CarSearchActivity.this, R.string.car_search_failed);
			}
		}
	}
}
