package net.mivorio.dev588515.app612493;

/**
 * An element of an ItemStore.
 */
public class Item { }
