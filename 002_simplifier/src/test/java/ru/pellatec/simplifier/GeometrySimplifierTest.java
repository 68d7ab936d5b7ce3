/*
 * Checks three effects of GeometrySimplifier, each with the counters it should move: rings are
 * turned clockwise, a one-member collection is unwrapped and thinned, and layer 65536 is passed
 * through untouched.
 */
package ru.pellatec.simplifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import org.junit.Test;

import ru.pellatec.qt.GeometryToolkit;

public class GeometrySimplifierTest {

    private final WKTReader wkt = new WKTReader();
    /**
     * JUnit creates a new test instance for each method, so every test starts with this
     * simplifier's counters at zero.
     */
    private final GeometrySimplifier simplifier = new GeometrySimplifier(1);

    @Test
    public void polygonShellAndHoleTurnClockwise() throws ParseException {
        // Both rings are given counter-clockwise, so each one is reversed and the count of
        // reversed rings reaches 2.
        Polygon polygon = (Polygon) simplifier.transform(1, wkt.read(
                "POLYGON((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 4 2, 4 4, 2 4, 2 2))"));
        assertTrue(GeometryToolkit.isClockWise(polygon.getExteriorRing().getCoordinates()));
        assertTrue(GeometryToolkit.isClockWise(polygon.getInteriorRingN(0).getCoordinates()));
        assertEquals(2, simplifier.getCcwCount());
    }

    @Test
    public void oneMemberCollectionIsUnwrappedAndSimplified() throws ParseException {
        // The middle point lies 0.5 off the line from 0 0 to 10 0 and is expected to be dropped,
        // leaving 2 of the 3 counted points.
        Geometry line = simplifier.transform(1, wkt.read("GEOMETRYCOLLECTION(LINESTRING(0 0, 5 0.5, 10 0))"));
        assertTrue(line instanceof LineString);
        assertEquals(2, line.getNumPoints());
        assertEquals(1, simplifier.getGcSimplifiedCount());
        assertEquals(1, simplifier.getSimplifiedCount());
        assertEquals(3, simplifier.getTotalPointCount());
    }

    @Test
    public void layer65536IsLeftAlone() throws ParseException {
        Geometry collection = wkt.read("GEOMETRYCOLLECTION(LINESTRING(0 0, 5 0.5, 10 0))");
        assertSame(collection, simplifier.transform(65536, collection));
        assertEquals(0, simplifier.getGcSimplifiedCount() + simplifier.getTotalPointCount());
    }
}
