/*
 * Turns the text of an RSS or Atom feed into a list of stories, one sorted map per item.
 * getStoryList parses the whole string into a DOM with getDomElement, takes every item node (or
 * every entry node if there are no items), and fills each map from the helper methods. The keys
 * are link, title, description, date and image. Each helper tries a fixed list of tag names in
 * order and keeps the first usable one, so one parser handles feeds that use different tags.
 */
package com.selmeria.skysports;

import android.text.Html;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class handles all news xml parsing.
 * 
 * Data is returned in the form of an arraylist, containing key/value pairs
 * each identifying whatever tags we wanted to include (such as link, title, description)
 */
public class ParseFeed {

    /**
     * Jsoup reads the string as HTML and keeps only its visible text, so tags are dropped and
     * entities are decoded; for example "<b>Goal</b> &amp; win " becomes "Goal & win".
     */
    private String cleanUpString(String str) {
        return Jsoup.parse(str).text().trim();
    }

    /**
     * Builds a DOM Document from the whole feed string read through a StringReader; the result is
     * null if the parse fails.
     */
    private Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep external entities from being resolved; parsers without these features still parse
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        // Every parser, SAX and IO error is caught here without being rethrown, so a malformed
        // feed gives back null instead of an exception.
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {

        } catch (SAXException e) {

        } catch (IOException e) {

        }

