/*
 * Skin attribute that replaces a SeekBar's progress drawable from the active skin. It does nothing
 * for other views or non-drawable values.
 */
package com.pelnezo.ivms8700.skin.attr;

import android.view.View;
import android.widget.SeekBar;

import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class SkinSeekBarAttr extends SkinAttr{

    @Override
    public void apply(View view) {
        if(view instanceof SeekBar){
            SeekBar bar = (SeekBar) view;
            if("drawable".equals(attrValueTypeName)){
                // Only the progress track changes; the thumb keeps its current drawable.
                bar.setProgressDrawable(SkinResourcesUtils.getDrawable(attrValueRefId));
            }
        }
    }
}
