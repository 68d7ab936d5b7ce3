package ru.pellatec.rtree.io;

/**
 * Turns an item id read from a stream back into the item; handed in by whoever reads a tree.
 */
public interface ItemResolver {

	Object resolve(long id);

}
