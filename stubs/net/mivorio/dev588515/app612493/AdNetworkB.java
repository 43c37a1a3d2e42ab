package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network B (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkB extends StandInBanner { }
