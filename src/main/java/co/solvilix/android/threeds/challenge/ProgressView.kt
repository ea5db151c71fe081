package co.solvilix.android.threeds.challenge

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import co.solvilix.android.threeds.R

/**
 * This class is responsible for showing processing information to user.
 */
internal class ProgressView private constructor(private val activity: Activity, val logo: Bitmap? = null) : AlertDialog(
    activity, R.style.ProcessingDialog
) {
    private val logoImageView: ImageView by lazy { findViewById<ImageView>(R.id.ds_logo_image)!! }
    /**
     * Both times are in milliseconds; zero means no show is in progress.
     */
    private var startedShowTime: Long = 0
    private var currentMinimumShowTime: Long = 0
    /**
     * Counts the shows, so a delayed dismissal can tell that the dialog was shown again since.
     */
    private var showCount = 0

    internal fun resetTimes() {
        currentMinimumShowTime = 0
        startedShowTime = 0
    }

    companion object {
        fun newInstance(activity: Activity): ProgressView {
            return ProgressView(
                activity
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.progress_view_layout)

        // avoid this dialog to be cancelled
        setCancelable(false)
        ownerActivity = activity

        if (logo != null) {
            logoImageView.visibility = View.VISIBLE
            logoImageView.setImageBitmap(logo)
        } else {
            logoImageView.visibility = View.GONE
        }
    }

    fun show(minimumShowTime: Long) {
        // Calling show again while visible restarts the minimum-time window without reshowing.
        currentMinimumShowTime = minimumShowTime
        startedShowTime = System.currentTimeMillis()
        showCount++

        if (!isShowing) {
            show()
        }
    }

    fun dismiss(onDismissed: () -> Unit) {
        // When already hidden the callback is never called, so callers relying on it must not
        // expect it.
        if (!isShowing) return
        val elapsedTime = System.currentTimeMillis() - startedShowTime

        // Example: minimum 1000 ms and dismiss after 300 ms gives a delayed dismissal in 700 ms.
        if (elapsedTime > currentMinimumShowTime) {
            dismiss()
            resetTimes()
            onDismissed()
        } else {
            // The callback runs later on the main looper; it is skipped if the owner activity is
            // gone by then. A show since then keeps the dialog up, but the callback still runs.
            val shownAs = showCount
            Handler().postDelayed(
                {
                    ownerActivity?.runOnUiThread {
                        if (shownAs == showCount) {
                            dismiss()
                            resetTimes()
                        }
                        onDismissed()
                    }
                }, (currentMinimumShowTime - elapsedTime)
            )
        }
    }
}
