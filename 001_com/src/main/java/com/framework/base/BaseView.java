package com.framework.base;

/**
 * MVP view base: the presenter hands itself to its view.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
