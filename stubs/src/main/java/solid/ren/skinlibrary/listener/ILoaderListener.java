// Stand-in for the skin library (solid.ren.skinlibrary): callback of SkinManager.loadSkin.
package solid.ren.skinlibrary.listener;

public interface ILoaderListener {
    void onStart();

    void onSuccess();

    void onFailed(String errMsg);

    void onProgress(int progress);
}
