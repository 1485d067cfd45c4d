/*
 * Row of image buttons built from ToolbarItem data, where each button copies its image and its
 * selected and enabled look from its item in refresh. State changes go by item type:
 * setItemSelected and setItemEnabled update every matching item in both the shown list and the
 * other orientation's list, then refresh the buttons. A click is sent to every registered listener
 * in the order they were added.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 播放工具栏：一排图标按钮，每个按钮对应一个 ToolbarItem（类型 + 图标）。
 * 选中/可用状态记在按钮数据上，横竖屏两套列表同步；监听器只追加不替换。
 */
public class Toolbar extends HorizontalScrollView {
    /** 一屏最多平分的按钮数 */
    public static final int MAX_ITEM_COUNT = 6;

    /** 按钮类型 */
    public enum ItemType {
        CAPTURE_PIC, RECORD, PTZ, QUALITY, PLAY_PAUSE, SOUND, PLAY_SPEED, ENLARGE, VOICE_TALK, ALARM, STOP_ALL
    }

    /** 按钮类型常量：ToolbarItem.X、ACTION_ENUM.X 都是 ItemType.X */
    public interface ACTION_ENUM {
        /**
         * Interface fields are implicitly static final, so these names are aliases for the enum
         * values.
         */
        ItemType CAPTURE_PIC = ItemType.CAPTURE_PIC, RECORD = ItemType.RECORD, PTZ = ItemType.PTZ,
                QUALITY = ItemType.QUALITY, PLAY_PAUSE = ItemType.PLAY_PAUSE, SOUND = ItemType.SOUND,
                PLAY_SPEED = ItemType.PLAY_SPEED, ENLARGE = ItemType.ENLARGE, VOICE_TALK = ItemType.VOICE_TALK,
                ALARM = ItemType.ALARM, STOP_ALL = ItemType.STOP_ALL;
    }

    /** 按钮数据 */
    public static class ToolbarItem implements ACTION_ENUM {
        /**
         * type is fixed. resId, selected and enabled are changed through Toolbar and read by
         * ActionImageButton.refresh.
         */
        private final ItemType type;
        private int resId;
        private boolean selected;
        private boolean enabled = true;

        public ToolbarItem(ItemType type, int resId) {
            this.type = type;
            this.resId = resId;
        }

        public ItemType getType() {
            return type;
        }

        public ItemType getItem() {
            return type;
        }

        public ItemType getItemType() {
            return type;
        }

        public ItemType getActionID() {
            return type;
        }

        public int getResID() {
            return resId;
        }

