package ru.pellatec.qt;

import com.vividsolutions.jts.geom.Geometry;

/**
 * Changes a geometry of a layer, returning the new one.
 */
public interface GeometryTransform {

    Geometry transform(long layerId, Geometry geometry);
}
