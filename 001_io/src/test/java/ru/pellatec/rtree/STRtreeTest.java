/*
 * Builds a tree of 500 small boxes and walks it from the root. It checks that every item is
 * reached exactly once, that no node has more than ten children, and that every node's envelope
 * covers each of its children.
 */
package ru.pellatec.rtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class STRtreeTest {

	@Test
	public void everyItemOnceUnderCoveringNodesOfBoundedSize() {
		STRtree tree = new STRtree();
		for (int i = 0; i < 500; i++) {
			// For i = 40 the box is x 30..30 and y 10..12: the x column repeats every 37 items,
			// and the width cycles through 0..4.
			tree.insert(new Envelope(i % 37 * 10, i % 37 * 10 + i % 5, i / 37 * 10, i / 37 * 10 + 2), i);
		}
		tree.build();
		Set<Object> items = new HashSet<Object>();
		assertEquals(500, collect(tree.getRoot(), items));
		assertEquals(500, items.size());
	}

	private static int collect(Boundable node, Set<Object> items) {
		if (node instanceof ItemBoundable) {
			items.add(((ItemBoundable) node).getItem());
			return 1;
		}
		int count = 0;
		Envelope bounds = node.getBounds();
		assertTrue(((STRNode) node).getChildBoundables().size() <= 10);
		for (Boundable child : ((STRNode) node).getChildBoundables()) {
			Envelope c = child.getBounds();
			assertTrue(bounds.getMinX() <= c.getMinX() && c.getMaxX() <= bounds.getMaxX());
			assertTrue(bounds.getMinY() <= c.getMinY() && c.getMaxY() <= bounds.getMaxY());
			count += collect(child, items);
		}
		return count;
	}

}
