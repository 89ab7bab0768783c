package app.challenge.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * Builds the challenge fragments directly; any other class name goes to the default reflection.
 */
internal class ChallengeFragmentFactory : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment = when (className) {
        TextChallengeFragment::class.java.name -> TextChallengeFragment()
        SingleSelectChallengeFragment::class.java.name -> SingleSelectChallengeFragment()
        MultiSelectChallengeFragment::class.java.name -> MultiSelectChallengeFragment()
        OobChallengeFragment::class.java.name -> OobChallengeFragment()
        HtmlChallengeFragment::class.java.name -> HtmlChallengeFragment()
        else -> super.instantiate(classLoader, className)
    }
}
