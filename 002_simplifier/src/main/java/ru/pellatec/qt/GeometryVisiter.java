package ru.pellatec.qt;

import com.vividsolutions.jts.geom.Geometry;

import java.util.Map;

/**
 * Receives the geometries read from a geometry file, each with its metainfo keyed by the
 * {@link QtGeometryReader} constants.
 */
public interface GeometryVisiter {

    void visitLayerCount(int count);

    void visitGeometry(Map<Integer, Object> metainfo, Geometry geom);
}
