/*
 * Builds and shows a modal alert dialog with one required button and an optional second one, each
 * wired to an action the caller supplies.
 */
package com.fenrivel.utils.helpers;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.Nullable;

public class DialogHelper {

    public static void showDialog(String title, String message, String positiveButton, Runnable positiveAction,
                                  @Nullable String negativeButton, @Nullable Runnable negativeAction, Context context, boolean activityFinishing) {

        // The caller passes whether its activity is finishing. If so, nothing is built or shown.
        if (activityFinishing) return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // The back key and taps outside do not close the dialog; only its buttons do.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(positiveButton, (dialog, which) -> {
            positiveAction.run();
            dialog.dismiss();
        });
        // The negative button exists only when a label is given. Its action may still be null, and
        // then a tap runs nothing.
        if (negativeButton != null)
            dialogBuilder.setNegativeButton(negativeButton, (dialog, which) -> {
                if (negativeAction != null)
                    negativeAction.run();
            });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
}
