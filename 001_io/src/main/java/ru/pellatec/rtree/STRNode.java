/*
 * Inner node of the packed tree. It keeps its level, child list and envelope as passed, without
 * copying them; STRtree.pack gives it the union of its children's bounds.
 */
package ru.pellatec.rtree;

import java.util.List;

/**
 * An inner node of an {@link STRtree}; level 0 holds items.
 */
public class STRNode implements Boundable {

	private final int level;
	private final List<Boundable> childBoundables;
	private final Envelope bounds;

	public STRNode(int level, List<Boundable> childBoundables, Envelope bounds) {
		this.level = level;
		this.childBoundables = childBoundables;
		this.bounds = bounds;
	}

	@Override
	public Envelope getBounds() {
		return bounds;
	}

	public List<Boundable> getChildBoundables() {
		return childBoundables;
	}

}