        return doc;
    }

    // Returns value of param element
    private final String getElementValue(Node elem) {
        // Mapping a null node to "" lets callers pass item(0) of a node list that may be empty,
        // with no length check.
        return (elem != null) ? elem.getTextContent() : "";
    }

    /**
     * Returns the first image URL it finds, or "" if none is found. Named image tags come first,
     * then an img tag inside the description HTML, then one inside content:encoded.
     */
    private String getImage(Element item) {
        String image = "";
        //Image order: enclosure > media:thumbnail > media:content > photo:thumbnail > News:Image > description HTML > content:encoded HTML
        String tags[] = {"enclosure", "media:thumbnail", "media:content", "photo:thumbnail", "News:Image"};
        NodeList nl = null;
        for (String tag : tags) {
            try {
                // The factory is left at its default of not namespace-aware, so a prefixed name
                // such as "media:thumbnail" matches the literal tag name in the feed.
                nl = item.getElementsByTagName(tag);
                if ((nl.getLength() != 0)) {
                    try {
                        image = nl.item(0).getAttributes().getNamedItem("url").getNodeValue().trim();
                    } catch (Exception e) {
                    }
                    if (image.length() > 0) {
                        break;
                    }
                    image = nl.item(0).getTextContent();
                    if (image.length() > 0) {
                        break;
                    }
                } else {
                    image = "";
                }

            } catch (DOMException e) {
                image = "";
                e.printStackTrace();
            }
        }

        if (image.equals("")) {
            nl = item.getElementsByTagName("description");
            if ((nl.getLength() != 0)) {
                try {
                    String jpg = Jsoup.parse(nl.item(0).getTextContent()).select("img").attr("src");

                    if ((jpg.contains("jpg") || jpg.contains("jpeg")) && jpg.startsWith("http")) {
                        image = jpg;
                    } else {
                        // A second attempt runs after Html.fromHtml unescapes the text. This
                        // covers descriptions that hold escaped markup such as "&lt;img ...&gt;",
                        // which Jsoup would otherwise read as plain text.
                        jpg = Jsoup.parse(Html.fromHtml(nl.item(0).getTextContent()).toString()).select("img").attr("src");
                        if (jpg.contains("jpg") || jpg.contains("jpeg")) {
                            if (jpg.startsWith("http")) {
                                image = jpg;
                            }
                        }
                    }
                } catch (DOMException e) {
                    e.printStackTrace();
                }
            }
        }
        if (image.equals("")) {
            // Last fallback; the same jpg/jpeg and http rules apply, but there is no unescaping
            // pass.
            nl = item.getElementsByTagName("content:encoded");
            if ((nl.getLength() != 0)) {
                try {
                    String jpg = Jsoup.parse(nl.item(0).getTextContent()).select("img").attr("src");
                    if (jpg.contains("jpg") || jpg.contains("jpeg")) {
                        if (jpg.startsWith("http")) {
                            image = jpg;
                        }
                    }

                } catch (DOMException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

    /**
     * The first of these tags that is present wins even if its text is empty; later tags are not
     * checked then.
     */
    private String getDescription(Element item) {
        String description = "";

        //description is the first of these tags found
        String tags[] = {"description", "content", "content:encoded"};
        for (String tag : tags) {
            NodeList nl = item.getElementsByTagName(tag);
            if ((nl.getLength() != 0)) {
                // Html.fromHtml first unescapes entities and turns markup into plain styled text,
                // and cleanUpString then removes anything still left as tags and trims the result.
                description = cleanUpString(Html.fromHtml(getElementValue(nl.item(0)).trim()).toString());
                break;
            }
        }
        return description;
    }

    private String getValue(Element item, String str) {

        // item(0) is null when the tag is absent, and getElementValue turns that into "".
        NodeList n = item.getElementsByTagName(str);
        return this.getElementValue(n.item(0)).trim();
    }

    /**
     * Returns the raw, trimmed text of the first date tag found, or "" if there is none;
     * getStoryList converts it later.
     */
    private String getDate(Element item) {
        String date = "";

        String tags[] = {"pubDate", "published", "dc:date"};
        for (String tag : tags) {
            NodeList nl = item.getElementsByTagName(tag);
            if ((nl.getLength() != 0)) {
                date = this.getElementValue(nl.item(0)).trim();
                break;
            }
        }

        return date;
    }

    private String cleanUpUrl(String url) {
        // strips the query parameters
        int params = url.indexOf("?");
        if (params != -1) {
            url = url.substring(0, params);
        }
        return url;
    }

    /**
     * The loop stops at the first tag whose value starts with http. If no tag's value does, url
     * keeps the value from the last tag that was present.
     */
    private String getLinkUrl(Element item) {
        String url = "";

        String tags[] = {"feedburner:origLink", "link", "guid"};
        for (String tag : tags) {
            NodeList nl = item.getElementsByTagName(tag);
            if ((nl.getLength() != 0)) {

                // An Atom-style <link href="..."/> has no text, so the href attribute is used in
                // that case.
                if (nl.item(0).getTextContent() != null && !nl.item(0).getTextContent().equals("")) {
                    url = nl.item(0).getTextContent();
                } else {
                    if (nl.item(0).getAttributes().getNamedItem("href") != null) {
                        url = nl.item(0).getAttributes().getNamedItem("href").getNodeValue().trim();
                    } else {
                        url = "";
                    }
                }

                if (url != null) {
                    url = url.trim();
                }
                if (url != null && url.startsWith("http")) {
                    break;
                }
            }
        }
        //clean up url if it has multiple instances of http
        String[] cleanLink = url.split("http");
        if (cleanLink.length > 2) {
            url = "http" + cleanLink[cleanLink.length - 1];
        }

        // Any apostrophe is removed from the final link.
        return url.replaceAll("'", "");
    }



    /**
     * Returns an empty list if the feed cannot be parsed or has no item or entry elements.
     */
    public ArrayList<TreeMap<String, String>> getStoryList(String feed) {

        ArrayList<TreeMap<String, String>> storyList = new ArrayList<TreeMap<String, String>>();
        try {
            Document doc = this.getDomElement(feed);
            NodeList nl = null;
            String tags[] = {"item", "entry"};
            for (String tag : tags) {
                // If getDomElement returned null, this call throws. The outer catch handles it, so
                // the caller gets an empty list.
                nl = doc.getElementsByTagName(tag);
                if ((nl.getLength() != 0)) {
                    break;
                }
            }

            // looping through all <item> or <entry> nodes
            for (int i = 0; i < nl.getLength(); i++) {
                TreeMap<String, String> map = new TreeMap<String, String>();
                // Each key filled below is read by StoryAdapter by the same name, so renaming a
                // key here also means changing the adapter.
                Element e = (Element) nl.item(i);
                map.put("link", getLinkUrl(e));
                map.put("title", cleanUpString(getValue(e, "title")));
                map.put("description", cleanUpString(getDescription(e)));
                // The raw date string goes through FormatDate before it is stored, so the map
                // holds the converted value and not the feed text.
                map.put("date", FormatDate.convertToEpoch(getDate(e)));
                map.put("image", getImage(e));

                storyList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storyList;
    }

}
