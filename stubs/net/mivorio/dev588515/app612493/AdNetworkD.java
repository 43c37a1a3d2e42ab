package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network D (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkD extends StandInBanner { }
