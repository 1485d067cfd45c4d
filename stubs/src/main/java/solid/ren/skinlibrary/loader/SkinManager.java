// Stand-in for the skin library (solid.ren.skinlibrary): loads a .skin resource package from the app's assets.
package solid.ren.skinlibrary.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.listener.ILoaderListener;

/**
 * Skin choices are kept only in memory in this stub, so none survives a restart, unlike the
 * library, which saves the chosen skin and reloads it in init.
 */
public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private final List<Runnable> observers = new ArrayList<>();
    private Context context;
    private Resources skinResources;
    private String skinPackageName;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** Resources of the loaded skin, or null while the app's own look is in use. */
    public Resources getSkinResources() {
        return skinResources;
    }

    public String getSkinPackageName() {
        return skinPackageName;
    }

    public void attach(Runnable observer) {
        observers.add(observer);
    }

    public void detach(Runnable observer) {
        observers.remove(observer);
    }

    public void restoreDefaultTheme() {
        skinResources = null;
        skinPackageName = null;
        notifySkinUpdate();
    }

    /** Copies assets/skinName to the files dir and loads it as a resource package. */
    public void loadSkin(String skinName, ILoaderListener listener) {
        // Loading runs on the calling thread here, unlike the library, which loads the skin in a
        // background task.
        if (listener != null) listener.onStart();
        try {
            File file = new File(context.getFilesDir(), skinName);
            try (InputStream in = context.getAssets().open(skinName); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
            Object cookie = AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, file.getPath());
            if (info == null || Integer.valueOf(0).equals(cookie)) throw new IllegalStateException("not a skin package: " + skinName);
            Resources app = context.getResources();
            skinResources = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
            skinPackageName = info.packageName;
        } catch (Exception e) {
            if (listener != null) listener.onFailed(String.valueOf(e));
            return;
        }
        notifySkinUpdate();
        if (listener != null) listener.onSuccess();
    }

    private void notifySkinUpdate() {
        for (Runnable observer : new ArrayList<>(observers)) observer.run();
    }
}
