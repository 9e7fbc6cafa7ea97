package unnamed;

import android.content.Context;

import java.util.Timer;

/**
 * The countdown of a dialog and the context it shows in.
 */
public final class DialogState {

    public Timer timer;

    public Context activity;
}
