/*
 * Lets the user choose one of three stream quality levels, stored in AppPreferences as an int: 1
 * for high, 2 for fluent, 3 for standard. The stored value checks one radio button before the
 * listener is attached, so only a user change writes the preference. Each change is saved and then
 * the activity finishes.
 */
package com.pelnezo.ivms8700.more;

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
 * 功能描述: 码流选择
 *
 */
@SuppressWarnings("deprecation")
public class StreamSelectActivity extends BaseActivity
{
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pelnezo_stream_select);
    initViews();
  }
  
  /**
   * init views and events
   */
  private void initViews()
  {
    mTitle = (TextView)findViewById(R.id.title_title);
    mTitle.setText(R.string.tx_stream);
    mBack = findViewById(R.id.title_back);
    mBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        StreamSelectActivity.this.finish();
      }
    });
    mRightImg = (ImageView)findViewById(R.id.title_ic_right);
    mRightImg.setImageResource(R.drawable.ic_save_white);
    findViewById(R.id.title_operation).setVisibility(View.GONE);
    
    RadioButton fluentRButt = (RadioButton)findViewById(R.id.rb_fluent);
    RadioButton standardRButt = (RadioButton)findViewById(R.id.rb_standard);
    RadioButton highRButt = (RadioButton)findViewById(R.id.rb_high);
    
    // Any value other than 1, 2 or 3, for example 0, falls to the default case and shows fluent as
    // checked.
    int networkStreamType = AppPreferences.getInstance().getStreamType();
    switch(networkStreamType)
    {
      case 1:
        highRButt.setChecked(true);
        break;
      case 2:
        fluentRButt.setChecked(true);
        break;
      case 3:
        standardRButt.setChecked(true);
        break;
      default:
        fluentRButt.setChecked(true);
        break;
    }
    
    RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        // This mapping is the inverse of the switch above. Tapping rb_high stores 1, and an
        // unmatched id stores 2, which is fluent.
        switch (group.getCheckedRadioButtonId())
        {
          case R.id.rb_fluent:
            AppPreferences.getInstance().setStreamType(2);
            break;
          case R.id.rb_standard:
            AppPreferences.getInstance().setStreamType(3);
            break;
          case R.id.rb_high:
            AppPreferences.getInstance().setStreamType(1);
            break;
          default:
            AppPreferences.getInstance().setStreamType(2);
            break;
        }
        // The caller refreshes its quality label from the preference when it resumes.
        finish();
      }
    });
  }
}
