// Stand-in: an interface of a 3DS SDK certification harness that no package registry serves.
// This library uses no member of it; its challenge screens implement it as a marker.
package com.ults.listeners

/**
 * A challenge screen, as a certification harness sees it.
 */
interface BaseSdkChallenge
