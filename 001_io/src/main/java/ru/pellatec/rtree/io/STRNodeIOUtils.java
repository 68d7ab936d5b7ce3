/*
 * Writes a tree of Boundables to a stream and rebuilds it, depth-first, each node before its
 * children. Each record holds four ints (minX, maxX, minY, maxY) and a flag: true marks an
 * STRNode, followed by a short child count and that many records; false marks an ItemBoundable,
 * followed by its item's numeric identity as a long or an int. Reader and writer must use the same
 * identity width. On reading, the ItemResolver turns each identity back into an item.
 */
package ru.pellatec.rtree.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pellatec.rtree.Boundable;
import ru.pellatec.rtree.Envelope;
import ru.pellatec.rtree.ItemBoundable;
import ru.pellatec.rtree.STRNode;
import ru.pellatec.tiny.stream.DataInputStream;
import ru.pellatec.tiny.stream.DataOutputStream;

public class STRNodeIOUtils {

	private STRNodeIOUtils() {}

	public static void writeBoundableWithLongIdentity(Boundable node, DataOutputStream stream) throws IOException {
		writeBoundable(node, stream, true);
	}

	public static void writeBoundableWithIntIdentity(Boundable node, DataOutputStream stream) throws IOException {
		writeBoundable(node, stream, false);
	}

	private static void writeBoundable(Boundable node, DataOutputStream stream, boolean longIdentity) throws IOException {
		Envelope bounds = node.getBounds();
		// A missing envelope is written as min 1 and max -1 on both axes. Reading does not restore
		// null; it builds an Envelope from these values.
		if (bounds == null) {
			stream.writeInt(1);
			stream.writeInt(-1);
			stream.writeInt(1);
			stream.writeInt(-1);
		} else {
			stream.writeInt(bounds.getMinX());
			stream.writeInt(bounds.getMaxX());
			stream.writeInt(bounds.getMinY());
			stream.writeInt(bounds.getMaxY());
		}
		if (node instanceof STRNode) {
			stream.writeBoolean(true);
			List<Boundable> childBoundables = ((STRNode) node).getChildBoundables();
			// The count is written as a short, so a node's children must fit in a short for the
			// reader to rebuild them all.
			stream.writeShort((short) childBoundables.size());
			for (int i = 0; i < childBoundables.size(); i++) {
				writeBoundable(childBoundables.get(i), stream, longIdentity);
			}
		} else if (node instanceof ItemBoundable) {
			stream.writeBoolean(false);
			if (longIdentity) {
				// The item must be a Number, or the cast throws ClassCastException; only its
				// numeric value is stored.
				stream.writeLong(((Number) ((ItemBoundable) node).getItem()).longValue());
			} else {
				stream.writeInt(((Number) ((ItemBoundable) node).getItem()).intValue());
			}
		} else {
			throw new UnsupportedOperationException("Unknow boundable type: " + node.getClass().getCanonicalName());
		}
	}

	public static Boundable readBoundableWithLongIdentity(DataInputStream stream, ItemResolver itemResolver) throws IOException {
		return readBoundable(stream, itemResolver, true);
	}

	public static Boundable readBoundableWithIntIdentity(DataInputStream stream, ItemResolver itemResolver) throws IOException {
		return readBoundable(stream, itemResolver, false);
	}

	private static Boundable readBoundable(DataInputStream stream, ItemResolver itemResolver, boolean longIdentity) throws IOException {
		int minX = stream.readInt();
		int maxX = stream.rawReadInt();
		int minY = stream.rawReadInt();
		int maxY = stream.rawReadInt();
		Envelope bounds = new Envelope(minX, maxX, minY, maxY);
		if (stream.readBoolean()) {
			short childCount = stream.rawReadShort();
			ArrayList<Boundable> childBoundables = new ArrayList<Boundable>(childCount);
			for (int i = 0; i < childCount; ++i) {
				childBoundables.add(readBoundable(stream, itemResolver, longIdentity));
			}
			return new STRNode(0, childBoundables, bounds);
		} else {
			if (longIdentity) {
				// The identity is read at the width chosen by the caller; if it differs from the
				// writer's width, every record after this one is misread.
				return new ItemBoundable(bounds, itemResolver.resolve(stream.rawReadLong()));
			} else {
				return new ItemBoundable(bounds, itemResolver.resolve(stream.rawReadInt()));
			}
		}
	}

}
