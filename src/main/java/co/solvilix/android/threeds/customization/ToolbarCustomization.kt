package co.solvilix.android.threeds.customization

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import androidx.appcompat.app.ActionBar

/**
 * The challenge screen's tool bar. Only the fields that are set are applied.
 *
 * @property backgroundColor A colour such as "#123456".
 * @property textColor A colour such as "#FFFFFF".
 */
data class ToolbarCustomization(
    val headerText: String? = null,
    val buttonText: String? = null,
    val backgroundColor: String? = null,
    val textColor: String? = null
) {

    fun applyStyleToActionBar(actionBar: ActionBar) {
        // Color.parseColor throws IllegalArgumentException on a malformed colour string.
        backgroundColor?.let { actionBar.setBackgroundDrawable(ColorDrawable(Color.parseColor(it))) }
        // With no header text and no existing title, nothing is recoloured.
        val title = headerText ?: actionBar.title ?: return
        actionBar.title = colored(title)
    }

    fun applyStyleToCancelMenu(context: Context, menuItem: MenuItem) {
        // The menu item keeps its own title when buttonText is null, and only its colour changes.
        val title = buttonText ?: menuItem.title ?: return
        menuItem.title = colored(title)
    }

    /**
     * The span covers the whole text; without textColor the text is returned unchanged.
     */
    private fun colored(text: CharSequence): CharSequence = textColor?.let {
        SpannableString(text).apply { setSpan(ForegroundColorSpan(Color.parseColor(it)), 0, length, 0) }
    } ?: text
}
