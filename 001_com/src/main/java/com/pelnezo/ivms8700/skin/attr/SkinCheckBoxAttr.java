/*
 * Skin attribute that swaps a CheckBox's button image when the skin changes. It acts only when the
 * target is a CheckBox and the value is a drawable; otherwise it does nothing.
 */
package com.pelnezo.ivms8700.skin.attr;

import android.view.View;
import android.widget.CheckBox;

import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class SkinCheckBoxAttr extends SkinAttr{
    @Override
    public void apply(View view) {
        if(view instanceof CheckBox){
            CheckBox checkBox = (CheckBox) view;
            if("drawable".equals(attrValueTypeName)){
                // The resource id is resolved through the skin utilities, so the image comes from
                // the active skin.
                checkBox.setButtonDrawable(SkinResourcesUtils.getDrawable(attrValueRefId));
            }
        }
    }
}
