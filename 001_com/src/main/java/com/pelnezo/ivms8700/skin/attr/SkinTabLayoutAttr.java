/*
 * Skin attribute that recolours a TabLayout from a skin colour resource. It acts only when the
 * target is a TabLayout and the value is a colour.
 */
package com.pelnezo.ivms8700.skin.attr;

import android.support.design.widget.TabLayout;
import android.view.View;

import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class SkinTabLayoutAttr extends SkinAttr{
    @Override
    public void apply(View view) {
        if(view instanceof TabLayout){
            TabLayout tabLayout = (TabLayout) view;
            if("color".equals(attrValueTypeName)){
                int color = SkinResourcesUtils.getColor(attrValueRefId);
                // The same colour is used for the indicator and the selected tab text.
                tabLayout.setSelectedTabIndicatorColor(color);
                // The current default colour is read back and passed again, so unselected tab text
                // keeps its colour and only the selected state changes.
                tabLayout.setTabTextColors(tabLayout.getTabTextColors().getDefaultColor(),color);
            }
        }
    }
}
