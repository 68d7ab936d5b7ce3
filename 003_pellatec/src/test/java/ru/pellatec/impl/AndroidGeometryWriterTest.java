/*
 * Feeds the writer a labelled line and a polygon in layer 1, a line in layer 99, and two glyphs in
 * layer 2, then reads back the geometry file and its .tree file byte by byte. Coordinates come out
 * shifted by the extent's minimum corner, 1000,2000. Layer 99 and the glyph without an envelope do
 * not appear in the output.
 */
package ru.pellatec.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.pellatec.qt.QtGeometryReader;
import ru.pellatec.rtree.Boundable;
import ru.pellatec.rtree.Envelope;
import ru.pellatec.rtree.ItemBoundable;
import ru.pellatec.rtree.STRNode;
import ru.pellatec.rtree.io.ItemResolver;
import ru.pellatec.rtree.io.STRNodeIOUtils;

public class AndroidGeometryWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final WKTReader wkt = new WKTReader();

    private Map<Integer, Object> meta(long layerId, long geometryId) {
        Map<Integer, Object> metainfo = new HashMap<Integer, Object>();
        metainfo.put(QtGeometryReader.LAYER_ID_LONG, layerId);
        metainfo.put(QtGeometryReader.GEOMETRY_ID_INT, geometryId);
        metainfo.put(QtGeometryReader.GEOOBJECT_ID_LONG, geometryId + 100);
        return metainfo;
    }

    @Test
    public void writesAcceptedLayersShiftedToTheFullExtentWithTheirIndex() throws Exception {
        File file = new File(folder.getRoot(), "geometry.bin");
        AndroidGeometryWriter writer = new AndroidGeometryWriter(file);
        Map<Integer, Object> labelled = meta(1, 11);
        labelled.put(QtGeometryReader.LABEL_STRING, "Main st");
        labelled.put(QtGeometryReader.LABEL_X_DOUBLE, 1005.0);
        labelled.put(QtGeometryReader.LABEL_Y_DOUBLE, 2010.0);
        labelled.put(QtGeometryReader.GEOMETRY_HEIGHT_DOUBLE, 3.0);
        writer.visitGeometry(labelled, wkt.read("LINESTRING(1000 2000, 1010 2020)"));
        writer.visitGeometry(meta(1, 12), wkt.read("POLYGON((1000 2000, 1020 2000, 1020 2030, 1000 2000))"));
        // Layer 99 is expected to be dropped: only layers 1 and 2 are read back below.
        writer.visitGeometry(meta(99, 13), wkt.read("LINESTRING(5000 5000, 5001 5001)"));
        Map<Integer, Object> glyph = meta(2, 14);
        glyph.put(QtGeometryReader.GLYPH_ENVELOPE, new Envelope(1004, 1006, 2004, 2006));
        glyph.put(QtGeometryReader.GLYPH_ANGLE, 45.0);
        glyph.put(QtGeometryReader.GLYPH_SIZE, 2.0);
        writer.visitGeometry(glyph, wkt.read("POINT(1005 2005)"));
        // The same map is reused without its envelope. This second glyph is not written, since
        // layer 2 reads back with a single geometry.
        glyph.remove(QtGeometryReader.GLYPH_ENVELOPE);
        writer.visitGeometry(glyph, wkt.read("POINT(0 0)"));
        writer.flush();

        DataInputStream in = new DataInputStream(new FileInputStream(file));
        assertEquals(1, in.readShort());
        assertEquals(2, in.readShort());
        // Read as layer id 1 followed by its 2 geometries.
        assertEquals(1, in.readInt());
        assertEquals(2, in.readInt());
        // Each record opens with the geometry id and then the geoobject id, here 11 and 11 + 100.
        assertEquals(11, in.readLong());
        assertEquals(111, in.readLong());
        in.readInt();
        // The label position 1005,2010 minus the corner 1000,2000 gives 5,10.
        assertEquals(5f, in.readFloat(), 0);
        assertEquals(10f, in.readFloat(), 0);
        assertEquals("Main st", in.readUTF());
        assertEquals(3f, in.readFloat(), 0);
        assertEquals(1, in.readShort());
        assertEquals(1, in.readShort());
        assertEquals(2, in.readShort());
        float[] line = {in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()};
        assertEquals("[0.0, 0.0, 10.0, 20.0]", java.util.Arrays.toString(line));
        assertEquals(12, in.readLong());
        assertEquals(112, in.readLong());
        in.readInt();
        // Without label keys, the record carries NaN coordinates, the string $ and a NaN height.
        assertTrue(Float.isNaN(in.readFloat()) && Float.isNaN(in.readFloat()));
        assertEquals("$", in.readUTF());
        assertTrue(Float.isNaN(in.readFloat()));
        // Skips three shorts and three points of two 4-byte floats each, so the polygon's repeated
        // closing point is not stored.
        in.skipBytes(2 + 2 + 2 + 3 * 8);
        assertEquals(2, in.readInt());
        assertEquals(1, in.readInt());
        // Skips the glyph's two ids and its int to reach its angle and size.
        in.skipBytes(8 + 8 + 4);
        assertEquals(45f, in.readFloat(), 0);
        assertEquals(2f, in.readFloat(), 0);
        in.close();

        ru.pellatec.tiny.stream.DataInputStream tree = new ru.pellatec.tiny.stream.DataInputStream(new FileInputStream(file + ".tree"), false);
        ItemResolver ids = new ItemResolver() {
            @Override
            public Object resolve(long id) {
                return id;
            }
        };
        // For each written layer, the index file holds the layer id followed by the packed tree,
        // whose items are the geometries' positions within that layer.
        assertEquals(1, tree.rawReadInt());
        assertEquals("[0, 1]", items(STRNodeIOUtils.readBoundableWithIntIdentity(tree, ids), new TreeSet<Object>()).toString());
        assertEquals(2, tree.rawReadInt());
        Boundable glyphRoot = STRNodeIOUtils.readBoundableWithIntIdentity(tree, ids);
        assertEquals("[0]", items(glyphRoot, new TreeSet<Object>()).toString());
        // The glyph tree's bounds come from GLYPH_ENVELOPE, shifted like the coordinates: minX
        // 1004 becomes 4 and maxY 2006 becomes 6.
        assertEquals(4, glyphRoot.getBounds().getMinX());
        assertEquals(6, glyphRoot.getBounds().getMaxY());
    }

    private static Set<Object> items(Boundable node, Set<Object> items) {
        if(node instanceof ItemBoundable) {
            items.add(((ItemBoundable) node).getItem());
        } else {
            for(Boundable child : ((STRNode) node).getChildBoundables()) {
                items(child, items);
            }
        }
        return items;
    }
}
