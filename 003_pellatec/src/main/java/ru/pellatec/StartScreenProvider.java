/*
 * Builds a start-screen table in an SQLite database from an XML description. The XML named by the
 * first argument is parsed into groups, and each group's name, tag id and the raw bytes of its
 * referenced file are stored as one row of the database named by the second argument. Each run
 * drops and recreates the table, so only the current XML's groups remain.
 */
package ru.pellatec;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.io.FileUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.pellatec.xml.StartScreen;

public class StartScreenProvider {
    public static final String USAGE = "Usage: java -jar androider-jar-with-dependencies.jar create-start-screen startscreen.xml db";

    public static void main(String[] args) throws IOException, SQLException {
        if(args.length < 2) {
            System.out.println(USAGE);
            return;
        }
        File startXML = new File(args[0]);
        // Group file names are resolved against the XML's directory; for a bare file name this
        // parent is null, and java.io.File then resolves the child against the working directory.
        File root = startXML.getParentFile();
        StartScreen startScreen = StartScreen.fromXML(FileUtils.readFileToString(startXML, "utf-8"));
        BasicDataSource basicDataSource = new BasicDataSource();
        basicDataSource.setDriverClassName("org.sqlite.JDBC");
        basicDataSource.setUrl("jdbc:sqlite:"+args[1]);
        JdbcTemplate jdbcTemplate = new JdbcTemplate(basicDataSource);
        jdbcTemplate.execute("DROP TABLE IF EXISTS startscreen;");
        jdbcTemplate.execute("create table startscreen (name varchar(255), file blob, tag bigint);");
        for(StartScreen.TagGroup tg : startScreen.getGroups()) {
            jdbcTemplate.update("insert into startscreen(name, file, tag) values(?, ?, ?)", tg.name, FileUtils.readFileToByteArray(new File(root, tg.file)), tg.tagId);
            System.out.println("Added: " + tg.name + ", " + tg.file + ", " + tg.tagId);
        }
        basicDataSource.close();
    }
}
