/*
 * Drives a guest quick-registration form that collects visitor details, a visited person resolved
 * to a server ID, and a visit time window, then validates and submits them. Three AsyncTask
 * subclasses call GuestApi: one fetches visitor identities, one looks up departments for the typed
 * host name, and one submits the registration. Their JsonResponseHandler callbacks store parsed
 * responses in fields, and each task's onPostExecute reads those fields to open a
 * DepartmentListDialog or to finish the submission. A single VisitorInfoParam is shared by all of
 * these: dialog choices write the identity ID and master ID into it, and initVisitorInfoParam
 * fills in the remaining form fields just before submitting. A master ID of -1 means no host is
 * resolved; editing the host name resets it, and submission is refused until a department choice
 * sets a real ID.
 */
package com.pelnezo.ivms8700.guest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.guest.bean.GuestIdentifyDepartmentInfo;
import com.pelnezo.ivms8700.guest.bean.MasterDepartmentResponse;
import com.pelnezo.ivms8700.guest.bean.VisitorIdentityResponse;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoParam;
import com.pelnezo.ivms8700.guest.bean.VisitorQuickRegisterResponse;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.util.PrefUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.RegexUtils;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.CarProvinceDialog;
import com.pelnezo.ivms8700.widget.CountConfigView;
import com.pelnezo.ivms8700.widget.DepartmentListDialog;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 访客快速登记界面
 */
