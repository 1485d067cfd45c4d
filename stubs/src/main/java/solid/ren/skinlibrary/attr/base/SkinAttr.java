// Stand-in for the skin library (solid.ren.skinlibrary): one skinnable attribute of a view.
package solid.ren.skinlibrary.attr.base;

import android.view.View;

public abstract class SkinAttr {
    /** App resource id of the value, and its type name ("color", "drawable"). */
    public int attrValueRefId;
    public String attrValueTypeName;

    public abstract void apply(View view);
}
