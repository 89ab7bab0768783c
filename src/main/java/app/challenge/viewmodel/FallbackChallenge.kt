package app.challenge.viewmodel

import android.app.Activity
import com.ults.listeners.BaseSdkChallenge

/**
 * The current challenge of [activity] while no challenge screen is showing.
 */
internal class FallbackChallenge(val activity: Activity) : BaseSdkChallenge
