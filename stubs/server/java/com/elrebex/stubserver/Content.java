/*
 * Serves catalogue routes from content.json, which is read once in the constructor, after which
 * the sample images get their derived fields. Every route builds its answer through where().
 * where() tests the filter against the stored entries, so filters can read the "_" keys. It
 * returns deep copies with those keys removed, so marked() and the recommendList handler can add
 * isCollect or imgUrl without changing the data. Collections and template use counts are kept in
 * memory by user id. New collections go first, with System.nanoTime() as the collectId.
 * collectList skips entries whose detail now fails.
 */
package com.elrebex.stubserver;

import static com.elrebex.stubserver.StubServer.fail;
import static com.elrebex.stubserver.StubServer.list;
import static com.elrebex.stubserver.StubServer.map;
import static com.elrebex.stubserver.StubServer.ok;
import static com.elrebex.stubserver.StubServer.page;

import com.elrebex.stubserver.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The stand-in server's templates, categories, tags, search, materials and collections, read from
 * its data folder (content.json beside images/ and canvas/). Each sample image gets the MD5 of its
 * URL and the result of its tool, computed at start. In content.json a string "res:path"
 * is the URL of a data file and "file:path" the text of one (a template page's canvas JSON); keys
 * starting with "_" are the server's own (tags, keywords, groups) and are not sent.
 */
class Content {
    private final StubServer server;
    private final JsonObject data;
    /** Per user: collected (type, typeId) in the order they were added. */
    private final Map<Long, List<long[]>> collects = new ConcurrentHashMap<>();
    private final Map<Long, Integer> templateUses = new ConcurrentHashMap<>();

    Content(StubServer server) throws IOException {
        this.server = server;
        byte[] json = server.resolvedResource("content.json");
        data = resolve(JsonParser.parseString(new String(json, StandardCharsets.UTF_8))).getAsJsonObject();
        for (JsonElement element : data.getAsJsonArray("sampleImages")) {
            JsonObject sample = element.getAsJsonObject();
            String url = sample.get("oriImgUrl").getAsString();
            sample.addProperty("oriImgUrlMd5", Ai.md5(url));
            BufferedImage image = Images.read(server.served(url.substring(server.root.length())));
            BufferedImage result = null;
            switch (sample.get("_type").getAsString()) {
                case "matting":
                case "aiBG":
                    result = Images.cutout(image, Images.foreground(image));
                    break;
                case "superResolution":
                    result = Images.scale(image, image.getWidth() * 2, image.getHeight() * 2);
                    break;
                case "removeWatermark":
                    result = Images.median(image);
                    break;
                default:
            }
            if (result != null) {
                sample.addProperty("result", server.store("sample.png", Images.png(result)));
            }
        }

        server.route("template/homeCategoryList", req -> page(all("homeCategories"), req));
        server.route("template/v2/homeCategoryList", req -> page(all("homeCategories"), req));
        server.route("template/categoryGroupList", req -> page(where("templateCategoryGroups", o -> !bool(o, "_h5")), req));
        server.route("yqx/categoryGroupList", req -> page(where("templateCategoryGroups", o -> bool(o, "_h5")), req));
        server.route("template/categoryList", this::categories);
        server.route("yqx/categoryList", this::categories);
        server.route("template/searchKeywordList", this::searchKeywords);
        server.route("template/v2/searchList", req -> page(marked(req, searchTemplates(req, false)), req));
        server.route("yqx/searchList", req -> page(marked(req, searchTemplates(req, true)), req));
        server.route("template/v2/recommendList", req -> page(marked(req, recommend(req)), req));
        server.route("template/recommendList", req -> {
            List<JsonObject> templates = marked(req, where("templates",
                    o -> o.get("designType").getAsInt() == req.i("templateType", 1) && id(o, "templateId") != req.l("templateId", 0)));
            templates.forEach(t -> t.add("imgUrl", t.get("previewImgUrl")));
            return ok(StubServer.pageOf(templates, req));
        });
        server.route("template/v2/detail", req -> ok(template(req, req.l("templateId", -1))));
        server.route("yqx/templateDetail", req -> ok(template(req, req.l("templateId", -1))));
        server.route("template/commonList", req -> page(where("dimensions",
                o -> req.p("cate") == null || req.p("cate").isEmpty() || req.p("cate").equals(str(o, "_cate"))), req));
        server.route("template/v2/useHit", req -> {
            templateUses.merge(template(req, req.l("templateId", -1)).get("templateId").getAsLong(), 1, Integer::sum);
            return ok(null);
        });
        server.route("spliceTemplate/getSpliceTemplateTagList", req -> list(all("spliceTags")));
        server.route("spliceTemplate/getSpliceTemplateList", req -> page(marked(req, where("templates",
                o -> bool(o, "_gridSplice") && o.get("_spliceImgCount").getAsInt() == req.i("imageCount", 0)
                        && (req.p("spliceTemplateTagId") == null || has(o, "_spliceTags", req.l("spliceTemplateTagId", 0))))), req));
        server.route("spliceTemplate/getDefault", this::defaultSplice);

        server.route("collect/v2/add", this::collect);
        server.route("collect/v2/delete", req -> uncollect(req, req.l("typeId", -1)));
        server.route("template/deleteCollect", req -> uncollect(req, req.l("templateId", -1)));
        server.route("collect/v2/list", this::collectList);

        server.route("material/typeface/list", req -> page(all("typefaces"), req));
        server.route("material/typeface/detail", req -> ok(first(where("typefaces",
                o -> str(o, "psdTypefaceName").equals(req.p("psdTypefaceName"))), "no such typeface")));
        server.route("material/typeface/cut", this::cutTypefaces);
        server.route("material/vein/list", req -> page(all("textures"), req));
        server.route("material/wordTemplate/groupList", req -> page(all("wordTemplateTags"), req));
        server.route("material/wordTemplate/listByGroup", req -> page(where("wordTemplates",
                o -> id(o, "_group") == req.l("wordTemplateGroupId", -1)), req));
        server.route("sticky/tagList", req -> list(all("stickyTags")));
        server.route("sticky/searchList", req -> page(where("stickies", o -> req.p("keyword") != null
                ? matches(o, req.p("keyword")) : id(o, "stickyTagId") == req.l("stickyTagId", -1)), req));
        server.route("photo/wallpaperCategory/list", req -> page(all("wallpaperTags"), req));
        server.route("photo/wallpaperCategory/listPhoto", req -> page(where("photos",
                o -> id(o, "_wallpaperCategoryId") == req.l("wallpaperCategoryId", -1)), req));
        server.route("photo/photoCategory/list", req -> page(all("photoTags"), req));
        server.route("photo/photoCategory/listPhoto", req -> page(where("photos",
                o -> id(o, "_photoCategoryId") == req.l("photoCategoryId", -1)), req));
        server.route("photo/searchList", this::gallery);
        server.route("style/list", req -> page(where("effects", o -> o.get("type").getAsInt() == req.i("type", 0)), req));
        server.route("style/listAllTag", req -> list(where("styleTags",
                o -> req.i("isUseInBackground", -1) == -1 || o.get("_background").getAsInt() == req.i("isUseInBackground", -1))));
        server.route("style/listByStyleTagId", req -> page(where("styles", o -> id(o, "_styleTagId") == req.l("styleTagId", -1)), req));
        server.route("style/listCutImageTemplate", req -> page(where("styles", o -> bool(o, "_cutImage")), req));
        server.route("watermarkTemplate/listAllTag", req -> list(all("watermarkTags")));
        server.route("watermarkTemplate/listByTagId", req -> page(where("watermarks",
                o -> id(o, "_tag") == req.l("watermarkTemplateTagId", -1)), req));
        server.route("common/bannerList", req -> list(all("banners")));
        server.route("tools/get/exampleImg", req -> list(where("sampleImages", o -> str(o, "_type").equals(req.p("type")))));
        server.route("ai/styleFlux/list", req -> list(where("aiStyles", o -> "filter".equals(req.p("ctype")) == bool(o, "_filter"))));
        server.route("aiPaintingTemplateFlux/list", req -> page(all("aiPaintingTemplates"), req));
        server.route("aiBackgroundType/XL/list", req -> page(all("aiBackgroundCategories"), req));
        server.route("aiBackgroundList/XL/list", req -> list(where("aiBackgrounds", o -> id(o, "_category") == req.l("typeId", -1))));
    }

    /******************************** data *********************************/

    /** Puts the text of each "file:path" in its place (the "res:" URLs are the data file's, resolved as it is read). */
    private JsonElement resolve(JsonElement element) throws IOException {
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), resolve(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(resolve(item));
            }
            return array;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("file:")) {
            return new JsonPrimitive(new String(server.resolvedResource(element.getAsString().substring(5)), StandardCharsets.UTF_8));
        }
        return element;
    }

    /** Copies of a section's entries, without the server's own keys. */
    List<JsonObject> where(String section, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(section)) {
            JsonObject object = element.getAsJsonObject();
            if (filter.test(object)) {
                JsonObject copy = object.deepCopy();
                object.keySet().stream().filter(k -> k.startsWith("_")).forEach(copy::remove);
                result.add(copy);
            }
        }
        return result;
    }

    List<JsonObject> all(String section) {
        return where(section, o -> true);
    }

    private static JsonObject first(List<JsonObject> list, String missing) {
        if (list.isEmpty()) {
            throw fail(404, missing);
        }
        return list.get(0);
    }

    private static long id(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : Long.MIN_VALUE;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static boolean has(JsonObject o, String key, long value) {
        if (o.has(key)) {
            for (JsonElement element : o.getAsJsonArray(key)) {
                if (element.getAsLong() == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether keyword is in the entry's name or in its keywords. */
    private static boolean matches(JsonObject o, String keyword) {
        String lower = keyword.toLowerCase(Locale.ROOT);
        return (str(o, "name") + " " + str(o, "_keywords")).toLowerCase(Locale.ROOT).contains(lower);
    }

    /******************************** templates *********************************/

    private Object categories(Req req) {
        long group = req.l("templateCategoryGroupId", -1);
        return page(where("templateCategories", o -> id(o, "_group") == group), req);
    }

    private Object searchKeywords(Req req) {
        String keyword = req.p("keyword") == null ? "" : req.p("keyword");
        List<Object> result = new ArrayList<>();
        for (JsonObject template : where("templates", o -> matches(o, keyword))) {
            result.add(map("searchName", str(template, "name"), "keyword", str(template, "name")));
        }
        return list(result);
    }

    /** By tag (and size), or by keyword: fuzzySearch 1 (a category's name) or 2 (a user's search) matches a part of the name or keywords, 0 the whole name. */
    private List<JsonObject> searchTemplates(Req req, boolean h5) {
        String keyword = req.p("keyword");
        long tag = req.l("templateTagId", -1);
        int width = req.i("width", 0);
        int height = req.i("height", 0);
        return where("templates", o -> (o.get("designType").getAsInt() == 3) == h5 && !bool(o, "_gridSplice")
                && (keyword != null
                    ? (req.i("fuzzySearch", 0) != 0 ? matches(o, keyword) : str(o, "name").equalsIgnoreCase(keyword))
                    : has(o, "_tags", tag) && (width <= 0 || sameRatio(o, width, height))));
    }

    private static boolean sameRatio(JsonObject o, int width, int height) {
        return height > 0 && Math.abs((double) o.get("width").getAsInt() / o.get("height").getAsInt() - (double) width / height) < 0.01;
    }

    /** Templates like templateId (sharing a tag), of the given size, or posters that splice the given number of photos. */
    private List<JsonObject> recommend(Req req) {
        if (req.p("isSplice") != null) {
            return where("templates", o -> o.has("_spliceImgCount") && !bool(o, "_gridSplice")
                    && o.get("_spliceImgCount").getAsInt() == req.i("spliceImgCount", 0));
        }
        if (req.p("templateId") != null) {
            long templateId = req.l("templateId", -1);
            JsonObject source = null;
            for (JsonElement element : data.getAsJsonArray("templates")) {
                if (id(element.getAsJsonObject(), "templateId") == templateId) {
                    source = element.getAsJsonObject();
                }
            }
            JsonArray tags = source == null ? new JsonArray() : source.getAsJsonArray("_tags");
            return where("templates", o -> {
                boolean shared = false;
                for (JsonElement tag : tags) {
                    shared |= has(o, "_tags", tag.getAsLong());
                }
                return shared && id(o, "templateId") != templateId && o.get("designType").getAsInt() != 3;
            });
        }
        return where("templates", o -> o.get("designType").getAsInt() == 1 && !bool(o, "_gridSplice")
                && sameRatio(o, req.i("width", 0), req.i("height", 0)));
    }

    /** Marks the templates the user has collected. */
    private List<JsonObject> marked(Req req, List<JsonObject> templates) {
        Accounts.User user = server.accounts.optionalUser(req);
        for (JsonObject template : templates) {
            boolean collected = user != null && collected(user, template.get("designType").getAsInt() == 3 ? 3 : 1, id(template, "templateId"));
            template.addProperty("isCollect", collected ? 1 : 0);
        }
        return templates;
    }

    JsonObject template(Req req, long templateId) {
        return first(marked(req, where("templates", o -> id(o, "templateId") == templateId)), "no such template");
    }

    private Object defaultSplice(Req req) {
        int count = req.i("imageCount", 0);
        List<JsonObject> list = where("templates", o -> bool(o, "_spliceDefault") && o.get("_spliceImgCount").getAsInt() == count);
        if (list.isEmpty()) {
            list = where("templates", o -> bool(o, "_spliceDefault"));
        }
        return ok(first(marked(req, list), "no splice template"));
    }

    /******************************** collections *********************************/

    private boolean collected(Accounts.User user, int type, long typeId) {
        for (long[] entry : collects.getOrDefault(user.id, new ArrayList<>())) {
            if (entry[0] == type && entry[1] == typeId) {
                return true;
            }
        }
        return false;
    }

    private Object collect(Req req) {
        Accounts.User user = server.accounts.user(req);
        int type = req.i("type", 0);
        long typeId = req.l("typeId", -1);
        detail(req, user, type, typeId);
        if (!collected(user, type, typeId)) {
            collects.computeIfAbsent(user.id, k -> new ArrayList<>()).add(0, new long[]{type, typeId, System.nanoTime()});
        }
        return ok(null);
    }

    private Object uncollect(Req req, long typeId) {
        Accounts.User user = server.accounts.user(req);
        int type = req.i("type", 0);
        collects.getOrDefault(user.id, new ArrayList<>()).removeIf(e -> e[0] == type && e[1] == typeId);
        return ok(null);
    }

    /** The collected template (type 1, or 3 for H5) or work (type 2). */
    private Object detail(Req req, Accounts.User user, int type, long typeId) {
        if (type == 1 || type == 3) {
            return template(req, typeId);
        }
        if (type == 2) {
            return server.works.work(user, typeId);
        }
        throw fail(400, "unknown collect type");
    }

    private Object collectList(Req req) {
        Accounts.User user = server.accounts.user(req);
        List<Object> result = new ArrayList<>();
        for (long[] entry : new ArrayList<>(collects.getOrDefault(user.id, new ArrayList<>()))) {
            try {
                result.add(map("collectId", entry[2], "type", (int) entry[0], "typeId", entry[1],
                        "detail", detail(req, user, (int) entry[0], entry[1])));
            } catch (StubServer.Failure gone) {
                // a collected work that was deleted since
            }
        }
        return page(result, req);
    }

    /******************************** materials *********************************/

    /** The font of each {psdTypefaceName, content}; the stand-in sends the whole font rather than cutting it to the characters. */
    private Object cutTypefaces(Req req) {
        List<Object> result = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(req.need("contentList")).getAsJsonArray()) {
            String name = str(element.getAsJsonObject(), "psdTypefaceName");
            for (JsonObject typeface : where("typefaces", o -> str(o, "psdTypefaceName").equals(name))) {
                result.add(map("psdTypefaceName", name, "url", str(typeface, "fileUrl")));
            }
        }
        return list(result);
    }

    /** A GalleryModel: one page of the photos of the type, and of the keyword when one is given. */
    private Object gallery(Req req) {
        String keyword = req.p("keyword");
        return ok(StubServer.pageOf(where("photos", o -> id(o, "_type") == req.i("type", 0) && (keyword == null || matches(o, keyword))), req));
    }
}
