/*
 * Maps list positions to section titles for an Android SectionIndexer, taking each section's first
 * position as the running sum of the counts before it.
 */
package com.pelnezo.ivms8700.ezvizplayback;

import android.widget.SectionIndexer;

import java.util.Arrays;

public class PlaybackSectionIndexer implements SectionIndexer {
    private final String[] sections;
    private final int[] sectionOffsets;
    private final int totalCount;

    public PlaybackSectionIndexer(String[] sections, int[] counts) {
        if (sections == null || counts == null) {
            throw new NullPointerException();
        }
        if (sections.length != counts.length) {
            throw new IllegalArgumentException("The sections and counts arrays must have the same length");
        }
        // The caller's array is kept and trimmed in place, and null titles become "".
        this.sections = sections;
        sectionOffsets = new int[counts.length];
        int offset = 0;
        for (int i = 0; i < counts.length; i++) {
            if (this.sections[i] == null) {
                this.sections[i] = "";
            } else {
                this.sections[i] = this.sections[i].trim();
            }
            // Example: counts {3,2,4} give offsets {0,3,5} and totalCount 9. The binary search
            // below needs offsets that never decrease, so no count may be negative.
            sectionOffsets[i] = offset;
            offset += counts[i];
        }
        totalCount = offset;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex > sections.length) {
            return -1;
        }
        if (sectionIndex > sectionOffsets.length - 1) {
            return -1;
        }
        return sectionOffsets[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position > totalCount) {
            return -1;
        }
        int index = Arrays.binarySearch(sectionOffsets, position);
        // On a miss, binarySearch returns -(insertion point)-1, and subtracting 2 from its
        // negation gives the section that starts before the position. With offsets {0,3,5},
        // position 4 yields -3 and then section 1, while position 5 is found directly at section
        // 2.
        return index < 0 ? -index - 2 : index;
    }
}
