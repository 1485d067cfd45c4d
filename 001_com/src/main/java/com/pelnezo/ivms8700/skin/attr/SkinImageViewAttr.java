/*
 * Skin attribute that replaces an ImageView's image with a drawable from the active skin. Other
 * view types and non-drawable values are ignored.
 */
package com.pelnezo.ivms8700.skin.attr;

import android.view.View;
import android.widget.ImageView;

import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class SkinImageViewAttr extends SkinAttr{

    @Override
    public void apply(View view) {
        if(view instanceof ImageView){
            ImageView img = (ImageView) view;
            if( "drawable".equals(attrValueTypeName)){
                // Resolving through the skin utilities picks the drawable from whichever skin is
                // currently loaded.
                img.setImageDrawable(SkinResourcesUtils.getDrawable(attrValueRefId));
            }
        }
    }
}
