/*
 * Parses two XML resources into two shared query tables when the class loads, and hands them out
 * by type. Each table maps the text of a "name" element to the text of the "value" element that
 * follows it inside the same child of the root. getInstance picks the table by constant, and
 * getQuery looks a key up in it.
 */
package com.renmeno.tmaxrbac.dat;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SQLParser {
    /**
     * Selectors for getInstance; any other number yields null.
     */
    public static final int ANSI = 32;
    public static final int GROUP = 33;

    /**
     * Built during class initialization, so both files are read once, before any caller can use
     * the class.
     */
    private static SQLParser sqlparser_ansi = new SQLParser("sqls_ansi.xml");
    private static SQLParser sqlparser_group = new SQLParser("sqls_group.xml");

    private Hashtable querypair = new Hashtable();

    /**
     * Having no initializer, the value cached while the two instances above are built is not reset
     * to null afterwards.
     */
    static Class sqlParserClass;

    private SQLParser(String file) {

        Document db = null;

        try {
            InputStream is = (sqlParserClass == null ? (sqlParserClass = classForName("com.renmeno.tmaxrbac.dat.SQLParser")) : sqlParserClass)
                                       .getResourceAsStream(file);
            DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();

            DocumentBuilder documentbuilder=dbf.newDocumentBuilder();

            db=documentbuilder.parse(is);
            is.close();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            // Leaves querypair empty, so every getQuery on this instance returns null.
            return;
        }

        Element root = db.getDocumentElement();

        NodeList list = root.getChildNodes();

        for ( int i = 0 ; i < list.getLength() ; i++ ) {

            // Reset for each child of the root, so a name never carries over to the next entry; a
            // value seen before any name is stored under the empty key.
            boolean key_=false;
            String key="";

            Node n = list.item(i);

            if ( n.getNodeType() == Node.ELEMENT_NODE ) {

                Element e = (Element)n;

                NodeList pair = e.getChildNodes();

                for ( int j = 0 ; j < pair.getLength() ; j++ ) {

                    Node query = pair.item(j);

                    if ( query.getNodeType() == Node.ELEMENT_NODE ) {

                        // Elements named neither "name" nor "value" keep the previous flag, so
                        // their text is handled like the last name or value seen.
                        if ( query.getNodeName().compareTo("name") == 0 )
                            key_ = true;
                        if ( query.getNodeName().compareTo("value") == 0 )
                            key_ = false;
                        NodeList pairelement = query.getChildNodes();

                        // text of a "name" element becomes the key, text of a "value" element is stored under it
                        for ( int k = 0 ; k < pairelement.getLength() ; k++ ) {
                            // Each child node is used, so with several text nodes the last one
                            // wins as the key. For a child holding <name>a</name><value>b</value>,
                            // the table gains a→b, and a repeated key replaces the earlier value.
                            Node query_ = pairelement.item(k);
                            if ( key_ )
                                key = query_.getNodeValue();
                            else
                                querypair.put(key, query_.getNodeValue());

                        }
                    }

                }

            }

        }
    }


    public static SQLParser getInstance ( int type ) {
        if ( type == ANSI )
            return sqlparser_ansi;
        else if ( type == GROUP )
            return sqlparser_group;

        return null;
    }

    /**
     * Returns null for an unknown key.
     */
    public String getQuery ( String key ) {
        return (String)querypair.get(key);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
