/*
 * Runs the start-screen command end to end against a temporary folder and an SQLite file. It
 * checks the rows that get stored, and that too few arguments print the usage text without
 * creating anything.
 */
package ru.pellatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartScreenProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachRunReplacesTheGroupRows() throws Exception {
        File xml = folder.newFile("startscreen.xml");
        // The second tag is 4294967296, one past the 32-bit range, and its file sits in a
        // subfolder. This exercises both a 64-bit tag column and paths resolved relative to the
        // XML's folder.
        FileUtils.writeStringToFile(xml, "<startscreen><group name=\"Cafes\" file=\"a.png\" tag=\"101\"/>"
                + "<group name=\"Fuel\" file=\"icons/b.png\" tag=\"4294967296\"/></startscreen>", "utf-8");
        FileUtils.writeByteArrayToFile(new File(folder.getRoot(), "a.png"), new byte[] {1, 2});
        FileUtils.writeByteArrayToFile(new File(folder.getRoot(), "icons/b.png"), new byte[] {3});
        String db = new File(folder.getRoot(), "out.db").getPath();
        // Running twice into the same database must still leave exactly two rows, so each run
        // replaces the group rows instead of appending to them.
        for(int run = 0; run < 2; run++) {
            StartScreenProvider.main(new String[] {xml.getPath(), db});
            try(Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db);
                ResultSet rows = connection.createStatement().executeQuery("select name, file, tag from startscreen order by tag")) {
                assertTrue(rows.next());
                assertEquals("Cafes", rows.getString(1));
                // The file column holds the image's bytes, not its path.
                assertArrayEquals(new byte[] {1, 2}, rows.getBytes(2));
                assertEquals(101L, rows.getLong(3));
                assertTrue(rows.next());
                assertEquals("Fuel", rows.getString(1));
                assertArrayEquals(new byte[] {3}, rows.getBytes(2));
                assertEquals(4294967296L, rows.getLong(3));
                assertFalse(rows.next());
            }
        }
    }

    @Test
    public void fewerThanTwoArgumentsPrintUsage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is captured so the usage text can be read, and it is restored in the
        // finally block so later tests print normally.
        System.setOut(new PrintStream(out, true, "utf-8"));
        try {
            Androider.main(new String[] {"create-start-screen", new File(folder.getRoot(), "out.db").getPath()});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).startsWith("Usage: java -jar androider"));
        // An empty folder shows that the lone database path argument created no file.
        assertEquals(0, folder.getRoot().list().length);
    }
}