        public void setResID(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Adds nothing to ToolbarItem and is constructed the same way.
     */
    public static class ToolbarItem2 extends ToolbarItem {
        public ToolbarItem2(ItemType type, int resId) {
            super(type, resId);
        }
    }

    /** 按钮点击回调，两种方法名实现其一即可 */
    public interface ToolbarActionListener {
        /**
         * Toolbar only ever calls onActionClick. By default it falls through to onAction, which
         * does nothing unless overridden.
         */
        default void onActionClick(ActionImageButton button) {
            onAction(button);
        }

        default void onAction(ActionImageButton button) {
        }
    }

    public interface OnItemClickListener extends ToolbarActionListener {
        void onItemClick(ActionImageButton button);

        @Override
        default void onActionClick(ActionImageButton button) {
            // Redirects the click to onItemClick, so implementers of this interface only write
            // that one method.
            onItemClick(button);
        }
    }

    public static class ActionImageButton extends ImageButton {
        private final ToolbarItem itemData;

        public ActionImageButton(Context context, ToolbarItem itemData) {
            super(context);
            this.itemData = itemData;
            // Color 0 is fully transparent, so only the image shows.
            setBackgroundColor(0);
            refresh();
        }

        public ToolbarItem getItemData() {
            return itemData;
        }

        void refresh() {
            // Reads the item's private fields directly, which the enclosing Toolbar class allows.
            setImageResource(itemData.resId);
            setSelected(itemData.selected);
            setEnabled(itemData.enabled);
        }
    }

    private final LinearLayout itemLayout;
    private final List<ToolbarActionListener> listeners = new ArrayList<ToolbarActionListener>();
    private List<? extends ToolbarItem> items = Collections.emptyList();
    /**
     * The other orientation's list. It is used only for state sync and never shown.
     */
    private List<? extends ToolbarItem> otherItems = Collections.emptyList();

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row is at least the scroller's width through fillViewport, and grows wider and
        // scrolls when the buttons need more room.
        addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示 items，每个按钮宽 itemWidth；otherItems 是另一屏向的列表，状态与之同步
     */
    public void setItems(List<? extends ToolbarItem> items, List<? extends ToolbarItem> otherItems, int itemWidth) {
        this.items = items;
        this.otherItems = otherItems;
        // Buttons are rebuilt only for items, which must be non-null, and the old buttons are
        // dropped.
        itemLayout.removeAllViews();
        for (ToolbarItem item : items) {
            final ActionImageButton button = new ActionImageButton(getContext(), item);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Iterates over a copy, so a listener can add another listener during the
                    // click without changing the list being walked.
                    for (ToolbarActionListener l : new ArrayList<ToolbarActionListener>(listeners)) {
                        l.onActionClick(button);
                    }
                }
            });
            // Each button gets the fixed itemWidth, so 6 buttons of 120px make a 720px row.
            itemLayout.addView(button, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void addActionListener(ToolbarActionListener listener) {
        // Null and already added listeners are ignored, so adding the same listener twice still
        // calls it only once per click.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setActionListener(ToolbarActionListener listener) {
        // Adds rather than replaces, so earlier listeners keep receiving clicks.
        addActionListener(listener);
    }

    public void addListener(OnItemClickListener listener) {
        addActionListener(listener);
    }

    public void setItemSelected(ItemType type, boolean selected) {
        for (ToolbarItem item : all(type)) {
            item.selected = selected;
        }
        // Only the buttons for items are refreshed. A change that touches otherItems is stored on
        // those items and appears once they are shown.
        refreshToolbar();
    }

    public void setItemEnabled(ItemType type, boolean enabled) {
        for (ToolbarItem item : all(type)) {
            item.enabled = enabled;
        }
        refreshToolbar();
    }

    public boolean isItemSelected(ItemType type) {
        List<ToolbarItem> found = all(type);
        // Reads the first match, checking items before otherItems. Returns false when no item has
        // that type.
        return !found.isEmpty() && found.get(0).selected;
    }

    public void setActionImageButtonSelected(ItemType type, boolean selected) {
        setItemSelected(type, selected);
    }

    public boolean getActionImageButtonSelected(ItemType type) {
        return isItemSelected(type);
    }

    /** 按钮视图，没有该类型时为 null */
    public View getItemView(ItemType type) {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            // Casts every child to ActionImageButton, which holds because only setItems adds
            // children.
            ActionImageButton button = (ActionImageButton) itemLayout.getChildAt(i);
            if (button.getItemData().getType() == type) {
                return button;
            }
        }
        return null;
    }

    /** 按钮数据（图标、状态）改过后重画 */
    public void refreshToolbar() {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            ((ActionImageButton) itemLayout.getChildAt(i)).refresh();
        }
    }

    /**
     * Gathers matches from items, then from otherItems, skipping any item already found, so one
     * object shared by both lists is changed only once.
     */
    private List<ToolbarItem> all(ItemType type) {
        List<ToolbarItem> found = new ArrayList<ToolbarItem>();
        for (ToolbarItem item : items) {
            if (item.getType() == type) found.add(item);
        }
        for (ToolbarItem item : otherItems) {
            if (item.getType() == type && !found.contains(item)) found.add(item);
        }
        return found;
    }
}
