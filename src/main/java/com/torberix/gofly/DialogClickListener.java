/*
 * Reacts to a dialog button press with one of two actions fixed at construction: closing the
 * MenuActivity, or storing in the private "VarioPref" preferences that the agreement was accepted.
 */
package com.torberix.gofly;

import android.content.Context;
import android.content.DialogInterface;

import app.device.Prefs;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * Held as Object but cast to MenuActivity by both actions, so any other type fails with
     * ClassCastException on click.
     */
    public final Object activity;

    public DialogClickListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                ((MenuActivity) this.activity).finish();
                return;
            case 1:
                // The shared static fields are reassigned on each click.
                Prefs.prefs = ((MenuActivity) activity).getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
                Prefs.editor = Prefs.prefs.edit();
                Prefs.editor.putBoolean(Prefs.StateKey.agreementAccepted.toString(), true);
                Prefs.editor.apply();
                return;
            default:
                // Any action other than 0 or 1 ends here; throwing null raises a
                // NullPointerException.
                throw null;
        }
    }
}
