/*
 * Holds a GPS device route reply: a status, a description and a list of ParamsBean points, each
 * with position, direction, speed and time values. MapHandle fills it with Gson straight from the
 * response text, so field names must match the JSON keys exactly as spelled. Both it and
 * ParamsBean are Parcelable, so a route can be passed between Android components; each class
 * writes its fields in one fixed order and reads them back in that same order.
 */
package com.pelnezo.ivms8700.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**********************************************************************************
 * Title: 〈GPS设备行车路线〉
 **********************************************************************************
 */

public class GPSDeviceRoute implements Parcelable {

    private String Description;
    /**
     * MapHandle treats only a Status of 200 as success.
     */
    private int Status;
    private List<ParamsBean> Params;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public List<ParamsBean> getParams() {
        return Params;
    }

    public void setParams(List<ParamsBean> Params) {
        this.Params = Params;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order Description, Status, Params must match the read order in the Parcel
        // constructor; a Parcel carries no field names, so a swap silently misreads data.
        dest.writeString(this.Description);
        dest.writeInt(this.Status);
        // writeList stores each ParamsBean together with its class name, so readList can find its
        // CREATOR later.
        dest.writeList(this.Params);
    }

    public GPSDeviceRoute() {
    }

    protected GPSDeviceRoute(Parcel in) {
        this.Description = in.readString();
        this.Status = in.readInt();
        // A fresh ArrayList is allocated before readList fills it, so Params is never null after
        // unparceling.
        this.Params = new ArrayList<ParamsBean>();
        // ParamsBean's class loader is handed to readList so it can resolve the class names that
        // writeList wrote.
        in.readList(this.Params, ParamsBean.class.getClassLoader());
    }

    /**
     * The Android framework looks up this static CREATOR field by name to rebuild GPSDeviceRoute
     * objects and arrays of them.
     */
    public static final Parcelable.Creator<GPSDeviceRoute> CREATOR = new Parcelable.Creator<GPSDeviceRoute>() {
        @Override
        public GPSDeviceRoute createFromParcel(Parcel source) {
            return new GPSDeviceRoute(source);
        }

        @Override
        public GPSDeviceRoute[] newArray(int size) {
            return new GPSDeviceRoute[size];
        }
    };

    /**
     * One route point as sent by the server; when Gson parses it, missing keys leave numeric
     * fields at 0 and strings null.
     */
    public static class ParamsBean implements Parcelable  {

        private int id;
        private String resUuid;
        private String name;
        /**
         * positionX and positionY go through writeDouble and readDouble, so they keep full double
         * precision across the parcel.
         */
        private double positionX;
        private double positionY;
        private String divisionEW;
        private String divisionNS;
        private String deriction;
        private String speed;
        private int retransFlag;
        private long time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getResUuid() {
            return resUuid;
        }

        public void setResUuid(String resUuid) {
            this.resUuid = resUuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPositionX() {
            return positionX;
        }

        public void setPositionX(double positionX) {
            this.positionX = positionX;
        }

        public double getPositionY() {
            return positionY;
        }

        public void setPositionY(double positionY) {
            this.positionY = positionY;
        }

        public String getDivisionEW() {
            return divisionEW;
        }

        public void setDivisionEW(String divisionEW) {
            this.divisionEW = divisionEW;
        }

        public String getDivisionNS() {
            return divisionNS;
        }

        public void setDivisionNS(String divisionNS) {
            this.divisionNS = divisionNS;
        }

        public String getDeriction() {
            return deriction;
        }

        public void setDeriction(String deriction) {
            this.deriction = deriction;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public int getRetransFlag() {
            return retransFlag;
        }

        public void setRetransFlag(int retransFlag) {
            this.retransFlag = retransFlag;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Eleven values in a fixed order: int, two strings, two doubles, four strings, int,
            // long; the Parcel constructor must read exactly this sequence.
            dest.writeInt(this.id);
            dest.writeString(this.resUuid);
            dest.writeString(this.name);
            dest.writeDouble(this.positionX);
            dest.writeDouble(this.positionY);
            dest.writeString(this.divisionEW);
            dest.writeString(this.divisionNS);
            dest.writeString(this.deriction);
            dest.writeString(this.speed);
            dest.writeInt(this.retransFlag);
            dest.writeLong(this.time);
        }

        public ParamsBean() {
        }

        protected ParamsBean(Parcel in) {
            this.id = in.readInt();
            this.resUuid = in.readString();
            this.name = in.readString();
            this.positionX = in.readDouble();
            this.positionY = in.readDouble();
            this.divisionEW = in.readString();
            this.divisionNS = in.readString();
            this.deriction = in.readString();
            this.speed = in.readString();
            this.retransFlag = in.readInt();
            this.time = in.readLong();
        }

        /**
         * Found by name both by the framework and by readList in GPSDeviceRoute when it rebuilds
         * the point list.
         */
        public static final Parcelable.Creator<ParamsBean> CREATOR = new Parcelable.Creator<ParamsBean>() {
            @Override
            public ParamsBean createFromParcel(Parcel source) {
                return new ParamsBean(source);
            }

            @Override
            public ParamsBean[] newArray(int size) {
                return new ParamsBean[size];
            }
        };
    }
}
