/*
 * Base for map markers, holding an id, name, type, alarm flag and x/y coordinates and writing them
 * to and from a Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so adding a field means changing both. The subclasses shown add fields without
 * overriding writeToParcel, so parcelling one transfers only these six base fields, and CREATOR
 * returns a plain BaseMarkInfo.
 */
package com.pelnezo.ivms8700.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地图标注的公共信息。类型：1 园区，2 建筑物，3 监控点，4 门禁点，5 防区，6 GPS设备
 */
public class BaseMarkInfo implements Parcelable {
    protected String id;
    protected String name;
    protected int type;
    protected boolean hasAlarm;
    protected double x;
    protected double y;

    public BaseMarkInfo() {
    }

    protected BaseMarkInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        // hasAlarm travels as an int; any value other than 1 reads back as false.
        hasAlarm = in.readInt() == 1;
        x = in.readDouble();
        y = in.readDouble();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isHasAlarm() {
        return hasAlarm;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(hasAlarm ? 1 : 0);
        dest.writeDouble(x);
        dest.writeDouble(y);
    }

    public static final Creator<BaseMarkInfo> CREATOR = new Creator<BaseMarkInfo>() {
        @Override
        public BaseMarkInfo createFromParcel(Parcel source) {
            return new BaseMarkInfo(source);
        }

        @Override
        public BaseMarkInfo[] newArray(int size) {
            return new BaseMarkInfo[size];
        }
    };
}
