// Stand-in for the IDE's debug log bridge, which each activity calls first. No IDE is here, so it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
	public static void onContext(Context context, String ide) {
	}
}
