package net.mivorio.dev285528.app313612;

/** Stand-in for the ad service's banner settings (the type of AnimatedBanner.config); it holds nothing. */
final class BannerSettings {
}
