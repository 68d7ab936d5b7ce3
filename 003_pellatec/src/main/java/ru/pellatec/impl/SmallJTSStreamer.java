/*
 * Serializes JTS geometries into a compact stream in which each item is a short type tag followed
 * by float coordinates; AndroidGeometryWriter uses it for each record's spatial block. write
 * dispatches on the geometry class. Collections are written by recursion into their members, with
 * no tag of their own.
 */
package ru.pellatec.impl;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.util.Arrays;

import ru.pellatec.geometry.GeometryType;
import ru.pellatec.tiny.stream.DataOutputStream;

/**
 * Streamer for jts geometry with float coordinates.
 *
 */
class SmallJTSStreamer {
    public SmallJTSStreamer() {

    }

    public void write(Geometry geometry, DataOutputStream dataOutputStream) throws IOException {
        // LineString is tested first, so LinearRing instances are also written as lines.
        if(geometry instanceof LineString) {
            writeLineString((LineString) geometry, dataOutputStream);
        } else if(geometry instanceof Point) {
            writePoint((Point) geometry, dataOutputStream);
        } else if(geometry instanceof Polygon) {
            writePolygon((Polygon) geometry, dataOutputStream);
        } else if(geometry instanceof GeometryCollection) {
            writeGeometryCollection((GeometryCollection)geometry, dataOutputStream);
        } else {
            throw new IllegalArgumentException("Unknown geometry type " + geometry.getClass().getSimpleName());
        }
    }

    /**
     * Layout: short point count, then x and y of each point as floats. Doubles are narrowed, so
     * values far from zero lose precision beyond about seven significant digits.
     */
    public void writeCoordinates(Coordinate[] coordinates, DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort((short)coordinates.length);
        for(Coordinate coord : coordinates) {
            dataOutputStream.getOutStream().writeFloat((float)coord.x);
            dataOutputStream.getOutStream().writeFloat((float)coord.y);
        }
    }

    public void writeLineString(LineString lineString, DataOutputStream dataOutputStream) throws IOException {
        // Type tags are enum ordinals, so the constant order of GeometryType is part of the stream
        // format.
        dataOutputStream.writeShort((short)GeometryType.LINE.ordinal());
        writeCoordinates(lineString.getCoordinates(), dataOutputStream);
    }

    private void writePoint(Point geometry, DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort((short)GeometryType.POINT.ordinal());
        dataOutputStream.getOutStream().writeFloat((float)geometry.getX());
        dataOutputStream.getOutStream().writeFloat((float)geometry.getY());
    }

    private void writePolygon(Polygon geometry, DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort((short)GeometryType.POLYGON.ordinal());
        // only the exterior ring is written, without its closing point
        writeCoordinates(Arrays.copyOf(geometry.getExteriorRing().getCoordinates(), geometry.getExteriorRing().getCoordinates().length-1), dataOutputStream);
    }

    private void writeGeometryCollection(GeometryCollection geometry, DataOutputStream dataOutputStream) throws IOException {
        // A MultiLineString of two lines becomes two consecutive LINE items.
        for(int i = 0;i  < geometry.getNumGeometries(); i++) {
            write(geometry.getGeometryN(i), dataOutputStream);
        }
    }
}
