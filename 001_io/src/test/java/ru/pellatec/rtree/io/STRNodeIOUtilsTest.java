/*
 * Writes a packed tree with STRNodeIOUtils to a non-nullable stream, reads it back with the
 * matching reader, and compares the two trees node by node. This runs once for the int identity
 * encoding and once for the long one, and an empty root is checked separately.
 */
package ru.pellatec.rtree.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;

import ru.pellatec.rtree.Boundable;
import ru.pellatec.rtree.Envelope;
import ru.pellatec.rtree.ItemBoundable;
import ru.pellatec.rtree.STRNode;
import ru.pellatec.rtree.STRtree;
import ru.pellatec.tiny.stream.DataInputStream;
import ru.pellatec.tiny.stream.DataOutputStream;

public class STRNodeIOUtilsTest {

	/**
	 * Prefixing each id turns the Integer item into a String, so a match in assertSame shows that
	 * the item came back through resolve with the number that was written.
	 */
	private static final ItemResolver NAMES = new ItemResolver() {
		@Override
		public Object resolve(long id) {
			return "item" + id;
		}
	};

	@Test
	public void treeRoundTripsWithIntAndLongIdentity() throws IOException {
		STRtree tree = new STRtree();
		for (int i = 0; i < 300; i++) {
			// For i = 20 the box is x 39..44 and y -20..-17, so y runs negative and x repeats
			// modulo 101.
			tree.insert(new Envelope(i * 7 % 101, i * 7 % 101 + 5, -i, -i + 3), i);
		}
		tree.build();
		for (boolean longIdentity : new boolean[] { false, true }) {
			// A fresh buffer on each pass keeps one encoding from reading the other's bytes.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes, false);
			if (longIdentity) {
				STRNodeIOUtils.writeBoundableWithLongIdentity(tree.getRoot(), out);
			} else {
				STRNodeIOUtils.writeBoundableWithIntIdentity(tree.getRoot(), out);
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()), false);
			Boundable read = longIdentity ? STRNodeIOUtils.readBoundableWithLongIdentity(in, NAMES)
					: STRNodeIOUtils.readBoundableWithIntIdentity(in, NAMES);
			assertSame(tree.getRoot(), read);
		}
	}

	@Test
	public void emptyRootRoundTripsAsInvertedRecord() throws IOException {
		STRtree tree = new STRtree();
		tree.build();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		STRNodeIOUtils.writeBoundableWithIntIdentity(tree.getRoot(), new DataOutputStream(bytes, false));
		STRNode read = (STRNode) STRNodeIOUtils.readBoundableWithIntIdentity(
				new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()), false), NAMES);
		// In memory the empty root's bounds are null, yet the reader must return the envelope
		// 1,-1,1,-1. isNull reports that envelope as null because maxX -1 lies below minX 1.
		assertBounds(new Envelope(1, -1, 1, -1), read.getBounds());
		assertTrue(read.getBounds().isNull());
		assertEquals(0, read.getChildBoundables().size());
	}

	/**
	 * Compares by value and recursively, not by identity: bounds, child count and the children in
	 * order. Leaves are matched on the resolved name.
	 */
	private static void assertSame(Boundable expected, Boundable actual) {
		assertBounds(expected.getBounds(), actual.getBounds());
		if (expected instanceof ItemBoundable) {
			assertEquals("item" + ((ItemBoundable) expected).getItem(), ((ItemBoundable) actual).getItem());
			return;
		}
		List<Boundable> expectedChildren = ((STRNode) expected).getChildBoundables();
		List<Boundable> actualChildren = ((STRNode) actual).getChildBoundables();
		assertEquals(expectedChildren.size(), actualChildren.size());
		for (int i = 0; i < expectedChildren.size(); i++) {
			assertSame(expectedChildren.get(i), actualChildren.get(i));
		}
	}

	private static void assertBounds(Envelope expected, Envelope actual) {
		assertEquals(expected.getMinX(), actual.getMinX());
		assertEquals(expected.getMaxX(), actual.getMaxX());
		assertEquals(expected.getMinY(), actual.getMinY());
		assertEquals(expected.getMaxY(), actual.getMaxY());
	}

}
