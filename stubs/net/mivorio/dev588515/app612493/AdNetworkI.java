package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network I (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkI extends StandInBanner { }
