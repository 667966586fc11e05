/*
 * Wraps the upscaled image value returned by super resolution.
 */
package com.elrebex.base.model;

/**
 * 超分辨率结果
 */
public class AISuperResolutionResult {
    public ResultData data;

    public static class ResultData {
        public String upsample_image;
    }
}
