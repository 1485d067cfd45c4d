// Stand-in for the push SDK's network-channel Utils (a vendor push service, not rebuilt): holds the application
// context, set by PushAgent.getInstance.
package anet.channel.util;

import android.content.Context;

public class Utils {
    public static Context context;
}
