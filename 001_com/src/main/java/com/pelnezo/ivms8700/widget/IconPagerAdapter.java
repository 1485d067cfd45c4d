package com.pelnezo.ivms8700.widget;

/**
 * 带图标的分页适配器：图标由 getIconResId 给出，即 ValueMapper.convert 的另一名称。
 */
public interface IconPagerAdapter extends ValueMapper {
    int getIconResId(int index);

    int getCount();

    @Override
    default int convert(int i) {
        return getIconResId(i);
    }
}
