/*
 * Checks ItemList as an ItemStore: slots run from index zero up to capacity minus one, empty slots
 * read as null, and equality and hash code follow the item held at each index.
 */
package net.mivorio.dev588515.app612493;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ItemListTest {
    @Test
    public void holdsItemsUpToItsCapacity() {
        Item first = new Item();
        Item last = new Item();
        ItemStore list = new ItemList(3);
        list.set(0, first);
        list.set(2, last);
        // Index 3 equals the capacity of 3, so this set is dropped, and get(3) below reads null
        // instead of throwing.
        list.set(3, new Item());
        assertSame(first, list.get(0));
        assertNull(list.get(1));
        assertSame(last, list.get(2));
        assertNull(list.get(3));
        assertEquals(ItemList.class.getName() + "{0:" + first + ", 1:null, 2:" + last + "}", list.toString());
    }

    @Test
    public void equalListsHoldTheSameItems() {
        Item a = new Item();
        Item b = new Item();
        ItemList one = new ItemList(3);
        ItemList two = new ItemList(3);
        ItemList other = new ItemList(3);
        one.set(0, a);
        one.set(2, b);
        two.set(0, a);
        two.set(2, b);
        // The first item is the same and the last one differs, and that one differing slot is
        // enough to make the lists unequal.
        other.set(0, a);
        other.set(2, new Item());
        assertEquals(one, two);
        assertEquals(one.hashCode(), two.hashCode());
        assertNotEquals(one, other);
    }
}
