/*
 * Parses start-screen XML into a list of named tag groups, each with a file path and a 64-bit tag
 * id, kept in document order.
 */
package ru.pellatec.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The start screen's tag groups, read from
 * {@code <startscreen><group name="..." file="..." tag="..."/></startscreen>}.
 */
public class StartScreen {
    private List<TagGroup> groups = new ArrayList<TagGroup>();

    public static StartScreen fromXML(String xml) throws IOException {
        NodeList nodes;
        try {
            // getElementsByTagName finds every group element anywhere in the document, whatever
            // its parent, in document order.
            nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName("group");
        } catch (ParserConfigurationException | SAXException e) {
            // Parser setup errors and syntax errors become an IOException; read errors from parse
            // are already IOExceptions and pass through unchanged.
            throw new IOException("Bad start screen XML", e);
        }
        StartScreen startScreen = new StartScreen();
        for(int i = 0; i < nodes.getLength(); i++) {
            Element group = (Element) nodes.item(i);
            // A tag that is missing or is not a decimal long makes parseLong throw
            // NumberFormatException, which is not caught here. Tags above the int range, such as
            // 4294967296, are accepted.
            startScreen.groups.add(new TagGroup(group.getAttribute("name"), group.getAttribute("file"), Long.parseLong(group.getAttribute("tag"))));
        }
        return startScreen;
    }

    public List<TagGroup> getGroups() {
        return groups;
    }

    public static class TagGroup {
        /** file is a path relative to the XML file's folder */
        public String name, file;
        public long tagId;

        public TagGroup(String name, String file, long tagId) {
            this.name = name;
            this.file = file;
            this.tagId = tagId;
        }
    }
}
