/*
 * Shows a black Snackbar with one action button on the given view; when the view is null, nothing
 * is shown.
 */
package com.fenrivel.utils.helpers

import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    fun showSnackbar(
        view: View?,
        snackBarMsg: String,
        actionText: String,
        actionTextColor: Int,
        clickListener: View.OnClickListener
    ) {
        view?.let {
            // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed or replaced by
            // another Snackbar.
            Snackbar.make(it, snackBarMsg, Snackbar.LENGTH_INDEFINITE).apply {
                getView().setBackgroundColor(Color.BLACK)
                setActionTextColor(actionTextColor)
                setAction(actionText, clickListener)
            }.show()
        }
    }
}
