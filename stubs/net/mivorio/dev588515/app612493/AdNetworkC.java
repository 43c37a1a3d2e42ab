package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network C (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkC extends StandInBanner { }
