package net.mivorio.dev588515.app612493;

/**
 * Stand-in for ad network E (see StandInBanner): shows a placeholder banner.
 */
class AdNetworkE extends StandInBanner { }
