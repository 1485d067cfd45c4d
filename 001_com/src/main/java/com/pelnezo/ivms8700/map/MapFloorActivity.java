/*
 * Shows one floor's map inside a building, reusing the map-detail screen it extends and adding a
 * floor picker. The intent's serialized FloorsBundle supplies the building name, the current floor
 * and the floor list, and initData turns the current floor into mapName, mapUrl and mapId before
 * building the views. Tapping the floor-name bar fills buildingMenu with a grid of floors through
 * floorAdapter. A floor tap comes back through onFloorClick, which swaps those same inherited
 * fields and reloads the map image. The remaining overrides only call the parent.
 */
package com.pelnezo.ivms8700.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.adapter.FloorAdapter;
import com.pelnezo.ivms8700.map.bean.FloorInfo;
import com.pelnezo.ivms8700.map.bean.FloorsBundle;
import com.pelnezo.ivms8700.map.bean.MapDetailInfo;
import com.pelnezo.ivms8700.map.bean.MarkObject;
import com.pelnezo.ivms8700.util.SystemUtil;

/**
 * Function:楼层信息界面
 */
public class MapFloorActivity extends MapDetailActivity implements FloorAdapter.FloorListener {

    /**
     * Read once from the intent in initData; the click handler and buildTitle read it without a
     * null check, which holds because initViews is skipped when it is missing.
     */
    private FloorsBundle floorsBundle; // 楼层信息

    /**
     * Floor currently shown; it starts as the bundle's floor, is replaced on each onFloorClick,
     * and is handed to the adapter so the grid marks it as selected.
     */
    private FloorInfo floorInfo; // 楼层信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // The layout is set before the bundle check, so with no FloorsBundle extra the screen
        // still gets its layout, but the early return leaves the views without listeners.
        setContentView(R.layout.pelnezo_map_floor_detail);
        floorsBundle = (FloorsBundle) getIntent().getSerializableExtra("FloorsBundle");
        if (floorsBundle == null)
            return;
        showBuildings = false;
        floorInfo = floorsBundle.getFloorInfo();
        mapName = buildTitle(floorInfo);
        // A missing floor gives empty mapUrl and mapId rather than null, and the title then holds
        // only the building name.
        mapUrl = floorInfo == null ? "" : floorInfo.getMapUrl();
        mapId = floorInfo == null ? "" : floorInfo.getId();
        layerIndex = 2;
        // Runs only after the map fields are set, and only with a non-null bundle, which the click
        // handler below reads.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        floorAdapter.setListener(this);

        findViewById(R.id.lin_floor_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container is emptied first so buildingMenu is not added a second time when
                // the bar is tapped again.
                menuContainer.removeAllViews();
                buildingMenu.setVisibility(View.VISIBLE);
                menuContainer.addView(buildingMenu);

                buildingNameText.setText(floorsBundle.getName());

                if (floorsBundle.getFloors() != null && floorsBundle.getFloors().size() > 0) {
                    // Past 16 floors the grid gets a fixed height of 160 dp converted to pixels
                    // with the screen density (20 floors at density 2.0 gives 320 px), so it stops
                    // growing; otherwise it wraps its content.
                    if (floorsBundle.getFloors().size() > 16) {
                        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (160.0F * density));
                        floorGrid.setLayoutParams(layoutParam);
                    } else {
                        floorGrid.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                    }
                    // The selection is set before the data is reloaded so the refreshed grid
                    // highlights the floor now on screen.
                    floorAdapter.setSelectedFloor(floorInfo);
                    floorAdapter.clear();
                    floorAdapter.setFloors(floorsBundle.getFloors());
                    floorAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Joins the building name and the floor name with no separator, or uses the building name
     * alone when the floor is null, then passes the result through SystemUtil.decodeUrl.
     */
    private String buildTitle(FloorInfo floorInfo) {
        StringBuilder name = new StringBuilder();
        return SystemUtil.decodeUrl(floorInfo == null ? name.append(floorsBundle.getName()).toString() : name
                .append(floorsBundle.getName()).append(floorInfo.getName()).toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBlankClick() {
        super.onBlankClick();
    }

    @Override
    protected boolean hasLivePermission(String cameraId) {
        return super.hasLivePermission(cameraId);
    }

    @Override
    protected boolean hasPlaybackPermission(String cameraId) {
        return super.hasPlaybackPermission(cameraId);
    }

    @Override
    protected void showMapDetail(MapDetailInfo folderDto) {
        super.showMapDetail(folderDto);
    }

    @Override
    protected void addAlarmMarks(MapDetailInfo mapDetail) {
        super.addAlarmMarks(mapDetail);
    }

    @Override
    protected void addCameraMarks(MapDetailInfo mapDetail) {
        super.addCameraMarks(mapDetail);
    }

    @Override
    protected void startCameraActivity(MarkObject markObject, Class<?> cls) {
        super.startCameraActivity(markObject, cls);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadMapImage() {
        super.loadMapImage();
    }

    @Override
    protected void refreshMapInfo() {
        super.refreshMapInfo();
    }

    @Override
    public void onFloorClick(FloorInfo floorInfo) {
        // The menu is hidden first so it no longer covers the map of the chosen floor.
        if (buildingMenu != null) {
            buildingMenu.setVisibility(View.GONE);
        }
        // Uses the tapped floor from the parameter, because the field is only updated further
        // down.
        mapName = buildTitle(floorInfo);
        mTitle.setText(mapName);
        this.floorInfo = floorInfo;
        floorAdapter.setSelectedFloor(floorInfo);
        floorAdapter.notifyDataSetChanged();
        // Unlike initData there is no null fallback here, so the tapped floor must be non-null;
        // mapUrl and mapId are updated before loadMapImage is called.
        mapUrl = floorInfo.getMapUrl();
        mapId = floorInfo.getId();
        loadMapImage();
    }

}
