package ru.pellatec.rtree;

/**
 * A node or an item of an {@link STRtree}.
 */
public interface Boundable {

	Envelope getBounds();

}
