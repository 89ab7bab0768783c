package co.solvilix.android.threeds.customization

/**
 * How the challenge screens look.
 */
data class UiCustomization(val toolbarCustomization: ToolbarCustomization? = null)
