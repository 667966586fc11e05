package com.elrebex.stubserver;

import static com.elrebex.stubserver.StubServer.fail;
import static com.elrebex.stubserver.StubServer.list;
import static com.elrebex.stubserver.StubServer.map;
import static com.elrebex.stubserver.StubServer.ok;
import static com.elrebex.stubserver.StubServer.page;

import com.elrebex.stubserver.StubServer.Req;
import com.elrebex.stubserver.StubServer.Upload;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The stand-in server's user works: ids for new designs, saving a works zip (its data.json, each
 * page's data.json, images and thumb are kept and served back by URL), listing, renaming, copying
 * and deleting; H5 works, video works, and photos uploaded to moments and team albums.
 */
class Works {
    static final class Item {
        long designId;
        long typeTemplateId;
        String name;
        String imgUrl;
        String jsonUrl;
        String code;
        long videoId;
    }

    static final class Work {
        long id;
        String name;
        long templateId;
        int designType = 1;
        int sizeType;
        int width;
        int height;
        int mmWidth;
        int mmHeight;
        int mmBleed;
        long created = System.currentTimeMillis();
        long updated = created;
        long size;
        List<Item> items = new ArrayList<>();
    }

    private final StubServer server;
    private final AtomicLong ids = new AtomicLong(1000000);
    /** Per user id: works by id. */
    private final Map<Long, Map<Long, Work>> works = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Object>> videos = new ConcurrentHashMap<>();
    /** Per making (its uuid): the photos uploaded for it, by the file name of their slot. */
    private final Map<String, Map<String, byte[]>> videoPhotos = new ConcurrentHashMap<>();
    private final ExecutorService videoMaker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "stubserver-video");
        thread.setDaemon(true);
        return thread;
    });

    Works(StubServer server) {
        this.server = server;
        server.route("design/v2/generateId", this::generateIds);
        server.route("design/v2/save", this::save);
        server.route("userWorks/v2/list", req -> {
            List<Object> list = new ArrayList<>();
            userWorks(server.accounts.user(req)).values().stream().sorted(Comparator.comparingLong((Work w) -> w.updated).reversed())
                    .forEach(w -> list.add(json(w)));
            return page(list, req);
        });
        server.route("userWorks/v2/detail", req -> ok(work(server.accounts.user(req), req.l("userWorksId", -1))));
        server.route("userWorks/v2/updateTitle", req -> {
            String title = req.need("title");
            for (Work work : named(req)) {
                work.name = title;
                work.updated = System.currentTimeMillis();
            }
            return ok(null);
        });
        server.route("userWorks/v2/copy", req -> {
            Map<Long, Work> mine = userWorks(server.accounts.user(req));
            for (Work work : named(req)) {
                Work copy = StubServer.GSON.fromJson(StubServer.GSON.toJson(work), Work.class);
                copy.id = ids.incrementAndGet();
                copy.created = copy.updated = System.currentTimeMillis();
                copy.items.forEach(item -> item.designId = ids.incrementAndGet());
                mine.put(copy.id, copy);
            }
            return ok(null);
        });
        server.route("userWorks/v2/delete", req -> {
            Map<Long, Work> mine = userWorks(server.accounts.user(req));
            named(req).forEach(w -> mine.remove(w.id));
            return ok(null);
        });
        server.route("moment/uploadResource", req -> list(uploads(req)));
        server.route("teamAlbum/uploadPhotos", req -> {
            uploads(req);
            return ok(null);
        });
        server.route("common/getShareUrl", req -> ok(map("shareUrl", server.root + "files/share/" + req.i("type", 0) + "/" + req.l("materialId", 0))));
        server.route("yqx/getDesignUrl", this::h5Design);
        server.route("yqx/getShareUrl", req -> {
            Map<String, Object> page = h5Page(req);
            return ok(map("shareUrl", page.get("designUrl"), "thumbnail", page.get("thumbnail"), "name", page.get("name"), "desc", ""));
        });
        server.route("yqx/messageList", req -> {
            String code = req.need("code");
            return ok(map("messageUrl", server.store(code + "_messages.html",
                    ("<html><body><h3>Messages</h3><p>No messages for " + code + ".</p></body></html>").getBytes(StandardCharsets.UTF_8))));
        });
        server.route("yqx/uploadImage", req -> ok(map("url", server.store(req.anyFile().fileName, req.anyFile().data))));
        server.route("video/uploadImage", req -> {
            server.accounts.user(req);
            Upload file = req.anyFile();
            String name = req.p("fileName") != null ? req.p("fileName") : file.fileName;
            videoPhotos.computeIfAbsent(req.need("uuid"), k -> new ConcurrentHashMap<>()).put(name, file.data);
            return ok(map("url", server.store(req.need("uuid") + "_" + name, file.data)));
        });
        server.route("video/generateVideo", this::generateVideo);
        server.route("video/getVideoByVideoId", req -> {
            List<Object> list = new ArrayList<>();
            for (String id : req.need("videoIds").split(",")) {
                Map<String, Object> video = videos.get(Long.parseLong(id.trim()));
                if (video != null) {
                    list.add(video);
                }
            }
            return list(list);
        });
    }

    private Map<Long, Work> userWorks(Accounts.User user) {
        return works.computeIfAbsent(user.id, k -> new ConcurrentHashMap<>());
    }

    /** The user's works named by userWorksId, a list of ids joined with commas. */
    private List<Work> named(Req req) {
        Map<Long, Work> mine = userWorks(server.accounts.user(req));
        List<Work> result = new ArrayList<>();
        for (String id : req.need("userWorksId").split(",")) {
            Work work = mine.get(Long.parseLong(id.trim()));
            if (work == null) {
                throw fail(404, "no such works: " + id);
            }
            result.add(work);
        }
        return result;
    }

    Map<String, Object> work(Accounts.User user, long id) {
        Work work = userWorks(user).get(id);
        if (work == null) {
            throw fail(404, "no such works");
        }
        return json(work);
    }

    long cloudSize(Accounts.User user) {
        return userWorks(user).values().stream().mapToLong(w -> w.size).sum();
    }

    void forget(Accounts.User user) {
        works.remove(user.id);
    }

    private Map<String, Object> json(Work work) {
        List<Object> items = new ArrayList<>();
        for (Item item : work.items) {
            items.add(map("designId", item.designId, "typeTemplateId", item.typeTemplateId, "typeTemplateName", item.name,
                    "width", work.width, "height", work.height, "imgUrl", item.imgUrl, "jsonUrl", item.jsonUrl, "dataJson", item.jsonUrl,
                    "code", item.code, "videoId", item.videoId, "videoUrl", item.videoId == 0 ? null : videos.get(item.videoId).get("videoUrl"),
                    "generateStatus", item.videoId == 0 ? 0 : videos.get(item.videoId).get("generateStatus")));
        }
        return map("userWorksId", work.id, "name", work.name, "templateId", work.templateId, "designType", work.designType,
                "sizeType", work.sizeType, "width", work.width, "height", work.height, "mmWidth", work.mmWidth, "mmHeight", work.mmHeight,
                "mmBleed", work.mmBleed, "cover", work.items.isEmpty() ? null : work.items.get(0).imgUrl, "createdTimeMillis", work.created,
                "updatedTimeMillis", work.updated, "size", work.size, "shareContr", 1, "itemList", items);
    }

    private Object generateIds(Req req) {
        int num = Math.max(1, Math.min(req.i("num", 1), 1000));
        List<Long> idList = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            idList.add(ids.incrementAndGet());
        }
        return ok(map("idList", idList));
    }

    /**
     * Keeps a works zip: data.json at its root (version, size, items with designId and
     * typeTemplateId), and per item designId/data.json, images/ and thumb.png or thumb.jpg.
     */
    private Object save(Req req) throws IOException {
        Accounts.User user = server.accounts.user(req);
        Upload zip = req.file("file");
        if (zip == null) {
            throw fail(400, "missing works zip");
        }
        String dir = "works/" + user.id + "/" + Long.toHexString(System.nanoTime()) + "/";
        File root = new File(server.filesDir, dir);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(root, entry.getName());
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    throw fail(400, "bad zip entry");
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), in.readAllBytes());
                }
            }
        }
        File detailFile = new File(root, "data.json");
        if (!detailFile.isFile()) {
            throw fail(400, "the zip has no data.json");
        }
        JsonObject detail = JsonParser.parseString(new String(Files.readAllBytes(detailFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<Long, Work> mine = userWorks(user);
        long id = req.l("userWorksId", 0);
        Work work = mine.get(id);
        boolean isUpdate = work != null;
        if (work == null) {
            work = new Work();
            work.id = id > 0 ? id : ids.incrementAndGet();
        }
        work.name = req.p("title") != null ? req.p("title") : work.name;
        work.sizeType = intOf(detail, "sizeType");
        work.width = intOf(detail, "width");
        work.height = intOf(detail, "height");
        work.mmWidth = intOf(detail, "mmWidth");
        work.mmHeight = intOf(detail, "mmHeight");
        work.mmBleed = intOf(detail, "mmBleed");
        work.size = zip.data.length;
        work.updated = System.currentTimeMillis();
        List<Item> items = new ArrayList<>();
        for (JsonElement element : detail.getAsJsonArray("items")) {
            JsonObject uploaded = element.getAsJsonObject();
            Item item = new Item();
            item.designId = uploaded.get("designId").getAsLong();
            item.typeTemplateId = uploaded.has("typeTemplateId") ? uploaded.get("typeTemplateId").getAsLong() : 0;
            item.name = uploaded.has("name") ? uploaded.get("name").getAsString() : null;
            String itemDir = dir + item.designId + "/";
            if (!new File(server.filesDir, itemDir + "data.json").isFile()) {
                throw fail(400, "item " + item.designId + " has no data.json");
            }
            item.jsonUrl = server.fileUrl(itemDir + "data.json");
            for (String thumb : new String[]{"thumb.png", "thumb.jpg"}) {
                if (new File(server.filesDir, itemDir + thumb).isFile()) {
                    item.imgUrl = server.fileUrl(itemDir + thumb);
                }
            }
            items.add(item);
        }
        work.items = items;
        work.templateId = items.isEmpty() ? 0 : items.get(0).typeTemplateId;
        mine.put(work.id, work);
        return ok(map("isUpdate", isUpdate, "templateId", work.templateId, "userWorksId", work.id));
    }

    private static int intOf(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? Math.round(object.get(key).getAsFloat()) : 0;
    }

    private List<String> uploads(Req req) throws IOException {
        server.accounts.user(req);
        List<String> urls = new ArrayList<>();
        for (Upload upload : req.files.getOrDefault("files", new ArrayList<>())) {
            urls.add(server.store(upload.fileName, upload.data));
        }
        return urls;
    }

    /******************************** H5 and video *********************************/

    /** The page of an H5 work: a works code, or a template from which a new H5 work is made. */
    private Map<String, Object> h5Page(Req req) throws IOException {
        Accounts.User user = server.accounts.user(req);
        String code = req.p("code");
        for (Work work : userWorks(user).values()) {
            if (code != null && !code.isEmpty() && work.designType == 3 && code.equals(work.items.get(0).code)) {
                return h5Page(work);
            }
        }
        if (code != null && !code.isEmpty()) {
            throw fail(404, "no such H5 works");
        }
        JsonObject template = server.content.template(req, req.l("templateId", -1));
        Work work = new Work();
        work.id = ids.incrementAndGet();
        work.designType = 3;
        work.templateId = template.get("templateId").getAsLong();
        work.name = template.get("name").getAsString();
        work.width = template.get("width").getAsInt();
        work.height = template.get("height").getAsInt();
        Item item = new Item();
        item.designId = ids.incrementAndGet();
        item.code = "h5" + item.designId;
        item.typeTemplateId = work.templateId;
        item.imgUrl = template.get("previewImgUrl").getAsString();
        item.jsonUrl = server.store(item.code + ".html", ("<html><body><h3>" + work.name + "</h3><img src=\"" + item.imgUrl
                + "\" style=\"width:100%\"></body></html>").getBytes(StandardCharsets.UTF_8));
        work.items.add(item);
        userWorks(user).put(work.id, work);
        return h5Page(work);
    }

    private static Map<String, Object> h5Page(Work work) {
        Item item = work.items.get(0);
        return map("code", item.code, "designUrl", item.jsonUrl, "thumbnail", item.imgUrl, "name", work.name);
    }

    private Object h5Design(Req req) throws IOException {
        Map<String, Object> page = h5Page(req);
        return ok(map("code", page.get("code"), "designUrl", page.get("designUrl")));
    }

    /**
     * Starts making the video from the photos uploaded under the uuid (see {@link Video}): the
     * answer and the work say generateStatus 1 (making) until it is done, then 2 with its videoUrl
     * and cover; without photos it is 3 (failed).
     */
    private Object generateVideo(Req req) {
        Accounts.User user = server.accounts.user(req);
        JsonObject template = server.content.template(req, req.l("templateId", -1));
        long videoId = ids.incrementAndGet();
        Map<String, Object> video = map("videoId", videoId, "userId", user.id, "templateId", template.get("templateId").getAsLong(),
                "videoName", template.get("name").getAsString(), "previewImg", template.get("previewImgUrl").getAsString(),
                "generateStatus", 1, "createDatetime", String.valueOf(System.currentTimeMillis()),
                "finishTimeStamp", System.currentTimeMillis() + 3000);
        videos.put(videoId, video);
        Map<String, byte[]> photos = videoPhotos.getOrDefault(req.need("uuid"), new ConcurrentHashMap<>());
        String imageParams = req.p("imageParams");
        int width = template.get("width").getAsInt();
        int height = template.get("height").getAsInt();
        Work work = new Work();
        work.id = ids.incrementAndGet();
        work.designType = 2;
        work.name = template.get("name").getAsString();
        work.templateId = template.get("templateId").getAsLong();
        work.width = width;
        work.height = height;
        Item item = new Item();
        item.designId = ids.incrementAndGet();
        item.videoId = videoId;
        item.imgUrl = template.get("previewImgUrl").getAsString();
        work.items.add(item);
        userWorks(user).put(work.id, work);
        videoMaker.execute(() -> {
            Map<String, Object> made = new LinkedHashMap<>(video);
            try {
                List<byte[]> frames = Video.frames(JsonParser.parseString(imageParams == null ? "[]" : imageParams).getAsJsonArray(), photos, width, height);
                if (!frames.isEmpty()) {
                    made.put("videoUrl", server.store(videoId + ".avi", Video.avi(frames, width, height)));
                    made.put("previewImg", server.store(videoId + ".jpg", frames.get(0)));
                    item.imgUrl = (String) made.get("previewImg");
                }
                made.put("generateStatus", frames.isEmpty() ? 3 : 2);
            } catch (Exception e) {
                made.put("generateStatus", 3);
            }
            made.put("finishTimeStamp", System.currentTimeMillis());
            videos.put(videoId, made);
        });
        return ok(video);
    }
}
