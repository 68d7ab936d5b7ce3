/*
 * Collects map geometries delivered through the GeometryVisiter callbacks, groups them by layer id
 * and writes them to two binary files. Each visitGeometry call flattens the geometry, widens a
 * running full extent and appends the result to its layer. flush must come once, after all
 * geometries, because it first translates every stored geometry so the extent's minimum corner
 * becomes the origin. It then writes the allowed layers and their records to the target file.
 * Last, it writes one STR tree per layer to a sibling ".tree" file whose leaf ids are positions in
 * that layer's record list.
 */
package ru.pellatec.impl;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.Point;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pellatec.qt.GeometryVisiter;
import ru.pellatec.qt.QtGeometryReader;
import ru.pellatec.rtree.Envelope;
import ru.pellatec.rtree.STRtree;
import ru.pellatec.rtree.io.STRNodeIOUtils;
import ru.pellatec.tiny.stream.DataOutputStream;

public class AndroidGeometryWriter implements GeometryVisiter {
    private short VERSION = 1;

    private File file;
    private Map<Long,IndexedLayer> map;
    /**
     * Layer ids kept by flush; other layers are still collected and widen the full extent, but are
     * dropped before writing.
     */
    private Set<Long> acceptableLayers;
    /**
     * Union of the envelopes of all accepted geometries from every layer, including layers skipped
     * later; its minimum corner is the origin for the shift in flush.
     */
    private Envelope fullExtent;

    public AndroidGeometryWriter(File file) {
        this.file = file;
        map = new HashMap<Long, IndexedLayer>();
        acceptableLayers = new HashSet<Long>();
        fullExtent = new Envelope();
        acceptableLayers.add(1L);
        acceptableLayers.add(2L);
        acceptableLayers.add(46L);
        acceptableLayers.add(3L);
        acceptableLayers.add(4L);
        acceptableLayers.add(5L);
        acceptableLayers.add(6L);
        acceptableLayers.add(7L);
        acceptableLayers.add(8L);
        acceptableLayers.add(9L);
        acceptableLayers.add(14L);
        acceptableLayers.add(0x00010002l);
        acceptableLayers.add(13L);
        acceptableLayers.add(16L);
        acceptableLayers.add(15L);
        acceptableLayers.add(17L);
        acceptableLayers.add(18L);
        acceptableLayers.add(19L);
        acceptableLayers.add(20L);
        acceptableLayers.add(21L);
        acceptableLayers.add(22L);
        acceptableLayers.add(23L);
        acceptableLayers.add(24L);
        acceptableLayers.add(25L);
        acceptableLayers.add(26L);
        acceptableLayers.add(27L);
        acceptableLayers.add(28L);
        acceptableLayers.add(29L);
        acceptableLayers.add(300L);
        acceptableLayers.add(320L);
        acceptableLayers.add(39L);
        acceptableLayers.add(331L);
        acceptableLayers.add(29L);
        acceptableLayers.add(30L);
        acceptableLayers.add(32L);
        acceptableLayers.add(33L);
        acceptableLayers.add(34L);
        acceptableLayers.add(35L);
        acceptableLayers.add(36L);
        acceptableLayers.add(41L);
        acceptableLayers.add(42L);
        acceptableLayers.add(43L);
        acceptableLayers.add(44L);
        acceptableLayers.add(45L);
    }

