/*
 * Describes one video-template job as plain public fields: three JSON file paths, a make type, and
 * lists of replaceable assets, image placements and text entries. The outer class and each nested
 * bean have a clone that builds a new object field by field. It recurses into the rect beans and
 * every list entry, so a copy can be edited without touching the original's beans; strings are
 * shared because they are immutable. None of these clone methods calls super.clone, so no
 * Cloneable marker is needed. saveToJsonString serializes the whole tree with Gson.
 */
package com.elrebex.base.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoTemplateConfig implements Serializable
{
    /**
     * Make-type codes for the type field; the values are not contiguous (1, 2, 5), so type must be
     * compared against these constants rather than used as an index.
     */
    public static final int VIDEO_MAKE_TYPE_NORMAL = 1;
    public static final int VIDEO_MAKE_TYPE_FACE_DETECT = 2;
    public static final int VIDEO_MAKE_TYPE_PERSON_SEGMENT = 5;

    public String configJsonPath;
    public String dataJsonPath;
    public String inputJsonPath;

    public int type = VIDEO_MAKE_TYPE_NORMAL;

    /**
     * Any of the three lists may be null; clone keeps a null list null, and saveToJsonString
     * leaves it out because Gson omits null fields by default.
     */
    public List<AssetBean> assets;
    public List<ImageBean> imageParam;
    public List<TextBean> textParam;

    public static class AssetBean implements Serializable
    {
        public static class FrameRectBean implements Serializable
        {
            public int width;
            public int height;
            public int centerX;
            public int centerY;
            public float rotate;

            @Override
            public FrameRectBean clone()
            {
                FrameRectBean frameRectBean = new FrameRectBean();
                frameRectBean.width = this.width;
                frameRectBean.height = this.height;
                frameRectBean.centerX = this.centerX;
                frameRectBean.centerY = this.centerY;
                frameRectBean.rotate = this.rotate;
                return frameRectBean;
            }
        }

        public static class FaceRectBean implements Serializable
        {
            public int x;
            public int y;
            public int width;
            public int height;
            public int noseX;
            public float rotate;

            @Override
            public FaceRectBean clone()
            {
                FaceRectBean faceRectBean = new FaceRectBean();
                faceRectBean.x = this.x;
                faceRectBean.y = this.y;
                faceRectBean.width = this.width;
                faceRectBean.height = this.height;
                faceRectBean.rotate = this.rotate;
                faceRectBean.noseX = this.noseX;
                return faceRectBean;
            }
        }

        public String id;
        public int w;
        public int h;
        // 替换的图片URL
        public String u;
        // GIP图片视频资源URL
        public String p;
        // 是否是脸部区域替换类型
        public boolean face;
        // 是否有背景图片
        public boolean hasBgImage;
        // 背景图片地址
        public String bgImgUrl;
        // 缩略图
        public String thumbImgUrl;
        /**
         * Both rects are optional; AssetBean.clone copies each only when it is non-null and
         * otherwise leaves the copy's field null.
         */
        public FrameRectBean frameRect;
        public FaceRectBean faceRect;

        @Override
        public AssetBean clone()
        {
            AssetBean assetBean = new AssetBean();
            assetBean.id = this.id;
            assetBean.w = this.w;
            assetBean.h = this.h;
            assetBean.u = this.u;
            assetBean.p = this.p;
            assetBean.face = this.face;
            assetBean.hasBgImage = this.hasBgImage;
            assetBean.bgImgUrl = this.bgImgUrl;
            assetBean.thumbImgUrl = this.thumbImgUrl;
            if (this.frameRect != null)
            {
                assetBean.frameRect = this.frameRect.clone();
            }

            if (this.faceRect != null)
            {
                assetBean.faceRect = this.faceRect.clone();
            }

            return assetBean;
        }
    }
    public static class ImageBean implements Serializable
    {
        public String fileName;
        public int x;
        public int y;
        public int width;
        public int height;
        /**
         * The no-arg constructor leaves scale at 0, while the three-argument constructor sets it
         * to 1, so scale has no neutral default on its own.
         */
        public float scale;
        public float rotate = 0;
        public int noseX;

        public ImageBean()
        {

        }

        /**
         * Overwrites every position field at once and resets noseX to 0, so any earlier noseX
         * value is lost on each call.
         */
        public void set(String fileName, int x, int y, int width, int height, float scale, float rotate)
        {
            this.fileName = fileName;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.rotate = rotate;
            noseX = 0;
        }

        /**
         * Places the image at the origin with scale 1 and no rotation; e.g. new ImageBean("a.png",
         * 200, 100) gives x=0, y=0, width=200, height=100, scale=1, rotate=0, noseX=0.
         */
        public ImageBean(String fileName, int width, int height)
        {
            set(fileName, 0, 0, width, height, 1, 0);
        }

        /**
         * Unlike set, clone keeps noseX, so a cloned bean is an exact field copy.
         */
        @Override
        public ImageBean clone()
        {
            ImageBean imageBean = new ImageBean();
            imageBean.fileName = this.fileName;
            imageBean.x = this.x;
            imageBean.y = this.y;
            imageBean.width = this.width;
            imageBean.height = this.height;
            imageBean.scale = this.scale;
            imageBean.rotate = this.rotate;
            imageBean.noseX = this.noseX;
            return imageBean;
        }
    }

    public static class TextBean implements Serializable
    {
        public int idx;
        public String text;
        // 背景图片地址
        public String bgImgUrl;

        @Override
        public TextBean clone()
        {
            TextBean textBean = new TextBean();
            textBean.idx = this.idx;
            textBean.text = this.text;
            textBean.bgImgUrl = this.bgImgUrl;
            return textBean;
        }
    }

    /**
     * Copies the scalar fields, then rebuilds each non-null list as a new ArrayList of cloned
     * entries; a null list stays null rather than becoming empty.
     */
    @Override
    public VideoTemplateConfig clone()
    {
        VideoTemplateConfig videoTemplateConfig = new VideoTemplateConfig();
        videoTemplateConfig.configJsonPath = this.configJsonPath;
        videoTemplateConfig.dataJsonPath = this.dataJsonPath;
        videoTemplateConfig.inputJsonPath = this.inputJsonPath;
        videoTemplateConfig.type = this.type;
        if (this.assets != null)
        {
            videoTemplateConfig.assets = new ArrayList<>();
            // Each asset entry is dereferenced to clone it, so entries in assets must be non-null;
            // the same holds for textParam below.
            for (AssetBean assetBean : this.assets)
            {
                videoTemplateConfig.assets.add(assetBean.clone());
            }
        }

        if (this.imageParam != null)
        {
            videoTemplateConfig.imageParam = new ArrayList<>();
            for (ImageBean imageBean : this.imageParam)
            {
                // Null entries are allowed in this list and are kept as null at the same index, so
                // positions in the copy line up with the original.
                videoTemplateConfig.imageParam.add(imageBean == null ? null : imageBean.clone());
            }
        }

        if (this.textParam != null)
        {
            videoTemplateConfig.textParam = new ArrayList<>();
            for (TextBean textBean : this.textParam)
            {
                videoTemplateConfig.textParam.add(textBean.clone());
            }
        }

        return videoTemplateConfig;
    }

    public String saveToJsonString()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // serializeSpecialFloatingPointValues lets NaN or infinite float fields such as scale or
        // rotate be written instead of making Gson throw IllegalArgumentException; the output is
        // then not strict JSON.
        Gson gson = gsonBuilder.serializeSpecialFloatingPointValues().create();
        return gson.toJson(this);
    }
}
