/*
 * Lets the user choose hardware or software video decoding and stores the choice in AppPreferences
 * as a boolean, where true means hard. The matching radio button is checked from the stored value
 * before the change listener is attached, so opening the screen neither saves nor closes it. Any
 * later change is saved at once and the activity finishes.
 */
package com.pelnezo.ivms8700.more;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;

/**
 * 
 * 功能描述:解码方式
 *
 */
@SuppressWarnings("deprecation")
public class SetVideoDecodeActivity extends BaseActivity
{
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_set_video_decode);
    initViews();
  }

  /**
   * init views and events
   */
  private void initViews()
  {
    mTitle = (TextView)findViewById(R.id.title_title);
    mTitle.setText(R.string.tx_decode_select);
    mBack = findViewById(R.id.title_back);
    mBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        SetVideoDecodeActivity.this.finish();
      }
    });
    mRightImg = (ImageView)findViewById(R.id.title_ic_right);
    mRightImg.setImageResource(R.drawable.ic_save_white);
    findViewById(R.id.title_operation).setVisibility(View.GONE);
    
    final RadioButton hardButton = (RadioButton)findViewById(R.id.rb_hard_decode);
    final RadioButton softButton = (RadioButton)findViewById(R.id.rb_soft_decode);
    // A stored true checks the hard button and false checks the soft one, so exactly one option
    // starts checked.
    if (AppPreferences.getInstance().isDecode()){
    	hardButton.setChecked(true);
    }else{
    	softButton.setChecked(true);
    }
    RadioGroup radioGroup = (RadioGroup)findViewById(R.id.decode_radioGroup);
    // Below API 16 the choice is hidden, but the stored value is still read and left as it is.
    if (Build.VERSION.SDK_INT < 16){
    	  // 低于 API 16 时隐藏解码选项
    	radioGroup.setVisibility(View.GONE);
    }else{
    	radioGroup.setVisibility(View.VISIBLE);
    }
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        // Only the two known button ids write a value; any other id just closes the screen.
        if (checkedId == R.id.rb_hard_decode)
        {
          hardButton.setChecked(true);
          AppPreferences.getInstance().setDecode(true);
        }
        else if (checkedId == R.id.rb_soft_decode)
        {
          softButton.setChecked(true);
          AppPreferences.getInstance().setDecode(false);
        }
        // Finishing after each pick returns to the caller, whose onResume shows the new mode.
        finish();
      }
    });
  }
}
