/*
 * Confirm handler: stops the owner's timer, clears its activity flag, starts a fresh SessionHolder
 * session, then finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final DialogState owner;

    public ConfirmClickListener(DialogState owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.timer.cancel();
        ActivityHelper.setFlag(this.owner.activity, false);
        SessionHolder.session = SessionHolder.createSession();
        ActivityHelper.getActivity(this.owner.activity).finish();
    }
}
