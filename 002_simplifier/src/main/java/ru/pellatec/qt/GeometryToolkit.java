package ru.pellatec.qt;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;

public class GeometryToolkit {

    private GeometryToolkit() {}

    /**
     * True when the closed ring runs clockwise (negative signed area, x to the right, y up).
     */
    public static boolean isClockWise(Coordinate[] ring) {
        return !CGAlgorithms.isCCW(ring);
    }
}
