// Stand-in for the pull-to-refresh library's first-load hook under the shrunk name the app imports
// (com.handmark.pulltorefresh.library.a_2): called once, at the view's first layout.
package com.handmark.pulltorefresh.library;

public interface a_2 {
    void a();
}
