/*
 * Names the canvas element that holds each business card field of a template: brand, company,
 * person, contacts, logo and QR code. It is built from a JSON string or file by Gson. Both parsers
 * report every failure as null and print the stack trace, so callers must check for null.
 */
package com.elrebex.base.model;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.Reader;

/**
 * 模板的识别信息：各项名片信息对应的画布元素
 */
public class DesignTemplateDetectInfo {
    public DesignDetectItem brand;
    public DesignDetectItem company;
    public DesignDetectItem personName;
    public DesignDetectItem address;
    public DesignDetectItem mobile;
    public DesignDetectItem areaCode;
    public DesignDetectItem telephone;
    public DesignDetectItem website;
    public DesignDetectItem email;
    public DesignDetectItem wechat;
    public DesignDetectItem qq;
    public DesignDetectItem logo;
    public DesignDetectItem qrcode;

    /**
     * 解析失败时返回null
     */
    public static DesignTemplateDetectInfo parseFromJsonString(String json) {
        try {
            // Fields that are absent from the JSON stay null, so callers must also null-check each
            // item they use.
            return new Gson().fromJson(json, DesignTemplateDetectInfo.class);
        } catch (Exception e) {
            // Catches every exception, malformed JSON included, so a bad string gives null rather
            // than throwing.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文件不存在或解析失败时返回null
     */
    public static DesignTemplateDetectInfo parseFromJsonFile(String path) {
        // try-with-resources closes the reader even when parsing fails. A missing file throws
        // FileNotFoundException, which is caught below.
        try (Reader reader = new FileReader(path)) {
            return new Gson().fromJson(reader, DesignTemplateDetectInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
