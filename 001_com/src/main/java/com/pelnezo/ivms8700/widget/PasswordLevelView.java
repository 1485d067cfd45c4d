/*
 * Draws a three-segment password strength bar. The LevelInfo set by setLevelInfo decides how many
 * segments light up and their color, and the remaining segments are drawn grey. Each call to
 * setLevelInfo stores the level and requests a redraw.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnezo.ivms8700.constant.Constants;

/**
 * 密码强度条：三格，按强度点亮并着色。
 */
public class PasswordLevelView extends View {

    /** 密码强度：level 与平台等级同值（-1 危险，0 低，1 中，2 高） */
    public enum LevelInfo {
        DANGEROUS(Constants.PswdLevel.LEVEL_DANGEROUS, Constants.PswdLevel.LEVEL_DANGEROUS_STR, Color.rgb(0xe6, 0x3f, 0x3f)),
        LOW(Constants.PswdLevel.LEVEL_LOW, Constants.PswdLevel.LEVEL_LOW_STR, Color.rgb(0xff, 0x98, 0x00)),
        MID(Constants.PswdLevel.LEVEL_MID, Constants.PswdLevel.LEVEL_MID_STR, Color.rgb(0xf5, 0xc7, 0x00)),
        HIGH(Constants.PswdLevel.LEVEL_HIGH, Constants.PswdLevel.LEVEL_HIGH_STR, Color.rgb(0x4c, 0xaf, 0x50));

        public final int level;
        public final String levelName;
        /**
         * Color of the lit segments. The level value and name come from Constants.PswdLevel.
         */
        final int color;

        LevelInfo(int level, String levelName, int color) {
            this.level = level;
            this.levelName = levelName;
            this.color = color;
        }
    }

    public enum Level { DANGEROUS, LOW, MID, HIGH }

    private static final int SEGMENTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LevelInfo levelInfo;

    public PasswordLevelView(Context context) {
        this(context, null);
    }

    public PasswordLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevelInfo(LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
        invalidate();
    }

    /** 当前强度，未设置时为危险级 */
    public int getCurrentLevel() {
        return levelInfo == null ? Constants.PswdLevel.LEVEL_DANGEROUS : levelInfo.level;
    }

    /** 点亮的格数：危险、低各一格，中两格，高三格；未设置为零 */
    int getLitSegments() {
        // Math.max keeps at least one segment lit once a level is set, so every level below 1
        // lights one segment, level 1 lights 2 and level 2 lights 3.
        return levelInfo == null ? 0 : Math.max(1, levelInfo.level + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The three segments share the width left after two 4dp gaps. At 300px wide and density 2
        // that is (300 - 16) / 3, about 94.7px each.
        float gap = getResources().getDisplayMetrics().density * 4;
        float w = (getWidth() - gap * (SEGMENTS - 1)) / SEGMENTS;
        int lit = getLitSegments();
        for (int i = 0; i < SEGMENTS; i++) {
            // levelInfo is read only when lit > 0, and lit is above zero only when a level has
            // been set.
            paint.setColor(i < lit ? levelInfo.color : Color.rgb(0xdd, 0xdd, 0xdd));
            float left = i * (w + gap);
            canvas.drawRect(left, 0, left + w, getHeight(), paint);
        }
    }
}
