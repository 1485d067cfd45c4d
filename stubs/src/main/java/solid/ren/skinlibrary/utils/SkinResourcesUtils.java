// Stand-in for the skin library (solid.ren.skinlibrary): resolves an app resource id by name in the loaded skin,
// falling back to the app's own resource.
package solid.ren.skinlibrary.utils;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import solid.ren.skinlibrary.loader.SkinManager;

public final class SkinResourcesUtils {

    public static int getColor(int resId) {
        int id = skinId(resId);
        return id != 0 ? skin().getColor(id) : app().getColor(resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        int id = skinId(resId);
        return id != 0 ? skin().getColorStateList(id) : app().getColorStateList(resId);
    }

    public static Drawable getDrawable(int resId) {
        int id = skinId(resId);
        return id != 0 ? skin().getDrawable(id) : app().getDrawable(resId);
    }

    private static Resources app() {
        return SkinManager.getInstance().getContext().getResources();
    }

    private static Resources skin() {
        return SkinManager.getInstance().getSkinResources();
    }

    /** Id of the same type and name in the loaded skin; 0 when no skin is loaded or it lacks the name. */
    private static int skinId(int resId) {
        if (skin() == null) return 0;
        Resources app = app();
        return skin().getIdentifier(app.getResourceEntryName(resId), app.getResourceTypeName(resId),
                SkinManager.getInstance().getSkinPackageName());
    }
}
