/*
 * Dialog button handler that dismisses the dialog, then finishes the view's host Activity; the
 * view's context must be an Activity, or the cast throws.
 */
package com.cybenor.adas;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitOnDismissListener implements DialogInterface.OnClickListener {
    private CameraBridgeViewBase view;

    ExitOnDismissListener(CameraBridgeViewBase view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((Activity) view.getContext()).finish();
    }
}
