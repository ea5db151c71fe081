package app.challenge.viewmodel

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.data.ChallengeResponse
import com.ults.listeners.BaseSdkChallenge

/**
 * HTML challenge: the ACS's page in a WebView. Its form posts to a fixed address that is never
 * loaded; the submission is caught and its query sent as the HTML data entry.
 */
class HtmlChallengeFragment : Fragment(R.layout.fragment_html_challenge), ChallengeFragmentListener, BaseSdkChallenge {

    /**
     * While this is null, the submission is still caught and not loaded, but nothing is sent.
     */
    override var callbacks: ChallengeCallbacks? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val challengeResponse: ChallengeResponse =
            requireNotNull(requireArguments().getParcelable(ChallengeFragment.CHALLENGE))
        view.findViewById<WebView>(R.id.challenge_web_view).apply {
            webViewClient = object : WebViewClient() {
                // The String variant is also reached from the WebResourceRequest one on newer APIs.
                @Suppress("OVERRIDE_DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (!url.substringBefore('?').equals(CHALLENGE_URL, ignoreCase = true)) return false
                    callbacks?.apply {
                        onProcessingScreenShow()
                        onHtmlDataEntrySubmitted(url.substringAfter('?', ""))
                    }
                    // True, so the challenge address is never loaded.
                    return true
                }
            }
            // A CRes without acsHTML shows an empty page.
            loadDataWithBaseURL(null, challengeResponse.acsHTML.orEmpty(), "text/html", "UTF-8", null)
        }
    }

    companion object {
        /**
         * Where the ACS's form submits to; compared ignoring case, the query left out.
         */
        private const val CHALLENGE_URL = "https://emv3ds/challenge"
    }
}
