/*
 * A ProgressDialog subclass whose static factory copies its four arguments onto a new instance;
 * the caller still has to call show.
 */
package it.rockit.appfestival.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog: set builds it without showing it.
 */
public class waitDialog extends ProgressDialog {
    public waitDialog(Context context) {
        super(context);
    }

    public static waitDialog set(Context ctx, String title, String message, boolean indeterminate, boolean cancelable) {
        waitDialog d = new waitDialog(ctx);
        d.setTitle(title);
        d.setMessage(message);
        d.setIndeterminate(indeterminate);
        d.setCancelable(cancelable);
        return d;
    }
}
