package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network G (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkG extends StandInBanner { }
