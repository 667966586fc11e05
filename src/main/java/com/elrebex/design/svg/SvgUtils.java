/*
 * Reads, lists, recolours and renders SVG documents held as strings, using three separate parsers:
 * a DOM parse for the root size, an XML pull parse to collect or rewrite colour attributes, and
 * AndroidSVG to render. The methods share no state and may be called in any order. getSvgColorList
 * and modifySvgColor treat a colour as the value of a fill, stroke or stop-color attribute that
 * begins with '#'. Their results are meant to go together: colours listed by one can be passed as
 * colorsFrom to the other.
 */
package com.elrebex.design.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Xml;

import com.caverock.androidsvg.SVG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SvgUtils {

    /**
     * 获取Svg图片的大小
     *
     * @return int[0]为svgWidth int[1]为svgHeigh
     */
    public static int[] getSvgSize(String svgContent) {
        // Both sizes start as the string "0", so any path that finds nothing ends with {0, 0} from
        // the final parse.
        String svgWidth = "0";
        String svgHeigh = "0";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(svgContent.getBytes());
        Document doc = null;
        try {
            doc = builder.parse(bais);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        // Only the first svg element is read, so nested svg elements never affect the result.
        NodeList nodeList = doc == null ? null : doc.getElementsByTagName("svg");

        if (nodeList != null && nodeList.getLength() > 0) {
            Node svgItem = nodeList.item(0);

            // 优先使用Width,Height属性
            Node widthNode = svgItem.getAttributes().getNamedItem("width");
            Node heightNode = svgItem.getAttributes().getNamedItem("height");
            // width and height are used only as a pair; if either is missing, both come from
            // viewBox instead.
            if (widthNode != null && heightNode != null) {
                svgWidth = widthNode.getNodeValue();
                svgHeigh = heightNode.getNodeValue();
            } else {
                // SVG可不设置Width,Height属性使用viewBox解析宽高
                Node viewBoxNode = svgItem.getAttributes().getNamedItem("viewBox");
                if (viewBoxNode != null) {
                    String viewBoxString = viewBoxNode.getNodeValue();
                    // The viewBox must split on single spaces into exactly four tokens;
                    // comma-separated or multi-space values leave the size at 0. Example: "0 0 24
                    // 24" gives width 24 - 0 and height 24 - 0.
                    String[] viewBoxSize = viewBoxString.split(" ");
                    if (viewBoxSize != null && viewBoxSize.length == 4) {
                        float minX = Float.parseFloat(viewBoxSize[0]);
                        float minY = Float.parseFloat(viewBoxSize[1]);
                        float maxX = Float.parseFloat(viewBoxSize[2]);
                        float maxY = Float.parseFloat(viewBoxSize[3]);
                        svgWidth = "" + (maxX - minX);
                        svgHeigh = "" + (maxY - minY);
                    }
                }
            }
        }

        // 删除单位
        if (svgWidth.contains("px") || svgHeigh.contains("px")) {
            svgWidth = svgWidth.replace("px", "");
            svgHeigh = svgHeigh.replace("px", "");
        }

        try {
            // Fractions are truncated toward zero, so "100.9px" becomes 100.
            return new int[]{(int) Float.parseFloat(svgWidth), (int) Float.parseFloat(svgHeigh)};
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return new int[]{0, 0};
        }
    }

    /**
     * 获取Svg中使用的颜色列表
     */
    public static String[] getSvgColorList(String svgContent, boolean removeSame) {
        // Returns null for null or empty input. It also returns null when no colour is found or
        // parsing fails before any colour is found.
        if (TextUtils.isEmpty(svgContent)) {
            return null;
        }

        List<String> colorList = null;
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(svgContent.getBytes()), "UTF-8");
            int eventType = pullParser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list is created on START_DOCUMENT, which the pull parser reports
                        // first, before any START_TAG adds to it.
                        colorList = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (XmlPullParser.START_TAG == eventType) {
                            int attributeCount = pullParser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                String name = pullParser.getAttributeName(i);
                                String value = pullParser.getAttributeValue(i);
                                // svg中颜色定义以及需要修改的颜色可以为Fill，Stroke或者渐变中的stop-color
                                if ((name.equals("fill") || name.equals("stroke") || name.equals("stop-color"))
                                        && value.startsWith("#")) {
                                    colorList.add(value);
                                }
                            }
                        }
                        break;
                }

                eventType = pullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error ends the scan, but colours collected up to that point are still
            // returned below.
            e.printStackTrace();
        }

        String[] colors = null;
        if (colorList != null && !colorList.isEmpty()) {
            // 去重处理
            if (removeSame) {
                // LinkedHashSet keeps first-seen order while dropping repeats. Matching is exact
                // text, so "#fff" and "#FFF" both stay.
                HashSet<String> colorSet = new LinkedHashSet<>(colorList);
                colors = new String[colorSet.size()];
                colorSet.toArray(colors);
            } else {
                colors = new String[colorList.size()];
                colorList.toArray(colors);
            }
        }
        return colors;
    }

    /**
     * 修改Svg中的某些颜色
     */
    public static String modifySvgColor(String svgContent, String[] colorsFrom, String[] colorsTo) {
        // colorsFrom and colorsTo are parallel arrays: colorsFrom[j] is replaced by colorsTo[j].
        // Differing lengths, null arrays or empty content return null.
        if (TextUtils.isEmpty(svgContent) || colorsFrom == null || colorsTo == null || colorsFrom.length != colorsTo.length) {
            return null;
        }

        XmlPullParser pullParser = Xml.newPullParser();
        ByteArrayInputStream bais = new ByteArrayInputStream(svgContent.getBytes());
        XmlSerializer xmlSerializer = Xml.newSerializer();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            pullParser.setInput(bais, "UTF-8");
            xmlSerializer.setOutput(baos, "UTF-8");
            int eventType = pullParser.getEventType();
            // The document is rebuilt by echoing pull events into the serializer. Only document
            // start, tags, attributes and text are written; other events from next() produce no
            // output.
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        xmlSerializer.startDocument("UTF-8", true);
                        break;
                    case XmlPullParser.START_TAG:
                        xmlSerializer.startTag(null, pullParser.getName());

                        // svg根节点直接指定xmlns
                        if (pullParser.getName().equals("svg")) {
                            // The SVG namespace is written as a plain attribute on every svg
                            // element, because tags are emitted with a null namespace.
                            xmlSerializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
                        }

                        if (XmlPullParser.START_TAG == eventType) {
                            int attributeCount = pullParser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                String name = pullParser.getAttributeName(i);
                                String value = pullParser.getAttributeValue(i);
                                // svg中颜色定义以及需要修改的颜色可以为Fill，Stroke或者渐变中的stop-color
                                if ((name.equals("fill") || name.equals("stroke") || name.equals("stop-color"))
                                        && value.startsWith("#")) {
                                    // The first index whose colorsFrom entry equals the value
                                    // exactly wins. Example: from {"#000000"}, to {"#FF0000"}
                                    // turns fill="#000000" into fill="#FF0000", while fill="#000"
                                    // stays unchanged.
                                    for (int j = 0; j < colorsFrom.length; j++) {
                                        if (colorsFrom[j].equals(value)) {
                                            value = colorsTo[j];
                                            break;
                                        }
                                    }
                                }
                                xmlSerializer.attribute(null, name, value);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        xmlSerializer.endTag(null, pullParser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        xmlSerializer.text(pullParser.getText());
                        break;
                }

                eventType = pullParser.next();
            }
            xmlSerializer.endDocument();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // Any parse or write error discards the partial output and returns null.
            return null;
        }
        // toString() decodes with the platform default charset.
        return baos.toString();
    }

    /**
     * 返回Svg字符串对应的bitmap图片
     */
    public static Bitmap getSvgBitmapByString(String svgContent) {
        try {
            // The bitmap is sized from the document size, rounded up, so a width of 23.2 gives 24
            // pixels. A zero or negative size makes createBitmap throw IllegalArgumentException,
            // which, like a parse failure, is caught and gives null.
            SVG svg = SVG.getFromString(svgContent);
            Bitmap svgBitmap = Bitmap.createBitmap((int) Math.ceil(svg.getDocumentWidth()), (int) Math.ceil(svg.getDocumentHeight()), Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(svgBitmap));
            return svgBitmap;
        } catch (com.caverock.androidsvg.SVGParseException | IllegalArgumentException e) {
            //svg文件解析失败，返回null
            e.printStackTrace();
            return null;
        }
    }
}
