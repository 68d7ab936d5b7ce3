/*
 * Checks that lines and polygons read from WKT come back unchanged through
 * SqliteGeometryWriter.wirte and SqliteGeometryParser.parse, that a polygon's interior ring is
 * lost, and that a point throws.
 */
package ru.pellatec.db

import com.vividsolutions.jts.io.WKTReader
import org.junit.Assert.assertEquals
import org.junit.Test

class SqliteGeometryTest {
  private val wkt = new WKTReader()

  @Test
  def lineAndPolygonRoundTrip(): Unit = {
    // Each input string is also the expected result, so it must be written exactly as toText
    // formats coordinates.
    for (text ← Seq("LINESTRING (1.5 2, 3 4.25, 5 6)", "POLYGON ((0 0, 10 0, 10 10, 0 0))")) {
      assertEquals(text, SqliteGeometryParser.parse(SqliteGeometryWriter.wirte(wkt.read(text))).toText)
    }
    val holed = wkt.read("POLYGON ((0 0, 10 0, 10 10, 0 0), (5 2, 8 2, 8 5, 5 2))")
    assertEquals("POLYGON ((0 0, 10 0, 10 10, 0 0))", SqliteGeometryParser.parse(SqliteGeometryWriter.wirte(holed)).toText)
  }

  @Test(expected = classOf[UnsupportedOperationException])
  def pointIsRefused(): Unit = {
    SqliteGeometryWriter.wirte(wkt.read("POINT (1 2)"))
  }
}
