package ru.pellatec.rtree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An R-tree over integer envelopes, packed Sort-Tile-Recursive by {@link #build()}.
 */
public class STRtree {

	private static final int NODE_CAPACITY = 10;

	private final List<Boundable> items = new ArrayList<Boundable>();
	private STRNode root;

	public void insert(Envelope bounds, Object item) {
		items.add(new ItemBoundable(bounds, item));
	}

	/**
	 * Packs the inserted items level by level until one node is left. An empty tree gets a root
	 * with no children and null bounds.
	 */
	public void build() {
		if (items.isEmpty()) {
			root = new STRNode(0, new ArrayList<Boundable>(), null);
			return;
		}
		List<Boundable> level = items;
		int depth = 0;
		do {
			level = pack(level, depth++);
		} while (level.size() > 1);
		root = (STRNode) level.get(0);
	}

	public STRNode getRoot() {
		return root;
	}

	private static List<Boundable> pack(List<Boundable> children, int depth) {
		int nodeCount = (children.size() + NODE_CAPACITY - 1) / NODE_CAPACITY;
		int sliceCount = (int) Math.ceil(Math.sqrt(nodeCount));
		int sliceSize = (children.size() + sliceCount - 1) / sliceCount;
		List<Boundable> byX = new ArrayList<Boundable>(children);
		Collections.sort(byX, BY_CENTER_X);
		List<Boundable> nodes = new ArrayList<Boundable>();
		for (int s = 0; s < byX.size(); s += sliceSize) {
			List<Boundable> slice = new ArrayList<Boundable>(byX.subList(s, Math.min(s + sliceSize, byX.size())));
			Collections.sort(slice, BY_CENTER_Y);
			for (int n = 0; n < slice.size(); n += NODE_CAPACITY) {
				List<Boundable> nodeChildren = new ArrayList<Boundable>(slice.subList(n, Math.min(n + NODE_CAPACITY, slice.size())));
				Envelope bounds = new Envelope();
				for (Boundable child : nodeChildren) {
					bounds.expandToInclude(child.getBounds());
				}
				nodes.add(new STRNode(depth, nodeChildren, bounds));
			}
		}
		return nodes;
	}

	// Ordering by the sum of min and max is ordering by the centre.
	private static final Comparator<Boundable> BY_CENTER_X = Comparator.comparingDouble(b -> b.getBounds().getMinX() + (double) b.getBounds().getMaxX());
	private static final Comparator<Boundable> BY_CENTER_Y = Comparator.comparingDouble(b -> b.getBounds().getMinY() + (double) b.getBounds().getMaxY());

}
