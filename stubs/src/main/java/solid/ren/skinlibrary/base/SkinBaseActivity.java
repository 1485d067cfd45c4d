// Stand-in for the skin library (solid.ren.skinlibrary): base activity that re-skins the views given to dynamicAddView.
package solid.ren.skinlibrary.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.attr.base.SkinAttr;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Only views passed to dynamicAddView are skinned in this stub, since no inflater factory is set,
 * unlike the library, which also skins marked views inflated from layouts.
 */
public class SkinBaseActivity extends AppCompatActivity {
    private final List<View> skinViews = new ArrayList<>();
    private final List<SkinAttr> skinAttrs = new ArrayList<>();
    private final Runnable skinUpdate = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < skinViews.size(); i++) skinAttrs.get(i).apply(skinViews.get(i));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().attach(skinUpdate);
    }

    @Override
    protected void onDestroy() {
        SkinManager.getInstance().detach(skinUpdate);
        super.onDestroy();
    }

    /** Skins attrName of view with the resource attrValueResId, now and on every skin change. */
    public void dynamicAddView(View view, String attrName, int attrValueResId) {
        SkinAttr attr = SkinConfig.newAttr(attrName);
        if (attr == null) return;
        attr.attrValueRefId = attrValueResId;
        attr.attrValueTypeName = getResources().getResourceTypeName(attrValueResId);
        skinViews.add(view);
        skinAttrs.add(attr);
        attr.apply(view);
    }
}
