/*
 * Decodes a little-endian blob (type byte, int float count, then x,y float pairs) into a JTS line
 * string or polygon.
 */
package ru.pellatec.db

import java.nio.{ByteBuffer, ByteOrder}

import com.vividsolutions.jts.geom._

/**
  * blob parser
  */
object SqliteGeometryParser {
  val factory = new GeometryFactory(new PrecisionModel(PrecisionModel.FLOATING_SINGLE))

  def parse(blob: Array[Byte]): Geometry = {
    val buffer = ByteBuffer.wrap(blob).order(ByteOrder.LITTLE_ENDIAN)
    val aType = buffer.get()
    val length = buffer.getInt()
    // The count is of floats, not points, so a count of 6 gives 3 points.
    val points = new Array[Coordinate](length / 2)

    for (i <- 0 to points.length-1) {
      val x = buffer.getFloat()
      val y = buffer.getFloat()
      points(i) = new Coordinate(x, y)
    }

    aType match {
      case 0 ⇒
        throw new UnsupportedOperationException("Point type is not supported by now")
      case 1 ⇒
        makeLineString(points)
      // Any type besides 0, 1 or 2 raises a MatchError.
      case 2 ⇒
        makePolygon(points)
    }
  }

  def makeLineString(points: Array[Coordinate]): Geometry={
    factory.createLineString(points)
  }

  def makePolygon(points: Array[Coordinate]): Geometry ={
    val interior = new Array[LinearRing](0) //holes are absent
    // JTS requires a closed ring, so the blob's first and last points must match.
    val exterior = factory.createLinearRing(points)

    factory.createPolygon(exterior, interior)
  }
}
