// Stand-in: an interface of a 3DS SDK certification harness that no package registry serves.
// It holds only the member that this library uses.
package com.ults.listeners

/**
 * Lets a certification harness reach the challenge screen that is showing.
 */
interface SdkChallengeInterface {
    fun getCurrentChallenge(): BaseSdkChallenge
}
