// Stand-in for the skin library (solid.ren.skinlibrary): base fragment of skinned screens.
package solid.ren.skinlibrary.base;

import android.support.v4.app.Fragment;

public class SkinBaseFragment extends Fragment {
}
