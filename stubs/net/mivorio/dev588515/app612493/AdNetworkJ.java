package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network J (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkJ extends StandInBanner { }
