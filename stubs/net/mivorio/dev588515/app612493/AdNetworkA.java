package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network A (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkA extends StandInBanner { }