    public void flush() throws IOException {
        for(IndexedLayer l : map.values()) {
            for(AndroidGeometry ag : l.geometries) {
                // Translating by the negated minimum moves the extent's lower-left corner to (0,
                // 0): with minX 1000 and minY 500, a coordinate (1200, 700) becomes (200, 200).
                // The stored geometries, envelopes and label points are changed in place.
                ag.shift(-fullExtent.getMinX(), -fullExtent.getMinY());
            }
        }
        Set<Integer> writtenLayerSet = new HashSet<Integer>();

        SmallJTSStreamer smallJTSStreamer = new SmallJTSStreamer();
        DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(file), false);
        try {
            // Iterates over a copy of the keys so entries can be removed from the map without a
            // ConcurrentModificationException.
            Set<Long> keySet = new HashSet<Long>(map.keySet());
            for(Long rem : keySet) {
                if(!acceptableLayers.contains(rem)) {
                    System.out.println("Skip layer #"+rem);
                    map.remove(rem);
                }
            }
            dataOutputStream.writeShort(VERSION);
            // Header: version, then the number of layers left after filtering, both as shorts.
            dataOutputStream.writeShort((short)map.size());
            for(Long layerId : map.keySet()) {
                // Keys are Longs but ids are written as ints, so keys with the same low 32 bits,
                // such as 1 and 4294967297, would give the same id; this check stops the write
                // instead.
                if(writtenLayerSet.contains(layerId.intValue())) {
                    throw new IllegalStateException("Double layer write, id#"+layerId.intValue());
                }
                writtenLayerSet.add(layerId.intValue());
                dataOutputStream.writeInt(layerId.intValue());
                IndexedLayer indexedLayer = map.get(layerId);
                List<AndroidGeometry> geomList = indexedLayer.geometries;
                // Per layer: int layer id, int record count, then each record as two longs
                // (geometry id, geoobject id), an int byte length and that many bytes of spatial
                // data.
                dataOutputStream.writeInt(geomList.size());
                for(AndroidGeometry geom : geomList) {
                    dataOutputStream.writeLong(geom.geometryId);
                    dataOutputStream.writeLong(geom.geoobjectId);
                    // The spatial part is built in memory first so its byte length is known and
                    // can be written ahead of it.
                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream spatialDataOutput = new DataOutputStream(arrayOutputStream, false);
                    // For glyphs these two floats carry the glyph angle and size rather than a
                    // label position, as set in the AndroidGeometry constructor.
                    spatialDataOutput.writeFloat(geom.labelX);
                    spatialDataOutput.writeFloat(geom.labelY);
                    spatialDataOutput.writeUTF(geom.labelString);
                    spatialDataOutput.writeFloat(geom.height);
                    // Number of flattened geometries, each then streamed by SmallJTSStreamer with
                    // its own type tag; visitGeometry keeps only records with at least one.
                    short size = (short)geom.geometries.size();
                    if(size <= 0)
                        throw new IllegalArgumentException("Count < 0 real size: "+geom.geometries.size());
                    spatialDataOutput.writeShort(size);
                    for(Geometry g : geom.geometries) {
                        smallJTSStreamer.write(g, spatialDataOutput);
                    }
                    if(arrayOutputStream.size() < 0)
                        throw new IllegalArgumentException("Spatial data size < 0, array size "+arrayOutputStream.size());
                    dataOutputStream.getOutStream().writeInt(arrayOutputStream.size());
                    dataOutputStream.getOutStream().write(arrayOutputStream.toByteArray());
                }
            }
        } finally {
            dataOutputStream.close();
        }


