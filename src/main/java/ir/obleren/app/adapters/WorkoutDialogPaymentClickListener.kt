/*
 * Click listener that dismisses the AlertDialog it was given, whichever view was clicked.
 */
package ir.obleren.app.adapters

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class WorkoutDialogPaymentClickListener(private val alert: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        alert.dismiss()
    }

}
