/*
 * Stores Items in a fixed-capacity array behind ItemStore. The array is created on the first
 * in-range set. size is one past the highest index that has held a non-null item, and get, equals
 * and toString depend on it.
 */
package net.mivorio.dev588515.app612493;

import java.util.Arrays;

@SuppressWarnings("unused")
public final class ItemList implements ItemStore {
    private Item[] items;
    /**
     * Set by the constructor, 10 by default. Any set at or beyond it is ignored.
     */
    private int capacity = 10;
    private int size;

    public ItemList() {
        this(10);
    }

    /**
     * With a zero or negative arraySize, no index passes the check in set, so every set is
     * ignored.
     */
    public ItemList(final int arraySize) {
        capacity = arraySize;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final Item get(final int index) {
        // Indexes at or past size return null, even when they are below capacity.
        if ((index >= 0) && (index < size) && (items != null)) {
            return items[index];
        }
        return null;
    }

    @Override
    public final void set(final int index, final Item item) {
        if ((index >= 0) && (index < capacity)) {
            if (items == null) {
                items = new Item[capacity];
            }
            items[index] = item;
            // Storing null never shrinks size. For example, set(3, x) makes size 4; set(3, null)
            // keeps it at 4, and get(3) then returns null.
            if ((item != null) && (index >= size)) {
                size = index + 1;
            }
        }
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        final ItemList other = (ItemList) obj;
        // Arrays.equals compares every slot up to the array's length, so lists whose arrays differ
        // in length are unequal.
        return (EqualityUtil.areEqual(size, other.size) && Arrays.equals(items, other.items));
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(HashUtil.hash(23, size), items);
    }

    @Override
    public final String toString() {
        String output = getClass().getName() + "{";
        // Main items
        String value;
        // Lists only the indexes below size, each as "i:item" or "i:null".
        for (int i = 0; i < size; i++) {
            value = "";
            if (i > 0) {
                value += ", ";
            }
            if (items[i] == null) {
                value += i + ":null";
            } else {
                value += i + ":" + items[i].toString();
            }
            output += value;
        }
        // End of main items
        output += "}";
        return output;
    }
}
