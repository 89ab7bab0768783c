package co.solvilix.android.threeds.ui

import android.content.DialogInterface
import android.view.View

/**
 * Every time the dialog is shown, hides the logo when no image was set and shows it otherwise.
 */
internal class LogoVisibilityListener(private val progressView: ProgressView) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        progressView.logo.visibility = if (progressView.logo.drawable == null) View.GONE else View.VISIBLE
    }
}
