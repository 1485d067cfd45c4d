/*
 * Holds one workbench menu entry: its id, resolved display name, icon, launch activity, and
 * whether it is the default start entry. HomeModelManager fills it through the setters.
 */
package com.pelnezo.ivms8700.main;

import android.content.res.Resources;

import com.pelnezo.ivms8700.application.MyApplication;

/**
 * 功能模块信息
 * 
 * 
 *
 */
public class WorkshopModelInfo
{
    /**
     * Fetched when the object is built, so instances can only be created once MyApplication's
     * instance exists.
     */
    private final Resources resources = MyApplication.getInstance().getApplicationContext()
            .getResources();
    private boolean selected;
    /**
     * 模块id
     */
    private int id;// 模块id

    /**
     * 模块文本名称
     */
    private String name;

    /**
     * 模块图片id
     */
    private int imgResId;// 模块图片id

    /**
     * 功能是否能够访问
     */
    private boolean isAccessable;

    /**
     * 启动的目标activity,值为class
     */
    private Class<?> activityClass;

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean select)
    {
        this.selected = select;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setNameResId(int nameResId)
    {
        // Resolves the text at once and stores the string rather than the resource id, and getName
        // returns that string.
        this.name = resources.getString(nameResId);
    }

    public int getImgResId()
    {
        return imgResId;
    }

    public void setImgResId(int imgResId)
    {
        this.imgResId = imgResId;
    }

    public void setAccessable(boolean isAccessable)
    {
        this.isAccessable = isAccessable;
    }

    public Class<?> getActivityClass()
    {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass)
    {
        this.activityClass = activityClass;
    }

    @Override
    public String toString()
    {
        // Leaves out selected and activityClass.
        return "WorkshopModelInfo [id=" + id + ", name=" + name + ", imgResId="
                + imgResId + ", isAccessable=" + isAccessable + "]";
    }

}
