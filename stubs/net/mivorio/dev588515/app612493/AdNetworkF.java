package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network F (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkF extends StandInBanner { }
