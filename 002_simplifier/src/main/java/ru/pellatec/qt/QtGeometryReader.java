package ru.pellatec.qt;

/**
 * The metainfo keys of the Qt geometry reader. The reading of Qt geometry files itself is not in
 * these sources.
 */
public final class QtGeometryReader {

    public static final int LAYER_ID_LONG = 0;
    public static final int GEOMETRY_ID_INT = 1;
    public static final int GEOOBJECT_ID_LONG = 2;
    public static final int LABEL_STRING = 3;
    public static final int LABEL_X_DOUBLE = 4;
    public static final int LABEL_Y_DOUBLE = 5;
    public static final int GEOMETRY_HEIGHT_DOUBLE = 6;
    public static final int GLYPH_ENVELOPE = 7;
    public static final int GLYPH_ANGLE = 8;
    public static final int GLYPH_SIZE = 9;

    private QtGeometryReader() {}
}
