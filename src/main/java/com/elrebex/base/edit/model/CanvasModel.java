package com.elrebex.base.edit.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The JSON form of one design page, read and written with Gson. Field names are the JSON names:
 * {"version": "...", "data": {"width", "height", "background", "contents": [...]}}. Each content
 * carries its "type" (photo, text, svg, mark, group), which picks its class when read.
 */
public class CanvasModel {
    /**
     * Reads and writes contents by their "type". clone and equals on the model classes go through
     * it, so a copy is deep and two objects are equal when their JSON is.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser())
            .registerTypeAdapter(CanvasContent.class, new CanvasContent.Serializer())
            .create();
    static final Gson PLAIN_GSON = new Gson();

    public String version;
    public CanvasData data;

    public static class CanvasData {
        public int width;
        public int height;
        public CanvasBackground background;
        public List<CanvasContent> contents;
        public String customData;
    }

    public static CanvasModel parseFromJsonFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return parseFromJsonString(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empty or malformed JSON gives null.
     */
    public static CanvasModel parseFromJsonString(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            return GSON.fromJson(jsonStr, CanvasModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    public boolean saveToJsonFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File parent = new File(filePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(filePath)) {
            out.write(toJsonString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public CanvasModel clone() {
        return copy(this, CanvasModel.class);
    }

    /**
     * The relative image uris (not starting with http) the design uses, each once.
     */
    public List<String> getImageList() {
        List<String> imageList = new ArrayList<>();
        if (data == null) {
            return imageList;
        }
        if (data.background != null) {
            data.background.collectImages(imageList);
        }
        if (data.contents != null) {
            for (CanvasContent content : data.contents) {
                content.collectImages(imageList);
            }
        }
        return imageList;
    }

    /**
     * How to fit this design into a page of another size: {scale, x, y}. fillType 0 covers the new
     * page, 1 shows all of the design in it; alignType 101 puts it top-left, 102 bottom-right,
     * anything else centres it. Example: 1000x1000 into 1000x2000 gives {2, -500, 0} covering and
     * {1, 0, 500} fitting.
     */
    public float[] getAdjustTransform(int fillType, int alignType, int width, int height) {
        float[] transform = new float[]{1.0f, 0, 0};
        if (data == null || data.width <= 0 || data.height <= 0) {
            return transform;
        }
        float widthScale = (float) width / data.width;
        float heightScale = (float) height / data.height;
        if (0 == fillType) {
            transform[0] = Math.max(widthScale, heightScale);
        } else if (1 == fillType) {
            transform[0] = Math.min(widthScale, heightScale);
        } else {
            transform[0] = widthScale;
        }
        if (101 == alignType) {
            transform[1] = 0;
            transform[2] = 0;
        } else if (102 == alignType) {
            transform[1] = width - data.width * transform[0];
            transform[2] = height - data.height * transform[0];
        } else {
            transform[1] = (width - data.width * transform[0]) / 2.0f;
            transform[2] = (height - data.height * transform[0]) / 2.0f;
        }
        return transform;
    }

    static <T> T copy(T src, Class<T> cls) {
        return GSON.fromJson(GSON.toJson(src), cls);
    }

    static boolean same(Object a, Object b) {
        return b != null && a.getClass() == b.getClass() && GSON.toJson(a).equals(GSON.toJson(b));
    }

    static void addImage(List<String> imageList, String uri) {
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http") && !imageList.contains(uri)) {
            imageList.add(uri);
        }
    }
}
