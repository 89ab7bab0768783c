package app.challenge.viewmodel

import androidx.fragment.app.FragmentFactory

/**
 * Builds the challenge fragments, new and restored, through their no-argument constructors.
 */
internal class ChallengeFragmentFactory : FragmentFactory()
