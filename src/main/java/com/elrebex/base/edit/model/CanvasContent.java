package com.elrebex.base.edit.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One element of a design. "type" is photo, text, svg, mark or group and decides the subclass.
 * zorder orders the elements from bottom to top; transform holds the position and size in canvas
 * units, unzoomed.
 */
public class CanvasContent {
    public String type;
    public String name;
    public int zorder;
    public float opacity = 1.0f;
    public CanvasTransform transform;
    public String customData;

    public static Class<? extends CanvasContent> classOfType(String type) {
        if ("photo".equals(type)) {
            return CanvasPhotoContent.class;
        } else if ("text".equals(type)) {
            return CanvasTextContent.class;
        } else if ("svg".equals(type)) {
            return CanvasSvgContent.class;
        } else if ("mark".equals(type)) {
            return CanvasMarkContent.class;
        } else if ("group".equals(type)) {
            return CanvasGroupContent.class;
        }
        return CanvasContent.class;
    }

    public CanvasContent clone() {
        return CanvasModel.GSON.fromJson(CanvasModel.GSON.toJson(this), getClass());
    }

    @Override
    public boolean equals(Object o) {
        return o == this || CanvasModel.same(this, o);
    }

    @Override
    public int hashCode() {
        return CanvasModel.GSON.toJson(this).hashCode();
    }

    /**
     * The relative image uris (not urls) this content uses, each once.
     */
    public List<String> getImageList() {
        List<String> imageList = new java.util.ArrayList<>();
        collectImages(imageList);
        return imageList;
    }

    void collectImages(List<String> imageList) {
    }

    /**
     * Reads a content as the class its "type" names; an unknown type is read as a plain content.
     */
    public static class Deserialiser implements JsonDeserializer<CanvasContent> {
        @Override
        public CanvasContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonElement type = json.getAsJsonObject().get("type");
            Class<? extends CanvasContent> cls = classOfType(type == null || type.isJsonNull() ? null : type.getAsString());
            if (cls == CanvasContent.class) {
                // A plain content would come back here; read its fields without this adapter.
                return CanvasModel.PLAIN_GSON.fromJson(json, CanvasContent.class);
            }
            return context.deserialize(json, cls);
        }
    }

    /**
     * Writes a content with all the fields of its own class.
     */
    public static class Serializer implements JsonSerializer<CanvasContent> {
        @Override
        public JsonElement serialize(CanvasContent src, Type typeOfSrc, JsonSerializationContext context) {
            if (src.getClass() == CanvasContent.class) {
                return CanvasModel.PLAIN_GSON.toJsonTree(src);
            }
            return context.serialize(src, src.getClass());
        }
    }
}
