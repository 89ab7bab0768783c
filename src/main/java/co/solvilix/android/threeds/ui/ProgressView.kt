package co.solvilix.android.threeds.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import co.solvilix.android.threeds.R

/**
 * A non-cancelable dialog that stays on screen for at least the requested minimum time once shown.
 */
internal class ProgressView private constructor(private val activity: Activity) : AlertDialog(activity, R.style.ProcessingDialog) {
    /**
     * Resolved on first access. The view exists only after onCreate has set the layout, so an
     * access before the first show creates the dialog first.
     */
    internal val logo: ImageView by lazy {
        create()
        findViewById<ImageView>(R.id.ds_logo_image)
    }
    private var startedShowTime: Long = 0
    private var currentMinimumShowTime: Long = 0

    @DrawableRes
    var logoResourceId: Int = 0
        set(value) {
            field = value
            logo.setImageResource(value)
        }

    var logoDrawable: Drawable? = null
        set(value) {
            field = value
            logo.setImageDrawable(value)
        }

    var logoBitmap: Bitmap? = null
        set(value) {
            field = value
            logo.setImageBitmap(value)
        }

    init {
        setCancelable(false)
    }

    /**
     * Zeroed so the next show starts its timing fresh.
     */
    internal fun resetTimes() {
        currentMinimumShowTime = 0
        startedShowTime = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_view_layout)
        setCancelable(false)
        ownerActivity = activity
    }

    /**
     * Show the progress view with setting minimum showup time
     * @param minimumShowTime The amount of time that the processing screen should last for
     */
    fun show(minimumShowTime: Long) {
        currentMinimumShowTime = minimumShowTime
        // Every call restarts the timer, even when the dialog is already showing.
        startedShowTime = System.currentTimeMillis()
        if (!isShowing) {
            show()
        }
    }

    /**
     * Dismiss the processing screen once its minimum show time has passed
     * @param onDismissed called after the processing screen is dismissed
     */
    fun dismiss(onDismissed: () -> Unit) {
        // When the dialog is not showing, onDismissed is never called.
        if (!isShowing) {
            return
        }
        val currentShowTime = System.currentTimeMillis() - startedShowTime
        // Example: with a 2000 ms minimum and dismiss called after 500 ms, closing is delayed by
        // 1500 ms.
        if (currentShowTime > currentMinimumShowTime) {
            dismiss()
            resetTimes()
            onDismissed()
        } else {
            // Handler() binds to the calling thread's looper, so dismiss must be called from a
            // looper thread.
            val spareTime = currentMinimumShowTime - currentShowTime
            Handler().postDelayed({
                dismiss()
                resetTimes()
                onDismissed()
            }, spareTime)
        }
    }

    internal companion object {
        fun newInstance(activity: Activity): ProgressView = ProgressView(activity).apply {
            setOnShowListener(LogoVisibilityListener(this))
        }
    }
}
