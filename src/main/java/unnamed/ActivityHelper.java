/*
 * Finds the Activity behind a Context and uses its window to switch the keep-screen-on flag;
 * getActivity walks ContextWrapper base contexts until it meets an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

public final class ActivityHelper {

    /**
     * Both branches need an Activity somewhere in the context's wrapper chain.
     */
    public static void setFlag(Context context, boolean keepScreenOn) {
        if (keepScreenOn) {
            getActivity(context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity(context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The activity behind the context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        // A context that is not a ContextWrapper ends the loop at once.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
