/*
 * Carries what a floor screen needs as one Serializable value: the building name, the chosen floor
 * and all floors.
 */
package com.pelnezo.ivms8700.map.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 楼层界面的参数：建筑物名称、选中的楼层和全部楼层
 */
public class FloorsBundle implements Serializable {
    private String name;
    private FloorInfo floorInfo;
    private List<FloorInfo> floors;

    public FloorsBundle(String name, FloorInfo floorInfo, List<FloorInfo> floors) {
        this.name = name;
        this.floorInfo = floorInfo;
        // Copies the list, so later changes to the caller's list leave the bundle unchanged; the
        // FloorInfo objects themselves are shared, and a null list stays null.
        this.floors = floors == null ? null : new ArrayList<FloorInfo>(floors);
    }

    public String getName() {
        return name;
    }

    public FloorInfo getFloorInfo() {
        return floorInfo;
    }

    public List<FloorInfo> getFloors() {
        return floors;
    }
}
