/*
 * A single alarm message on a marker, made of an id, a name and a time, all strings. The time is
 * kept as text rather than a timestamp. The three strings are parcelled in id, name, time order,
 * and the Parcel constructor must read them back in that same order or the values land in the
 * wrong fields. Instances come from the no-argument constructor or from CREATOR.
 */
package com.pelnezo.ivms8700.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标注上的一条报警消息
 */
public class BaseMsgItem implements Parcelable {
    private String id;
    private String name;
    private String time;

    public BaseMsgItem() {
    }

    protected BaseMsgItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        time = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(time);
    }

    public static final Creator<BaseMsgItem> CREATOR = new Creator<BaseMsgItem>() {
        @Override
        public BaseMsgItem createFromParcel(Parcel source) {
            return new BaseMsgItem(source);
        }

        @Override
        public BaseMsgItem[] newArray(int size) {
            return new BaseMsgItem[size];
        }
    };
}
