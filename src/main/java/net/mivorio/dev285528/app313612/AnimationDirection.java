/*
 * Two-value enum naming the direction a banner slides away in.
 */
package net.mivorio.dev285528.app313612;

/** The way AnimatedBanner slides a banner out of view. */
enum AnimationDirection {
    UP,
    DOWN
}
