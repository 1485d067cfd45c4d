/*
 * Immutable pair of a module title and its icon resource id, built once per module for the home
 * grid.
 */
package com.pelnezo.ivms8700.main;

/**
 * 工作台菜单项：标题与图标
 */
public class MainEntry {
    private final String title;
    private final int menuId;

    public MainEntry(String title, int menuId) {
        this.title = title;
        this.menuId = menuId;
    }

    public String getTitle() {
        return title;
    }

    /** 图标的drawable资源id */
    public int getMenuId() {
        return menuId;
    }
}
