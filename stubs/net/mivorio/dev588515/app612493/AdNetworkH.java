package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network H (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkH extends StandInBanner { }
