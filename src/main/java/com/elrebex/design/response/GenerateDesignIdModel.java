/*
 * Response holder that pairs a generated design id with an image domain string, each behind a
 * plain getter and setter.
 */
package com.elrebex.design.response;

public class GenerateDesignIdModel
{
    private long designId;
    private String imgDomain;

    public void setDesignId(long designId) {
        this.designId = designId;
    }

    public void setImgDomain(String imgDomain) {
        this.imgDomain = imgDomain;
    }

    public long getDesignId() {
        return designId;
    }

    public String getImgDomain() {
        return imgDomain;
    }
}
