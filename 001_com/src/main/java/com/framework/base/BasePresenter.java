package com.framework.base;

/**
 * MVP presenter base: released when its screen goes away.
 */
public interface BasePresenter {
    void onDestroy();
}
