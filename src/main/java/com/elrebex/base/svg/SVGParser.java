/*
 * Walks the start tags of a raw SVG resource once, keeping the svg element's viewBox and appending
 * each path's d data. It returns them as one string, the viewBox then a newline then the joined
 * paths, and every failure leaves as SVGParseException.
 */
package com.elrebex.base.svg;

import android.content.res.Resources;
import android.util.Xml;

import com.elrebex.base.exception.SVGParseException;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the outline of an SVG file: its viewBox and the data of its path elements.
 */
public class SVGParser {
    public static SVG getSVGFromResource(Resources resources, int rawResId) {
        // The raw stream is closed whether parsing succeeds or throws.
        try (InputStream in = resources.openRawResource(rawResId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String viewBox = null;
            StringBuilder pathData = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("svg".equals(parser.getName())) {
                    // With nested svg elements, the last one read sets viewBox.
                    viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox == null) {
                        // E.g. width 300px and height 200px with no viewBox give 0 0 300 200.
                        viewBox = "0 0 " + number(parser.getAttributeValue(null, "width"))
                                + " " + number(parser.getAttributeValue(null, "height"));
                    }
                } else if ("path".equals(parser.getName()) && parser.getAttributeValue(null, "d") != null) {
                    // Paths M0 0L9 9 and M5 5z become M0 0L9 9 M5 5z.
                    pathData.append(parser.getAttributeValue(null, "d").trim()).append(' ');
                }
            }
            if (viewBox == null || pathData.length() == 0) {
                throw new SVGParseException("no svg viewBox or path in resource " + rawResId);
            }
            // Commas become spaces, so 0,0,24,24 is written as 0 0 24 24.
            return new SVG(viewBox.trim().replace(',', ' ') + "\n" + pathData.toString().trim());
        } catch (SVGParseException e) {
            // Rethrown as it is, so the generic catch below doesn't wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new SVGParseException(e);
        }
    }

    /**
     * "200px" gives "200".
     */
    private static String number(String length) {
        if (length == null) {
            throw new SVGParseException("svg has neither viewBox nor width and height");
        }
        // Only digits, minus signs and dots remain, so 12.5em gives 12.5.
        return length.replaceAll("[^-0-9.]", "");
    }

    public static class SVG {
        private final String mPathString;

        SVG(String pathString) {
            mPathString = pathString;
        }

        /**
         * The viewBox on the first line and the path data after it, as SvgPathParser reads it.
         */
        public String getPathString() {
            return mPathString;
        }
    }
}
