// Stand-in for the skin library (solid.ren.skinlibrary): registry of the attributes dynamicAddView can skin.
package solid.ren.skinlibrary;

import java.util.HashMap;
import java.util.Map;

import solid.ren.skinlibrary.attr.base.SkinAttr;

public final class SkinConfig {
    private static final Map<String, SkinAttr> ATTRS = new HashMap<>();

    public static void addSupportAttr(String attrName, SkinAttr attr) {
        ATTRS.put(attrName, attr);
    }

    /** A new attribute of the type registered under attrName, or null. */
    public static SkinAttr newAttr(String attrName) {
        SkinAttr proto = ATTRS.get(attrName);
        try {
            return proto == null ? null : proto.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
