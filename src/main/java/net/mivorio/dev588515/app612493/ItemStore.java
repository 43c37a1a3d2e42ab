/*
 * Index-based storage of Item values, read with get and written with set.
 */
package net.mivorio.dev588515.app612493;

public interface ItemStore {
    Item get(final int index);

    void set(final int index, final Item item);
}
