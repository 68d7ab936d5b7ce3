package ru.pellatec.geometry;

/**
 * Geometry kinds; the ordinals are the type tags of the geometry file and the SQLite blobs.
 */
public enum GeometryType {
    POINT,
    LINE,
    POLYGON
}
