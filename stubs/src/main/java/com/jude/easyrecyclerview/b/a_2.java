// Stand-in for EasyRecyclerView's divider decoration under the shrunk name the app imports
// (com.jude.easyrecyclerview.b.a_2) = decoration.DividerDecoration.
package com.jude.easyrecyclerview.b;

import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class a_2 extends DividerDecoration {

    public a_2(int color, int height, int paddingLeft, int paddingRight) {
        super(color, height, paddingLeft, paddingRight);
    }

    /** Whether the last row gets a divider too. */
    public void a(boolean drawLastItem) {
        setDrawLastItem(drawLastItem);
    }
}
