/*
 * Adds a building's floor list to the base mark; the getter returns the stored list itself, not a
 * copy.
 */
package com.pelnezo.ivms8700.map.bean;

import java.util.List;

/**
 * 建筑物的标注信息，带楼层列表
 */
public class FloorMarkInfo extends BaseMarkInfo {
    private List<FloorInfo> floorList;

    public List<FloorInfo> getFloorList() {
        return floorList;
    }
}
