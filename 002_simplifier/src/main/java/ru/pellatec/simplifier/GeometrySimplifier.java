/*
 * Simplifies each geometry passed to transform by first unwrapping a single-member collection,
 * then running topology-preserving simplification with the stored threshold, then rebuilding
 * polygons so every ring runs clockwise. The four counters add up over all transform calls on one
 * instance, so callers read the statistics through the getters after processing.
 */
package ru.pellatec.simplifier;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import ru.pellatec.qt.GeometryToolkit;
import ru.pellatec.qt.GeometryTransform;

/**
 * Упрощает геометрию и приводит её к единому виду.
 * <p>
 * Делает она это следующими способами:<br/>
 * 1. <b>Упрощает геометрии</b> - применяет <i>TopologyPreservingSimplifier</i><br/>
 * 2. <b>Выворачивает по часовой стрелке</b> - кольца полигонов, заданные
 * против часовой стрелки, разворачиваются. <br/>
 * 3. <b>Убирает GeometryCollection,</b> в которой ровно одна геометрия,
 * заменяя её этой геометрией.
 *
 */
public class GeometrySimplifier implements GeometryTransform {

    /**
     * Пороговое значение метода Дугласа-Пекера
     */
    private double threshold;
    /**
     * Running total of points removed by simplification across all calls.
     */
    private long simplifiedCount;
    private long totalPointCount;
    private long gcSimplifiedCount; // для статистики
    private long ccwCount; // для статистики
    private final GeometryFactory geometryFactory;

    public GeometrySimplifier(double threshold) {
        this.threshold = threshold;
        simplifiedCount = 0;
        totalPointCount = 0;
        gcSimplifiedCount = 0;
        ccwCount = 0;
        geometryFactory = new GeometryFactory();
    }

    /**
     * Returns the ring unchanged when it is already clockwise; otherwise it counts the ring and
     * builds a new ring from the reversed coordinates. Reversing a closed ring keeps it closed:
     * A,B,C,A becomes A,C,B,A.
     */
    private LinearRing clockwise(LineString lineString) {
        Coordinate[] in = lineString.getCoordinates();
        if(GeometryToolkit.isClockWise(in))
            return (LinearRing)lineString;
        ccwCount++;
        ArrayList<Coordinate> list = new ArrayList<Coordinate>(Arrays.asList(in));
        Collections.reverse(list);
        Coordinate[] reversed = list.toArray(new Coordinate[0]);
        return geometryFactory.createLinearRing(reversed);
    }

   /**
    * Recurses through collections. MultiPolygon is a GeometryCollection in JTS, so it comes back
    * rebuilt as a plain GeometryCollection of corrected polygons. Members that are neither
    * polygons nor collections are returned as they are.
    */
   public Geometry ccw_to_cw(Geometry geometry) {
       if(geometry instanceof GeometryCollection) {
           Geometry[] geometries = new Geometry[geometry.getNumGeometries()];
           for(int i = 0; i < geometry.getNumGeometries(); ++i)
               geometries[i] = ccw_to_cw(geometry.getGeometryN(i));
           return geometryFactory.createGeometryCollection(geometries);
       }
       else if(geometry instanceof Polygon) {
           Polygon polygon = (Polygon)geometry;

           // Both the exterior ring and the interior rings are forced clockwise, so holes end up
           // with the same orientation as the shell.
           LinearRing exteriorRing = clockwise(polygon.getExteriorRing());

           LinearRing[] interiorRings = new LinearRing[polygon.getNumInteriorRing()];
           for(int i = 0; i < polygon.getNumInteriorRing(); ++i)
               interiorRings[i] = clockwise(polygon.getInteriorRingN(i));

           return geometryFactory.createPolygon(exteriorRing, interiorRings);
       }
       return geometry;
   }

    /**
     * Geometry on layer 65536 is returned as received and changes no counter.
     */
    @Override
    public Geometry transform(long layerId, Geometry geometry) {
        /* слой 65536 не трогаем */
        if(layerId == 65536L)
            return geometry;

        /*
         * geometryCollection с 1 элементом приводим к одному элементу
         */
        if(geometry instanceof GeometryCollection && geometry.getNumGeometries() == 1) {
            // Only a collection with exactly one member is unwrapped; empty or larger collections
            // pass on as they are.
            geometry = geometry.getGeometryN(0);
            gcSimplifiedCount++;
        }

        /* упрощаем */
        Geometry simplified = TopologyPreservingSimplifier.simplify(geometry, threshold);
        // Removed points are counted against the unwrapped input, so 10 coordinates simplified to
        // 6 add 4 here and 10 to the total.
        simplifiedCount += geometry.getCoordinates().length - simplified.getCoordinates().length;
        totalPointCount += geometry.getCoordinates().length;

        /* приводим кольца полигонов к обходу по часовой стрелке */
        return ccw_to_cw(simplified);
    }

    public long getSimplifiedCount() {
        return simplifiedCount;
    }

    public long getTotalPointCount() {
        return totalPointCount;
    }

    public long getGcSimplifiedCount() {
        return gcSimplifiedCount;
    }

    public long getCcwCount() {
        return ccwCount;
    }
}
