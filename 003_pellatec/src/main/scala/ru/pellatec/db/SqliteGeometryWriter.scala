package ru.pellatec.db

import java.nio.ByteBuffer
import java.nio.ByteOrder

import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.PrecisionModel
import com.vividsolutions.jts.geom.Polygon

/**
  * blob writer
  */
object SqliteGeometryWriter {
  val factory = new GeometryFactory(new PrecisionModel(PrecisionModel.FLOATING_SINGLE))

  def wirte(geometry: Geometry): Array[Byte] = {
    // The blob holds one ring, so a polygon stores its exterior ring only; the parser builds no holes.
    val coordinates = geometry match {
      case polygon: Polygon ⇒ polygon.getExteriorRing.getCoordinates
      case _ ⇒ geometry.getCoordinates
    }
    val length = coordinates.length
    //1 byte kind of type, 4 bytes - integer size of coordinates (num*2), rest is [x,y] by float
    val size = length * 2 * 4 + 4 + 1

    // Three coordinates give 3*2*4 + 4 + 1 = 29 bytes, so the buffer is filled exactly.
    val buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
    val aType: Byte = geometry match {
      case _: LineString ⇒ 1
      case _: Polygon ⇒ 2
      case _ ⇒ throw new UnsupportedOperationException("Class not supported "+geometry.getClass.getCanonicalName)
    }
    buffer.put(aType)
    // This stores a float count, not a point count. The parser halves it back.
    buffer.putInt(length*2)

    coordinates.foreach(coordinate ⇒ {
      // Doubles are narrowed to float, so precision beyond single is lost on round trip.
      buffer.putFloat(coordinate.x.floatValue())
      buffer.putFloat(coordinate.y.floatValue())
    })
    buffer.array()
  }
}
