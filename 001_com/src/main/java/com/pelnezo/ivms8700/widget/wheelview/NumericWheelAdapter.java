/*
 * Supplies the numbers from min to max inclusive as strings, indexed from 0. Items are formatted
 * with String.format when a format is given, or as plain decimal otherwise.
 */
package com.pelnezo.ivms8700.widget.wheelview;

/**
 * 数字滚轮数据：min 到 max（含），按 format 格式化。
 */
public class NumericWheelAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getItemsCount() {
        // For example, 0 to 59 gives 60 items; min greater than max gives zero or fewer.
        return max - min + 1;
    }

    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            // Out-of-range indices yield null, not an exception.
            return null;
        }
        int value = min + index;
        // With a format such as "%02d", the value 5 becomes "05".
        return format == null ? Integer.toString(value) : String.format(format, value);
    }
}
