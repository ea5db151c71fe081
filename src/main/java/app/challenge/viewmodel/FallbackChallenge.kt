package app.challenge.viewmodel

import android.app.Activity
import com.ults.listeners.BaseSdkChallenge

/**
 * The challenge given to the test tool while no challenge fragment is shown, e.g. before the first
 * CRes arrives.
 *
 * @property activity the challenge screen
 */
class FallbackChallenge(val activity: Activity) : BaseSdkChallenge