public class GuestQuickRegisterActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = GuestQuickRegisterActivity.class.getSimpleName();

    /**
     * Reference to this screen, used as the Context for toasts and dialogs shown from listeners
     * and inner task classes.
     */
    private GuestQuickRegisterActivity activity;

    /**
     * Holds the current lookup task so a second one is not started while it is RUNNING; onDestroy
     * cancels it and sets it to null.
     */
    private GetMasterDepartmentTask mGetMarsterDepartmentTask;
    private GetGuestInfoTask mGetGuestInfoTask;

    // 标题
    private TextView mTextTitle;
    private View mLeftButton;
    private ImageView mImgRight;

    // 访客名称
    private EditText mEditVisitorName;
    private RadioGroup mRgVisitorGender;
    // 手机号码
    private EditText mEditPhoneNum;
 // 车牌号
    private EditText mEditCarNumber;
    private TextView mTextvAppointCarNumProvince;
    private CarProvinceDialog mCarProvinceDialog;
    /**
     * Shared request object filled from several places: the identity dialog sets the identity ID,
     * the department dialog sets the master ID, the host-name watcher and an empty lookup reset
     * the master ID to "-1", and initVisitorInfoParam writes every other field before submission.
     */
    private VisitorInfoParam visitorInfoParam = new VisitorInfoParam(); // 参数
    // 身份
    private TextView mTextvVisitorIdentity;
    // 同行人数
    private CountConfigView mNumCountView;
    // 被访人姓名
    private EditText mEdtMasterName;
    // 被访人部门
    private EditText mEdtMasterDepartment;
    // 来访事由
    private TextView mTxtReason;
    private EditText mEdtReason;
    
    // 开始时间
    private EditText mEdtStartTime;
    // 结束时间
    private EditText mEdtEndTime;
    
    // 获取访客身份信息
    private VisitorIdentityResponse mVisitorIdentityResponse;
    // 获取部门列表信息
    private MasterDepartmentResponse mMasterDepartmentResponse;
    // 访客快速登记
    private VisitorQuickRegisterResponse mVisitorQuickRegisterResponse;
    /**
     * Backing list for the identity dialog; afterGetVisitorInfo clears and refills it on each
     * load, so entries never pile up across repeated taps.
     */
    private ArrayList<GuestIdentifyDepartmentInfo> mGuestIdentifyDepartmentInfos = new ArrayList<GuestIdentifyDepartmentInfo>();
    // 部门
    private DepartmentListDialog mDepartmentDialog;
    // 时间控件
    private TimePickerDialog mTimePickerDialog;
    // 访客登记
    private RegisterTask mQuickRegisterTask;
    // 开始时间
    private long mStartTime;
    // 结束时间
    private long mEndTime;
    /**
     * 5 * 60 * 1000 = 300000 ms: checkTimeRange accepts a start time at most five minutes in the
     * past.
     */
    private static int MAX_TIME_RANGE = 5 * 60 * 1000;
    /**
     * Upper bound that LegalNameFilter applies to the visitor and host name fields.
     */
    private static final int VISITOR_NAME_MAX_LENGTH = 20;
    // 所有非法字符过滤类
    private InputFilter illegalFilter[] = { new LegalNameFilter() };
    // 是否跳过失去焦点时的被访人部门查询
    private boolean isNotNeedMasterName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_guest_quick_register_activity);
        activity = this;
        // Both init methods look views up with findViewById, so they must run after
        // setContentView.
        initTitleBar();
        initView();
    }

    // 初始化界面
    private void initView() {
        // 访客姓名
        View mEdtNameView = findViewById(R.id.item_name);
        // Several form rows reuse one item layout with the same child IDs, so each title and value
        // view is found inside its own row container rather than from the activity root.
        TextView mTextName = (TextView) mEdtNameView.findViewById(R.id.guest_quick_register_edit_item_title);
        mTextName.setText(R.string.guest_text_name);
        mEditVisitorName = (EditText) mEdtNameView.findViewById(R.id.guest_quick_register_edit_item_value);
        mEditVisitorName.setHint(R.string.visitor_hint_visitor_name);
        // Rejects insertions that fail the legal-name pattern and caps the name at
        // VISITOR_NAME_MAX_LENGTH characters.
        mEditVisitorName.setFilters(illegalFilter);
        
        // 性别
        mRgVisitorGender = (RadioGroup) findViewById(R.id.guest_quick_register_gender_group);
        
        // 手机号码
        View mEdtPhoneView = findViewById(R.id.item_phone);
        TextView mTextPhoneNum = (TextView) mEdtPhoneView.findViewById(R.id.guest_quick_register_edit_item_title);
        mTextPhoneNum.setText(R.string.guest_text_phone);
        mEditPhoneNum = (EditText) mEdtPhoneView.findViewById(R.id.guest_quick_register_edit_item_value);
        // Numeric keyboard, plus an 11-character cap from LengthLimitFilter; the format itself is
        // only checked on submit, in checkSpecialItems.
        mEditPhoneNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditPhoneNum.setHint(R.string.visitor_hint_visitor_phone);
        mEditPhoneNum.setFilters(new InputFilter[] { new LengthLimitFilter(11) });
        
        // 车牌号码
        mTextvAppointCarNumProvince = (TextView) findViewById(R.id.appoint_car_num_province);
        mTextvAppointCarNumProvince.setOnClickListener(this);
        // Restores the province prefix that showProvincePicker last saved under the same
        // preference key, falling back to the default when none is stored.
        String province = PrefUtils.getString("guest_car_province", "浙", this);
        mTextvAppointCarNumProvince.setText(province);

        mEditCarNumber = (EditText) findViewById(R.id.car_num_edit);
        mEditCarNumber.setHint(R.string.visitor_hint_visitor_car);
        mEditCarNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher removes itself before setText because setText fires onTextChanged
                // again and would otherwise recurse without end; the cursor is then moved to the
                // end, because setText resets the selection.
                mEditCarNumber.removeTextChangedListener(this);
                mEditCarNumber.setText(s.toString().toUpperCase());
                mEditCarNumber.setSelection(s.toString().length());
                mEditCarNumber.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        // 身份
        mTextvVisitorIdentity = (TextView) findViewById(R.id.guest_quick_register_identity_title);
        View identityLayout = findViewById(R.id.identity_layout);
        // Tapping the identity row loads the identity list from the server, and the dialog opens
        // when that task finishes.
        identityLayout.setOnClickListener(this);
        
        // 同行人
        mNumCountView = (CountConfigView) findViewById(R.id.guest_quick_register_population_btn);
        
        // 被访人
        View mEdtMasterNameView = findViewById(R.id.item_master_name);
        TextView mTextMasterName = (TextView) mEdtMasterNameView.findViewById(R.id.guest_quick_register_edit_item_title);
        mTextMasterName.setText(R.string.guest_text_car_master_name);
        mEdtMasterName = (EditText) mEdtMasterNameView.findViewById(R.id.guest_quick_register_edit_item_value);
        mEdtMasterName.setHint(R.string.visitor_hint_master_name);
        // The keyboard shows a search action; onEditorAction turns it into a department lookup for
        // the typed name.
        mEdtMasterName.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEdtMasterName.setOnEditorActionListener(this);
        // Losing focus also starts a lookup unless one was just started explicitly (see
        // FocusChangeListener and updateSkipMasterCheck).
        mEdtMasterName.setOnFocusChangeListener(new FocusChangeListener());
        mEdtMasterName.setFilters(illegalFilter);
        // Editing the name drops the master resolved by an earlier lookup until a new one is chosen.
        mEdtMasterName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the name, including a setText from the department dialog, marks
                // the host as unresolved.
                visitorInfoParam.setMasterID(String.valueOf(-1));
            }
        });
        
        // 部门
        View mEdtMasterDepartmentView = findViewById(R.id.item_master_department);
        TextView mTextMasterDepartment = (TextView) mEdtMasterDepartmentView
                .findViewById(R.id.guest_quick_register_edit_item_title);
        mTextMasterDepartment.setText(R.string.guest_text_car_department);
        mEdtMasterDepartment = (EditText) mEdtMasterDepartmentView
                .findViewById(R.id.guest_quick_register_edit_item_value);
        // Department is read-only here; its text is set only by the department dialog or cleared
        // when a lookup finds nothing.
        mEdtMasterDepartment.setFocusable(false);
        mEdtMasterDepartment.setEnabled(false);
        
        // 来访原因
        View mEdtReasonView = findViewById(R.id.item_reason);
        mTxtReason = (TextView) mEdtReasonView.findViewById(R.id.guest_quick_register_edit_item_title);
        mTxtReason.setText(R.string.guest_text_reason);
        mEdtReason = (EditText) mEdtReasonView.findViewById(R.id.guest_quick_register_edit_item_value);
        mEdtReason.setHint(R.string.visitor_hint_reason);
        // Visit reason is capped at 30 characters.
        mEdtReason.setFilters(new InputFilter[] { new LengthLimitFilter(30) });
        
        // 开始时间
        View mEdtStartTimeView = findViewById(R.id.item_start_time);
        TextView mTextStartTime = (TextView) mEdtStartTimeView.findViewById(R.id.guest_quick_register_edit_item_title);
        mTextStartTime.setText(R.string.guest_text_car_begin_time);
        mEdtStartTime = (EditText) mEdtStartTimeView.findViewById(R.id.guest_quick_register_edit_item_value);
        mEdtStartTime.setHint(R.string.visitor_hint_start_time);
        // Not focusable, so the user cannot type a time; the text is set only by the picker, which
        // also sets mStartTime, keeping the two in step.
        mEdtStartTime.setFocusable(false);
        mEdtStartTime.setOnClickListener(this);
        
        // 结束时间
        View mEdtEndTimeView = findViewById(R.id.item_end_time);
        TextView mTextEndTime = (TextView) mEdtEndTimeView.findViewById(R.id.guest_quick_register_edit_item_title);
        mTextEndTime.setText(R.string.guest_text_car_end_time);
        mEdtEndTime = (EditText) mEdtEndTimeView.findViewById(R.id.guest_quick_register_edit_item_value);
        mEdtEndTime.setHint(R.string.visitor_hint_end_time);
        mEdtEndTime.setFocusable(false);
        mEdtEndTime.setOnClickListener(this);
    }
    
    // 根据输入法“搜索“的操作来判断
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only for the search action, consuming it; any other editor action is left
        // to the default handling.
        boolean isSearch = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            isSearch = true;
            hideKeyboard();
            // An empty host name is only logged, and no request is sent.
            String masterName = mEdtMasterName.getText().toString().trim();
            if (TextUtils.isEmpty(masterName)) {
                Logger2.info(TAG, "edtMasterName content is empty");
            } else {
                executeGetMasterDepartment();
            }
        }
        return isSearch;
    }

    // 隐藏键盘
    private void hideKeyboard() {
        // Uses the focused view's window token to hide the soft keyboard; does nothing when no
        // view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    // 获取性别信息
    private int getGender() {
        // Gender code sent to the server: 1 unless the female button is checked, in which case 2,
        // so an unchecked group also yields 1.
        int gender = 1;
        //检查radioButton此时的状态
        switch (mRgVisitorGender.getCheckedRadioButtonId())
        {
        case R.id.guest_quick_register_gender_female:
            gender = 2;
            break;
        default:
            break;
        }
        return gender;
    }

    // 初始化标题
    private void initTitleBar() {
        mTextTitle = (TextView) findViewById(R.id.title_title);
        mTextTitle.setText(this.getResources().getString(R.string.guest_quick_register_title));
        mLeftButton = findViewById(R.id.title_back);
        mLeftButton.setOnClickListener(this);
        mImgRight = (ImageView) findViewById(R.id.title_ic_right);
        // The right-hand icon is hidden and a text button in the same bar acts as Submit, handled
        // by onClick under title_txt_right.
        mImgRight.setVisibility(View.GONE);
        TextView txtRight = (TextView) findViewById(R.id.title_txt_right);
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setText(getString(R.string.submit));
        txtRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_txt_right:
                // Submission runs the checks in order: required fields present, car and phone
                // format, non-zero party size, resolved host, valid time window. The first failure
                // stops the chain and shows its own toast.
                if (!initVisitorInfoParam()) {
                    Logger2.info(TAG, "initVisitorInfoParam = false");
                    ToastUtil.showLong(curActivityInstance,R.string.guest_text_not_completely_input);
                } else if (checkSpecialItems()) {
                    // A party size of 0 is refused even when everything else is valid.
                    if (mNumCountView.getCountValue() == 0) {
                        ToastUtil.showLong(this, R.string.guest_text_empty_population);
                    } else if (!isMasterValid()) {
                        ToastUtil.showLong(this, R.string.guest_text_master_error);
                    } else if (checkTimeRange()) {
                        executeQuickRegister();
                    }
                }
                break;
            case R.id.appoint_car_num_province:
                showProvincePicker();
                break;
              case R.id.identity_layout:
                executeGetGuestInfo();
                break;
        }
        
        // 被访人输入框有焦点时先查询部门，否则弹出时间选择
        if (v == mEdtStartTime || v == mEdtEndTime) {
            // The time fields cannot take focus, so tapping one leaves focus on the host-name
            // field and its focus-loss lookup would never fire; in that case the lookup runs here
            // instead of opening the picker.
            if (mEdtMasterName.isFocused()) {
                executeGetMasterDepartment();
            } else {
                showTimePicker((EditText) v);
            }
        }
    }
    
    // 被访人信息是否有效
    private boolean isMasterValid() {
        // Parses the stored master ID string; only a non-empty name together with an ID other than
        // -1 counts as valid.
        String strMasterName = mEdtMasterName.getText().toString().trim();
        int masterId = Integer.valueOf(visitorInfoParam.getMasterID());
        boolean isValid = !strMasterName.isEmpty() && -1 != masterId;
        if (!isValid) {
            Logger2.info(TAG, "strMasterName is empty, or masterId is -1");
        }
        return isValid;
    }

    // 判断车牌，手机号码是否合法
    private boolean checkSpecialItems() {
        // Car number and phone are optional: each is format-checked only when non-empty, and the
        // first failing check shows its toast and returns false.
        boolean isLegal = false;

        String carNum = mEditCarNumber.getText().toString().trim();
        if (carNum.length() > 0) {
            // The regex checks the full plate, so the chosen province prefix is joined first; for
            // example, prefix P and typed "A12345" are checked as "PA12345".
            carNum = mTextvAppointCarNumProvince.getText().toString() + carNum;
            if (!StringUtil.isBlank(carNum) && RegexUtils.isCarNumLegal(carNum) == false) {
                ToastUtil.showLong(activity, R.string.visitor_car_num_illegal);
                Logger2.info(TAG, "isSpecialItemsLegal:isCarNumLegal false");
                return isLegal;
            }
        }

        String mobilPhoneNum = mEditPhoneNum.getText().toString().trim();
        if (mobilPhoneNum.length() > 0) {
            if (RegexUtils.isMobilePhoneNumLegal(mobilPhoneNum) == false) {
                ToastUtil.showLong(activity, R.string.visitor_phone_num_illegal);
                Logger2.info(TAG, "isSpecialItemsLegal:isMobilPhoneNumLegal false");
                return isLegal;
            }
        }
        isLegal = true;
        return isLegal;
    }

    // 检测开始时间和结束时间是否合法
    private boolean checkTimeRange() {
        // 开始时间早于当前时间超过五分钟
        long now = System.currentTimeMillis();
        // Example: a start time picked six minutes ago gives 360000 > 300000 and is rejected; one
        // picked four minutes ago gives 240000 and passes, as does any future start.
        if ((now - mStartTime) > MAX_TIME_RANGE) {
            ToastUtil.showLong(activity, R.string.visitor_hint_start_time_error);
            return false;
        }
        // 如果小于开始时间
        if (mStartTime > mEndTime) {
            // Only a start after the end is rejected, so equal start and end times pass.
            ToastUtil.showLong(activity, R.string.visitor_hint_end_time_error);
            return false;
        }
        return true;
    }
    
    private void updateSkipMasterCheck() {
        // The flag must be set before clearFocus, because clearFocus fires onFocusChange(false) at
        // once, and without the flag that callback would start a second lookup.
        isNotNeedMasterName = true;
        mEdtMasterName.clearFocus();
    }

    // 根据被访人姓名，获取部门列表编号
    private void executeGetMasterDepartment() {
        // 防止失去焦点时重复查询
        updateSkipMasterCheck();
        // 判断是否有网络
        if (NetworkUtils.isNetworkAvailable(this) == false) {
            ToastUtil.showLong(activity, R.string.networkOffline);
            Logger2.info(TAG, "executeGetMarsterDepartmentTask: off-line");
            return;
        }
        // A new lookup starts only when no task exists or the previous one is no longer RUNNING;
        // otherwise the call is just logged.
        if (mGetMarsterDepartmentTask == null
                || mGetMarsterDepartmentTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (TextUtils.isEmpty(mEdtMasterName.getText().toString().trim())) {
                ToastUtil.showLong(this, R.string.visitor_hint_master_name);
                return;
            }
            // The loading dialog stays up until afterGetDepartment dismisses it.
            ProgressDialogUtil.show(curActivityInstance, R.string.dialog_loading);
            mGetMarsterDepartmentTask = new GetMasterDepartmentTask(mEdtMasterName.getText().toString().trim());
            mGetMarsterDepartmentTask.execute();
        } else {
            Logger2.info(TAG, "mGetMarsterDepartmentTask = null or is running");
        }
    }

    // 获取访客身份信息
    private void executeGetGuestInfo() {
        // 判断是否有网络
        if (NetworkUtils.isNetworkAvailable(this) == false) {
            ToastUtil.showLong(activity, R.string.networkOffline);
            Logger2.info(TAG, "executeGetGuestInfoTask: off-line");
            return;
        }
        // Same single-running-task rule as the department lookup; afterGetVisitorInfo dismisses
        // the loading dialog.
        if (mGetGuestInfoTask == null || mGetGuestInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            ProgressDialogUtil.show(curActivityInstance, R.string.dialog_loading);
            mGetGuestInfoTask = new GetGuestInfoTask();
            mGetGuestInfoTask.execute();
        } else {
            Logger2.info(TAG, "mGetGuestInfoTask = null or is running");
        }
    }
    
    // 注册
    private void executeQuickRegister() {
        // 判断是否有网络
        if (NetworkUtils.isNetworkAvailable(this) == false) {
            ToastUtil.showLong(activity, R.string.networkOffline);
            Logger2.info(TAG, "executeQuickRegisterTask: off-line");
            return;
        }
        // Guards against double submission while a register task is RUNNING; afterRegister
        // dismisses the loading dialog.
        if (mQuickRegisterTask == null || mQuickRegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
            ProgressDialogUtil.show(curActivityInstance, R.string.dialog_loading);
            mQuickRegisterTask = new RegisterTask();
            mQuickRegisterTask.execute();
        } else {
            Logger2.info(TAG, "executeQuickRegisterTask = null or is running");
        }
    }
    
    // 显示车牌省份选择框
    private void showProvincePicker() {
        // The dialog and its listener are created once and reused on later taps.
        if (mCarProvinceDialog == null) {
            mCarProvinceDialog = new CarProvinceDialog(activity);
            mCarProvinceDialog.setProvinceSelectedListener(new CarProvinceDialog.ProvinceSelectedListener() {
                @Override
                public void onProvinceSelected(String strPicked) {
                    // An empty pick is ignored; a non-empty one is shown and saved so that the
                    // next initView restores it.
                    if (!TextUtils.isEmpty(strPicked)) {
                        mTextvAppointCarNumProvince.setText(strPicked);
                        PrefUtils.putString("guest_car_province", strPicked, GuestQuickRegisterActivity.this);
                    }
                }
            });
        }
        mCarProvinceDialog.show();
    }

    /**
     * 显示部门信息列表
     * 
     * @param type
     *              1：访客登记显示身份列表
     *              2：显示被访人所有部门
     * @param mGuestIdentifyDepartmentInfos
     */
    private void showDepartmentDialog(final int type, final ArrayList<GuestIdentifyDepartmentInfo> mGuestIdentifyDepartmentInfos) {
        // A fresh dialog is built on every call, so the type captured by the confirm listener
        // always matches the list passed in.
        mDepartmentDialog = new DepartmentListDialog(curActivityInstance);
        mDepartmentDialog.setCanceledOnTouchOutside(true);
        // Type 2 (host departments) sets setShowAll(true); type 1 (identities) sets it to false.
        if (2 == type) {
            mDepartmentDialog.setShowAll(true);
        } else {
            mDepartmentDialog.setShowAll(false);
        }
        mDepartmentDialog.setDepartments(mGuestIdentifyDepartmentInfos);
        // The first entry is preselected; for identities this is the manually added placeholder
        // from afterGetVisitorInfo.
        mDepartmentDialog.selectItem(0);
        mDepartmentDialog.setConfirmListener(new DepartmentListDialog.OnConfirmListener() {

            @Override
            public void onConfirm(Object newInfo) {
                mDepartmentDialog.dismiss();
                if (mGuestIdentifyDepartmentInfos != null) {
                    GuestIdentifyDepartmentInfo departmentInfo = mDepartmentDialog.getSelected();
                    if (departmentInfo != null) {
                        //来访身份列表被选中
                        if (type == 1) {
                            mTextvVisitorIdentity.setText(departmentInfo.getmName());
                            // The identity ID string is parsed with Integer.valueOf; the
                            // placeholder entry carries "0".
                            visitorInfoParam.setVisitorIdentityIdFromJson(Integer.valueOf(departmentInfo.getmId()));
                        } else if (type == 2) {
                            mEdtMasterDepartment.setText(departmentInfo.getmName());
                            // The name must be set before the ID: setText fires the host-name
                            // watcher, which resets the master ID to -1, so setting the ID first
                            // would lose it.
                            mEdtMasterName.setText(departmentInfo.getmPersonName());
                            visitorInfoParam.setMasterID(departmentInfo.getmId());
                        }
                    }
                }
            }
        });

        mDepartmentDialog.show();
    }

    // 显示时间控件
    private void showTimePicker(EditText targetView) {
        if (mTimePickerDialog == null) {
            // The picker is created once and reused for both the start and end fields.
            mTimePickerDialog = new TimePickerDialog(activity);
            mTimePickerDialog.setCanceledOnTouchOutside(true);
        }
        final EditText mFinalTagView = targetView;
        // The listener is replaced on every call so that it writes into whichever field was tapped
        // and into its matching millisecond field.
        mTimePickerDialog.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            
            @Override
            public void onTimeSelected(String strPicked, long timeMillis) {
                mFinalTagView.setText(strPicked);
                // 开始时间
                if (mFinalTagView == mEdtStartTime) {
                    mStartTime = timeMillis;
                } else {
                    mEndTime = timeMillis;
                }
                mTimePickerDialog.dismiss();
            }
        });
        mTimePickerDialog.show();
        //设置默认时间
        String timeString = mFinalTagView.getText().toString();
        // Preselects the field's current text, or the current time when the field is still empty.
        if (timeString.isEmpty()) {
            mTimePickerDialog.showCurrentTime();
        } else {
            mTimePickerDialog.setTime(timeString);
        }
    }

    // 检测信息是否完整输入
    private boolean initVisitorInfoParam() {
        // Writes every form value into visitorInfoParam even when input is incomplete; it returns
        // true only when visitor name, start time and end time are all non-empty, and every other
        // field is optional here.
        boolean isCompletelyInput = false;
        // 访客名称
        String strVisitorName = mEditVisitorName.getText().toString().trim();
        isCompletelyInput = !strVisitorName.isEmpty();
        visitorInfoParam.setVisitorName(strVisitorName);
        //访客性别
        visitorInfoParam.setVisitorSex(getGender());
        // 手机号码
        String phoneNum = mEditPhoneNum.getText().toString().trim();
        visitorInfoParam.setPhoneNumber(phoneNum);
        
        // 车牌号
        String carNum = mEditCarNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(carNum)) {
            // A non-empty plate is stored with its province prefix; an empty one is stored as an
            // empty string, not null.
            carNum = mTextvAppointCarNumProvince.getText().toString() + carNum;
            visitorInfoParam.setCarNumber(carNum);    
        } else {
            visitorInfoParam.setCarNumber("");
        }
        
        // 同行人数
        int population = mNumCountView.getCountValue();     
        visitorInfoParam.setPopulation(population);
        
        // 被访人姓名
        String masterName = mEdtMasterName.getText().toString().trim();
        visitorInfoParam.setMasterName(masterName);
        
        // 被访人部门信息
        String masterDepartment = mEdtMasterDepartment.getText().toString();
        // Department and reason are stored untrimmed, unlike the name and phone fields.
        visitorInfoParam.setDepartment(masterDepartment);
        
        // 事由
        String reason = mEdtReason.getText().toString();
        visitorInfoParam.setReason(reason);
        
        // 开始时间
        String startTime = mEdtStartTime.getText().toString().trim();
        isCompletelyInput = !startTime.isEmpty() && isCompletelyInput;
        visitorInfoParam.setStartTime(startTime);
        
        // 结束时间
        String endTime = mEdtEndTime.getText().toString().trim();
        isCompletelyInput = !endTime.isEmpty() && isCompletelyInput;
        visitorInfoParam.setEndTime(endTime);
        Logger2.info(TAG, "initVisitorInfoParam:" + visitorInfoParam.toString());
        return isCompletelyInput;
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog and cancels all three tasks so that their completion code
        // does not run against a destroyed screen.
        super.onDestroy();
        ProgressDialogUtil.dismiss();
        if (mQuickRegisterTask != null) {
            mQuickRegisterTask.cancel(true);
            mQuickRegisterTask = null;
        }
        if (mGetMarsterDepartmentTask != null) {
            mGetMarsterDepartmentTask.cancel(true);
            mGetMarsterDepartmentTask = null;
        }
        if (mGetGuestInfoTask != null) {
            mGetGuestInfoTask.cancel(true);
            mGetGuestInfoTask = null;
        }
    }
    
    // 访客登记
    private class RegisterTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // register sends the request and returns true without looking at the response; the
            // outcome is handled inside the handler callbacks.
            return register(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            afterRegister(result);
        }

        protected Boolean register(Void... params) {
            // 操作类型为1-快速登记
            visitorInfoParam.setOperateType(1);
            // Clears the visitor ID and sets the non-VIP flag as the string "0" on every
            // submission, overwriting any earlier values.
            visitorInfoParam.setVisitorID("");
            // 非VIP
            visitorInfoParam.setIsVip("0");
            // The handler gets this activity and true for its second argument; the parsed result
            // is kept in mVisitorQuickRegisterResponse.
            GuestApi.getInstance().visitorRegister(visitorInfoParam, new JsonResponseHandler(GuestQuickRegisterActivity.this, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    Logger2.info(TAG, "visitorQuickRegister onSuccess");
                    Logger2.info(TAG, "response:" + response);
                    mVisitorQuickRegisterResponse = HttpClientManager.getInstance().fromJson(response,
                            VisitorQuickRegisterResponse.class);
                    if (mVisitorQuickRegisterResponse != null) {
                        // 登记成功
                        if (mVisitorQuickRegisterResponse.getStatus() == 200) {
                            // Only status 200 counts as success; the screen then closes. Any other
                            // status shows the server's description, when it is non-empty.
                            ToastUtil.showLong(GuestQuickRegisterActivity.this, R.string.visitor_regist_success);
                            finish();
                        } else if(!TextUtils.isEmpty(mVisitorQuickRegisterResponse.getDescription())) {
                            ToastUtil.showLong(GuestQuickRegisterActivity.this, mVisitorQuickRegisterResponse.getDescription());
                        }
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    super.onFailure(statusCode, headers, response, throwable);
                    Logger2.info(TAG, "visitorQuickRegister onFailure-->" + response);
                    // On failure the stored response is cleared, so no stale success result stays
                    // in the field.
                    mVisitorQuickRegisterResponse = null;
                }

            });
            // The return value does not reflect the request outcome; afterRegister receives true
            // in every case.
            return true;
        }

        protected void afterRegister(Boolean result) {
            // Invokes AsyncTask's own onPostExecute directly, since this class overrides it to
            // call afterRegister.
            super.onPostExecute(result);
            ProgressDialogUtil.dismiss();
            // A register event is reported only when the configured web version parses to a number
            // above 2.81 and the visitor login flag is not set; it runs whatever the request
            // outcome, with the visitor name appended.
            if (Double.valueOf(AppConfig.webVersion) > 2.81 && !(AppPreferences.getInstance().isVisitorLoginSuccess())) {
                // 上报行为：441001 访客登记
                EventReporter.report("3", "441001", "[访客登记]" + visitorInfoParam.getVisitorName());
            }
        }
    }
    
    // 获取访客身份
    private class GetGuestInfoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Sends the identity request; the handler stores the parsed result in
            // mVisitorIdentityResponse for afterGetVisitorInfo to read.
            return getVisitorInfo(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            afterGetVisitorInfo(result);
        }

        protected Boolean getVisitorInfo(Void... params) {
            GuestApi.getInstance().getVisitorIdentity(new JsonResponseHandler(GuestQuickRegisterActivity.this, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Logger2.info(TAG, "getVisitorInfo:onSuccess response--->" + response);
                    super.onSuccess(statusCode, headers, response);
                    mVisitorIdentityResponse = HttpClientManager.getInstance().fromJson(response, VisitorIdentityResponse.class);
                    if (mVisitorIdentityResponse == null || 200 != mVisitorIdentityResponse.getStatus()) {
                        // Error text comes from the server description when a response was parsed,
                        // and from a local string when parsing produced null.
                        String erroCode = (mVisitorIdentityResponse == null) ? getResources().getString(R.string.visitor_get_identity_failed)
                                : mVisitorIdentityResponse.getDescription();
                        ToastUtil.showLong(activity, erroCode);
                        Logger2.info(TAG, "getVisitorIdentity error,response:" + erroCode);
                    } else if (mVisitorIdentityResponse.getParams() == null) {
                        Logger2.info(TAG, "visitorIdentityResponse.getParams = null");
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    super.onFailure(statusCode, headers, response, throwable);
                    // 请求getVisitor失败
                    mVisitorIdentityResponse = null;
                    Logger2.info(TAG, "getVisitorInfo:onFailure response--->" + response);
                }

            });
            return true;
        }

        protected void afterGetVisitorInfo(Boolean result) {
            super.onPostExecute(result);
            ProgressDialogUtil.dismiss();
            // Rebuilds the identity list from scratch each time, starting with a local
            // placeholder, so the dialog always has at least one entry even when the request
            // failed.
            mGuestIdentifyDepartmentInfos.clear();
            // 手动添加列表
            GuestIdentifyDepartmentInfo guestIdentifyInfo = new GuestIdentifyDepartmentInfo();
            guestIdentifyInfo.setmName(getResources().getString(R.string.visitor_department_null));
            // Placeholder ID "0" is what the identity dialog parses when the user keeps the first
            // entry.
            guestIdentifyInfo.setmId("0");
            mGuestIdentifyDepartmentInfos.add(guestIdentifyInfo);
            // Server identities are appended only when the response, its params and the list are
            // all non-null.
            if (mVisitorIdentityResponse != null && mVisitorIdentityResponse.getParams() != null
                    && mVisitorIdentityResponse.getParams().getVisitorIdentitysList() != null) {
                mGuestIdentifyDepartmentInfos.addAll(mVisitorIdentityResponse.getParams().getVisitorIdentitysList());
            }
            showDepartmentDialog(1, mGuestIdentifyDepartmentInfos);
        }
    }
    
    // 获取被访人部门
    class GetMasterDepartmentTask extends AsyncTask<Void, Void, Boolean> {
        // 被访人名字
        private String masterName;

        public GetMasterDepartmentTask(String masterName) {
            // The name is captured when the task is created, so later edits to the field do not
            // change the query.
            this.masterName = masterName;
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            return getDepartment(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            afterGetDepartment(result);
        }

        protected Boolean getDepartment(Void... params) {
            // The result is stored in mMasterDepartmentResponse, which afterGetDepartment reads.
            GuestApi.getInstance().getDepartment(masterName, new JsonResponseHandler(GuestQuickRegisterActivity.this, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Logger2.info(TAG, "getDepartment:onSuccess response--->" + response);
                    super.onSuccess(statusCode, headers, response);
                    mMasterDepartmentResponse = HttpClientManager.getInstance().fromJson(response, MasterDepartmentResponse.class);
                    if (mMasterDepartmentResponse == null || 200 != mMasterDepartmentResponse.getStatus()) {
                        // Uses the server description for a non-200 status, or a local string when
                        // the response could not be parsed.
                        String erroCode = (mMasterDepartmentResponse == null) ? getResources().getString(R.string.visitor_get_department_failed)
                                : mMasterDepartmentResponse.getDescription();
                        ToastUtil.showLong(activity, erroCode);
                        Logger2.info(TAG, "getDepartment error,response:" + erroCode);
                    } else if (mMasterDepartmentResponse.getParams() == null) {
                        Logger2.info(TAG, "masterDepartmentResponse.getParams = null");
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    super.onFailure(statusCode, headers, response, throwable);
                    // 请求部门失败
                    mMasterDepartmentResponse = null;
                    Logger2.info(TAG, "getDepartment:onFailure response--->" + response);
                }

            });
            return true;
        }

        protected void afterGetDepartment(Boolean result) {
            super.onPostExecute(result);
            ProgressDialogUtil.dismiss();
            // The department dialog opens only for a non-empty list; otherwise execution falls
            // through to the reset below.
            if (mMasterDepartmentResponse != null && mMasterDepartmentResponse.getParams() != null) {
                ArrayList<GuestIdentifyDepartmentInfo> mMasterDepartmentList = mMasterDepartmentResponse.getParams()
                        .getMasterDepartmentList();
                if (mMasterDepartmentList != null && mMasterDepartmentList.size() > 0) {
                    showDepartmentDialog(2, mMasterDepartmentList);
                    return;
                }
            }
            // 部门列表为空
            int masterId = -1;
            // With no candidates the master ID is reset to -1 and the department cleared, so
            // isMasterValid will refuse submission.
            visitorInfoParam.setMasterID(String.valueOf(masterId));
            mEdtMasterDepartment.setText("");
        }
    }
    
    // 限制输入长度
    private class LengthLimitFilter implements InputFilter {

        /**
         * Maximum total length, counting the text already in the field plus the inserted text.
         */
        private int maxLen = 0;

        public LengthLimitFilter(int len) {
            this.maxLen = len;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Example: phone limit 11, the field holds 9 characters and 5 are pasted; 14 > 11, so
            // only the first 11 - 9 = 2 inserted characters are kept.
            int destLen = dest.toString().length();
            int sourceLen = source.toString().length();
            if ((sourceLen + destLen) > maxLen) {
                Logger2.info(TAG, "longer than len:" + maxLen);
                source = source.toString().substring(0, maxLen - destLen);
            }
            // Returning the source unchanged accepts the insertion as it is.
            return source;
        }
    }
    
    // 过滤输入的名字字符
    private class LegalNameFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String strSource = source.toString();
            // An insertion that fails the legal-name pattern is dropped whole by returning an
            // empty string.
            if (!RegexUtils.isLegalName(strSource)) {
                Logger2.info(TAG, "out of legal characters, source=" + strSource);
                source = "";
            } else {
                int destLen = dest.toString().length();
                int sourceLen = source.toString().length();
                Log.i("", "source=" + source.toString() + ",dest=" + dest.toString());
                // Same truncation rule as LengthLimitFilter, using VISITOR_NAME_MAX_LENGTH (20):
                // with 18 characters present and 5 typed, only 2 are kept.
                if ((sourceLen + destLen) > VISITOR_NAME_MAX_LENGTH) {
                    Logger2.info(TAG, "longer than VISITOR_NAME_MAX_LENGTH");
                    source = source.toString().substring(0, VISITOR_NAME_MAX_LENGTH - destLen);
                }
            }
            return source;
        }
    }
    
    // 监听被访人姓名是否有焦点
    private class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus loss with a non-empty name, a lookup starts unless the skip flag shows one
            // was just started explicitly.
            if (!hasFocus) {
                String strName = ((EditText) v).getText().toString();
                if (!TextUtils.isEmpty(strName)) {
                    if (!isNotNeedMasterName) {
                        executeGetMasterDepartment();
                    }
                }
            }
            if (hasFocus) {
                // Regaining focus clears the skip flag, so the next focus loss triggers a lookup
                // again.
                isNotNeedMasterName = false;
            }
        }
    }
}
