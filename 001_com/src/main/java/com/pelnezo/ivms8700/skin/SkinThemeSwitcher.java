/*
 * Switches the app's skin through the skin library's singleton manager, choosing by a small
 * integer id. Id 0 restores the built-in theme, 1 and 2 load packaged skin files, and any other id
 * does nothing.
 */
package com.pelnezo.ivms8700.skin;

import solid.ren.skinlibrary.listener.ILoaderListener;
import solid.ren.skinlibrary.loader.SkinManager;

public class SkinThemeSwitcher {


    /**
     *
     * @param id(0为默认id,1,为主题1,2为主题2)
     * @param loaderListener
     */
    public static void applyTheme(int id,ILoaderListener loaderListener){
        switch (id){
            case 0:{
                // Restoring is done here without a load callback, so success is reported directly,
                // and only when a listener was given.
                SkinManager.getInstance().restoreDefaultTheme();
                if(loaderListener != null){
                    loaderListener.onSuccess();
                }
                break;
            }
            case 1:{
                String skinName = "skingreen.skin";
                // The listener goes straight to the library, which reports the load result. An
                // unknown id never calls the listener at all.
                SkinManager.getInstance().loadSkin(skinName,loaderListener);
                break;
            }
            case 2:{
                String skinName = "skinblue.skin";
                SkinManager.getInstance().loadSkin(skinName,loaderListener);
                break;
            }
        }
    }
}