        // Tree file: for each layer an int layer id followed by the serialized tree root. The
        // order matches the data file because the map is not changed in between.
        dataOutputStream = new DataOutputStream(new FileOutputStream(file + ".tree"), false);
        try {
            for(Long layerId : map.keySet()) {
                dataOutputStream.writeInt(layerId.intValue());
                // getIndex inserts every geometry again on each call, so it is called just once
                // per layer here.
                STRtree tree = map.get(layerId).getIndex();
                STRNodeIOUtils.writeBoundableWithIntIdentity(tree.getRoot(), dataOutputStream);
            }
        } finally {
            dataOutputStream.close();
        }
    }

    @Override
    public void visitLayerCount(int count) {

    }

    @Override
    public void visitGeometry(Map<Integer, Object> metainfo, Geometry geom) {

        Long layerId = (Long)metainfo.get(QtGeometryReader.LAYER_ID_LONG);
        IndexedLayer indexedLayer = map.get(layerId);
        // Layers are created on the first geometry that names them.
        if(indexedLayer == null) {
            indexedLayer = new IndexedLayer();
            map.put(layerId, indexedLayer);
        }
        AndroidGeometry androidGeometry = new AndroidGeometry(metainfo, geom);
        // Geometries that flatten to nothing, such as bare points, or that have a null or missing
        // envelope (a glyph without GLYPH_ENVELOPE) are discarded and do not widen the full extent.
        if(androidGeometry.geometries.size() > 0 && androidGeometry.envelope != null && !androidGeometry.envelope.isNull()) {
            fullExtent.expandToInclude(androidGeometry.envelope);
            indexedLayer.add(androidGeometry);
        }
    }

    /**
     * One output record: the flattened geometries plus ids, label data, height and an integer
     * envelope that feeds both the full extent and the layer's STR tree.
     */
    private static class AndroidGeometry {
        public Long geometryId, geoobjectId;
        public List<Geometry> geometries = new ArrayList<Geometry>();
        public String labelString;
        public Float labelX, labelY;
        public Float height;
        private Envelope envelope;
        private boolean glyph;

        public AndroidGeometry(Map<Integer,Object> metainfo, Geometry geom) {
            // A geometry counts as a glyph when any of the three glyph keys is present. A glyph
            // must be a single point, is kept as is, and takes its envelope from GLYPH_ENVELOPE
            // instead of computing one.
            glyph = metainfo.containsKey(QtGeometryReader.GLYPH_ENVELOPE) || metainfo.containsKey(QtGeometryReader.GLYPH_ANGLE) || metainfo.containsKey(QtGeometryReader.GLYPH_SIZE);
            if(glyph) {
                if(!(geom instanceof Point)) {
                    throw new IllegalArgumentException("For glyph geometry must be a point");
                }
                geometries.add(geom);
                envelope = (Envelope)metainfo.get(QtGeometryReader.GLYPH_ENVELOPE);
            } else {
                flat(geom, geometries);
                com.vividsolutions.jts.geom.Envelope envelopeInternal = geom.getEnvelopeInternal();
                // The JTS double envelope is truncated toward zero to ints, in the argument order
                // minX, maxX, minY, maxY; an x range of 10.7 to 20.9 becomes 10 to 20, and -3.5
                // becomes -3.
                envelope = new Envelope((int)envelopeInternal.getMinX(), (int)envelopeInternal.getMaxX(), (int) envelopeInternal.getMinY(), (int) envelopeInternal.getMaxY());
            }
            labelString = extractLabelString(metainfo);
            geoobjectId = (Long)metainfo.get(QtGeometryReader.GEOOBJECT_ID_LONG);
            if(glyph) {
                // For glyphs, labelX holds the angle and labelY the size. Both are unboxed without
                // a null check, so a glyph needs GLYPH_ANGLE and GLYPH_SIZE in its metadata.
                labelX = new Float((Double) metainfo.get(QtGeometryReader.GLYPH_ANGLE));
            } else {
                labelX = metainfo.get(QtGeometryReader.LABEL_X_DOUBLE) == null ? null : new Float((Double) metainfo.get(QtGeometryReader.LABEL_X_DOUBLE));
            }
            if(glyph) {
                labelY = new Float((Double) metainfo.get(QtGeometryReader.GLYPH_SIZE));
            } else {
                labelY = metainfo.get(QtGeometryReader.LABEL_Y_DOUBLE) == null ? null : new Float((Double) metainfo.get(QtGeometryReader.LABEL_Y_DOUBLE));
            }
            // The value under GEOMETRY_ID_INT must be a Long, or this cast throws
            // ClassCastException.
            geometryId = (Long)metainfo.get(QtGeometryReader.GEOMETRY_ID_INT);
            height = metainfo.get(QtGeometryReader.GEOMETRY_HEIGHT_DOUBLE) == null ? null : new Float((Double) metainfo.get(QtGeometryReader.GEOMETRY_HEIGHT_DOUBLE));
        }

        /**
         * Translates the envelope and the stored geometries, and moves the label point only for
         * non-glyphs; a glyph's label fields hold angle and size, so they are left unchanged.
         */
        public void shift(final int shiftX, final int shiftY) {
            if(envelope != null) {
                envelope.translate(shiftX, shiftY);
            }
            if(!glyph) {
                if(labelX != null)
                    labelX += shiftX;
                if (labelY != null)
                    labelY += shiftY;
            }
            for(Geometry g : geometries) {
                g.apply(new CoordinateFilter() {
                    @Override
                    public void filter(Coordinate coord) {
                        coord.x += shiftX;
                        coord.y += shiftY;
                    }
                });
                // geometryChanged tells JTS the coordinates were edited in place through the
                // filter, so cached values such as the envelope are recomputed.
                g.geometryChanged();
            }

        }

        /**
         * Recursively expands collections into their non-point leaves: a MultiPolygon of two
         * polygons adds two entries and a lone point adds none.
         */
        private void flat(Geometry geometry, List<Geometry> geomList) {
            if(geometry instanceof Point) {
                // points are not processed
                return;
            } else if (geometry instanceof GeometryCollection) {
                int numGeometries = geometry.getNumGeometries();
                for (int i = 0; i < numGeometries; i++) {
                    flat(geometry.getGeometryN(i), geomList);
                }
            } else {
                geomList.add(geometry);
            }
        }

        /**
         * A missing label becomes "$", so writeUTF in flush receives a non-null string.
         */
        private String extractLabelString(Map<Integer, Object> metaInfo) {
            String labelString = (String)metaInfo.get(QtGeometryReader.LABEL_STRING);
            if(labelString == null)
                labelString = "$";
            return labelString;
        }



    }

    /**
     * Geometries of one layer in insertion order; that order fixes the int ids stored in the
     * layer's STR tree.
     */
    protected static class IndexedLayer {
        private STRtree index;
        public List<AndroidGeometry> geometries;

        public IndexedLayer() {
            index = new STRtree();
            geometries = new ArrayList<AndroidGeometry>();

        }

        public void add(AndroidGeometry androidGeometry) {
            geometries.add(androidGeometry);
        }

        public STRtree getIndex() {
            // Each envelope is inserted with its list index as the item, so a tree hit i refers to
            // the i-th record of this layer in the data file.
            for(int i = 0; i < geometries.size(); i++) {
                AndroidGeometry androidGeometry = geometries.get(i);
                index.insert(androidGeometry.envelope, i);
            }
            index.build();
            return index;
        }
    }

    /**
     * Returns the live map itself, so callers see and can change the collected layers.
     */
    protected Map<Long, IndexedLayer> getMap() {
        return map;
    }

    /**
     * flush does not translate this envelope, so after the shift it still holds coordinates in the
     * original system.
     */
    public Envelope getFullExtent() {
        return fullExtent;
    }
}
