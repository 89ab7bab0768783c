package co.solvilix.android.threeds.ui

import android.content.DialogInterface
import android.view.View

/**
 * Hides the logo every time the dialog is shown, whatever image was set.
 */
internal class LogoVisibilityListener(private val progressView: ProgressView) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        progressView.logo.visibility = View.GONE
    }
}
