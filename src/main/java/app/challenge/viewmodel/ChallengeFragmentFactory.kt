package app.challenge.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * Builds the challenge fragments, also when the fragment manager restores them; any other class is
 * left to the default factory.
 */
class ChallengeFragmentFactory : FragmentFactory() {
    /**
     * Matched by the loaded class. Each branch calls the no-argument constructor, which restoring
     * needs anyway.
     */
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
        when (loadFragmentClass(classLoader, className)) {
            // A challenge fragment left out here still goes through the default factory.
            TextChallengeFragment::class.java -> TextChallengeFragment()
            SingleSelectChallengeFragment::class.java -> SingleSelectChallengeFragment()
            MultiSelectChallengeFragment::class.java -> MultiSelectChallengeFragment()
            OobChallengeFragment::class.java -> OobChallengeFragment()
            HtmlChallengeFragment::class.java -> HtmlChallengeFragment()
            else -> super.instantiate(classLoader, className)
        }
}
