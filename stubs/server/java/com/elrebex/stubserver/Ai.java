package com.elrebex.stubserver;

import static com.elrebex.stubserver.StubServer.fail;
import static com.elrebex.stubserver.StubServer.list;
import static com.elrebex.stubserver.StubServer.map;
import static com.elrebex.stubserver.StubServer.ok;

import com.elrebex.stubserver.StubServer.Req;
import com.elrebex.stubserver.StubServer.Upload;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's AI tools: each computes its result from its input with the plain image
 * work of {@link Images} (or, for writing, a text built from the prompt), in one queue, and keeps
 * the app's shape: upload, submit a task, poll it (pending until done, with the queue position in
 * currentSeq/seqTotal), cancel it. Every task takes one of the user's AI uses.
 */
class Ai {
    /**
     * One queued job. The order field ranks it against other tasks when counting its place in the
     * queue.
     */
    private static final class Task {
        final String id;
        final long order;
        /**
         * Volatile because the request thread that submits or cancels the job and the threads that
         * poll it are different.
         */
        volatile Future<Object> future;
        volatile boolean canceled;

        Task(String id, long order) {
            this.id = id;
            this.order = order;
        }
    }

    private final StubServer server;
    /**
     * A single worker thread, so tasks run one at a time in the order they were submitted. As a
     * daemon thread it does not keep the JVM alive.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "stubserver-ai");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Numbers both task ids and chat ids, so "task3" and "chat4" draw from one sequence and each
     * id is unique.
     */
    private final AtomicLong counter = new AtomicLong();
    /**
     * Entries are never removed, so a finished task can still be polled and is still scanned by
     * queued.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final Map<String, List<String>> chats = new ConcurrentHashMap<>();

    Ai(StubServer server) {
        this.server = server;
        for (String path : new String[]{"tools/img/aiFilter/upload", "tools/img/expand/upload", "tools/instanceAndTextSegment/upload",
                "tools/superResolution/upload", "aiBackground/upload"}) {
            // The stored URL is answered under both imgUrl and imageUrl.
            server.route(path, req -> {
                String url = upload(req);
                return ok(map("imgUrl", url, "imageUrl", url));
            });
        }
        server.route("tools/uploadAiPaintingImage", req -> ok(map("referenceImageUrl", upload(req))));

        // The payload a poll returns while the task is unfinished. It is one map shared by every
        // route that passes it.
        Map<String, Object> pendingImage = map("code", -1);
        server.route("tools/img/aiFilter/exe", req -> submit(req, true, () ->
                imageResult(Images.filter(image(req.need("imgUrl")), req.i("filter_id", 0)))));
        server.route("tools/img/aiFilter/get/result", req -> poll(req, pendingImage));
        server.route("tools/img/expand/exe", req -> submit(req, true, () -> imageResult(Images.expand(image(req.need("imgUrl")),
                req.i("target_w", 0), req.i("target_h", 0), req.i("img_pos_x", 0), req.i("img_pos_y", 0),
                req.i("img_width", 0), req.i("img_height", 0), req.i("img_rotate", 0)))));
        server.route("tools/img/expand/get/result", req -> poll(req, pendingImage));
        server.route("tools/remove/watermark", req -> {
            // The upload is decoded before submit, so an unreadable file fails the request before
            // an AI use is charged.
            BufferedImage image = Images.read(req.anyFile().data);
            return submit(req, true, () -> imageResult(Images.median(image)));
        });
        server.route("tools/remove/watermark/result", req -> poll(req, pendingImage));
        for (String path : new String[]{"tools/img/aiFilter/cancel", "tools/img/expand/cancel", "tools/remove/watermark/cancel",
                "aiBackground/task/cancel"}) {
            server.route(path, req -> cancel(Collections.singletonList(req.need("taskId"))));
        }

        server.route("tools/instanceAndTextSegment", req -> submit(req, false, () -> segment(image(req.need("imgUrl")))));
        server.route("tools/instanceAndTextSegment/result", req -> sampleOrPoll(req, this::segment, pendingImage));

        // Done at once on the request thread, with no task and no charge. The use is taken
        // separately by decreaseImageSuperResolutionQuota.
        server.route("tools/doImageSuperResolution", req -> {
            server.accounts.user(req);
            return ok(upscale(Images.read(req.anyFile().data)));
        });
        server.route("tools/doImageSuperResolution/v2", req -> submit(req, true, () -> {
            BufferedImage image = image(req.need("imgUrl"));
            // Resizes only when need_resize parses as true and both targets are positive. For
            // example, need_resize=true with target_w=0 falls back to doubling.
            boolean resize = Boolean.parseBoolean(req.p("need_resize")) && req.i("target_w", 0) > 0 && req.i("target_h", 0) > 0;
            return resize ? map("data", map("upsample_image", store(Images.scale(image, req.i("target_w", 0), req.i("target_h", 0)))))
                    : upscale(image);
        }));
        // Unlike most image routes, a pending super-resolution poll answers an empty map rather
        // than code -1.
        server.route("tools/superResolution/result", req -> sampleOrPoll(req, this::upscale, map()));
        server.route("tools/decreaseImageSuperResolutionQuota", req -> {
            server.accounts.useAi(server.accounts.user(req));
            return ok(null);
        });

        server.route("tools/cutImage", req -> {
            BufferedImage image = Images.read(req.anyFile().data);
            return submit(req, false, () -> mask(image));
        });
        server.route("tools/getCutImageResult", req -> sampleOrPoll(req, this::mask, pendingImage));
        server.route("tools/doImageInpaint", this::inpaint);
        server.route("tools/getImageInpaintResult", req -> poll(req, pendingImage));
        server.route("tools/doImagePortrait", this::portrait);

        server.route("aiPainting/plus/batch/exe", this::paint);
        server.route("aiPainting/plus/get/result", req -> poll(req, map()));
        // Takes every taskId value, since one painting request creates up to four tasks.
        server.route("tools/aiPainting/task/v2/cancel", req -> cancel(req.all("taskId")));
        server.route("aiBackground/plus/exe", this::background);
        server.route("aiBackground/plus/get/result", req -> poll(req, map()));

        server.route("tools/createChat", req -> {
            server.accounts.user(req);
            String chatId = "chat" + counter.incrementAndGet();
            chats.put(chatId, new ArrayList<>());
            return ok(map("chatId", chatId));
        });
        server.route("tools/creation", this::write);
        server.route("tools/getChatResult", req -> {
            // Pending gives a null result entry, answered as an empty list. A finished task gives
            // a one-item list holding the chat map from write.
            Object result = poll(req, null);
            @SuppressWarnings("unchecked")
            Object text = ((Map<String, Object>) result).get("result");
            return text == null ? list(new ArrayList<>()) : list(Collections.singletonList(text));
        });
        // Runs on the request thread and looks up no user.
        server.route("common/grab", req -> ok(extract(req.need("content"))));
    }

    /******************************** tasks *********************************/

    private Object submit(Req req, boolean chargeable, Callable<Object> work) {
        // Looking up the user first means a request that fails there is not charged. A chargeable
        // task takes its use before it runs, so a later failure or cancel still costs it.
        Accounts.User user = server.accounts.user(req);
        if (chargeable) {
            server.accounts.useAi(user);
        }
        // The id and order come from the same counter, so later submissions get a larger order.
        Task task = new Task("task" + counter.incrementAndGet(), counter.get());
        task.future = queue.submit(work);
        tasks.put(task.id, task);
        return queued(ok(map("taskId", task.id)), task);
    }

    /** Puts the task's place in the queue into currentSeq of seqTotal. */
    private Map<String, Object> queued(Map<String, Object> answer, Task task) {
        // Counts every unfinished task, and as ahead those with order up to this one, itself
        // included. With unfinished tasks of order 3 (running), 5 (this one) and 7, currentSeq is
        // 2 and seqTotal is 3. A cancelled future counts as done and drops out.
        int ahead = 0, waiting = 0;
        for (Task other : tasks.values()) {
            if (!other.future.isDone()) {
                waiting++;
                ahead += other.order <= task.order ? 1 : 0;
            }
        }
        answer.put("currentSeq", ahead);
        answer.put("seqTotal", waiting);
        return answer;
    }

    private Object poll(Req req, Object pending) throws Exception {
        Task task = tasks.get(req.need("taskId"));
        if (task == null) {
            throw fail(2003, "no such task");
        }
        // Checked before completion, so a cancelled task reports 2004 even if its work had already
        // finished.
        if (task.canceled) {
            throw fail(2004, "task canceled");
        }
        if (!task.future.isDone()) {
            return queued(ok(pending), task);
        }
        try {
            return queued(ok(task.future.get()), task);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // A Failure thrown inside the work, such as 2002 for a missing image, reaches the app
            // with its own code. Any other exception becomes 2005.
            if (cause instanceof StubServer.Failure) {
                throw (StubServer.Failure) cause;
            }
            throw fail(2005, "task failed: " + cause);
        }
    }

    private interface ImageWork {
        Map<String, Object> apply(BufferedImage image) throws IOException;
    }

    /** Without a taskId, the work done at once on the sample image named by oriImgUrlMd5; else the task polled. */
    private Object sampleOrPoll(Req req, ImageWork ofSample, Object pending) throws Exception {
        String taskId = req.p("taskId");
        // A sample result is computed on the request thread with no task and no charge.
        return taskId == null || taskId.isEmpty() ? ok(ofSample.apply(sample(req))) : poll(req, pending);
    }

    private Object cancel(List<String> taskIds) {
        // Unknown ids are skipped, and the answer is success either way.
        for (String taskId : taskIds) {
            Task task = tasks.get(taskId);
            if (task != null) {
                // The flag is set before the interrupting cancel, so a poll reports 2004 rather
                // than reading a cancelled future.
                task.canceled = true;
                task.future.cancel(true);
            }
        }
        return ok(null);
    }

    /******************************** images *********************************/

    private String upload(Req req) throws IOException {
        server.accounts.user(req);
        Upload file = req.anyFile();
        // Decoded only to reject non-images before they are stored. The decoded picture itself is
        // discarded.
        Images.read(file.data);
        return server.store(file.fileName, file.data);
    }

    /** A picture this server handed out (an upload or a data file); the stand-in fetches nothing from elsewhere. */
    private BufferedImage image(String url) throws IOException {
        // Only URLs under server.root resolve, by the path after root. Any other URL, or a path
        // served returns null for, fails with 2002.
        byte[] data = url.startsWith(server.root) ? server.served(url.substring(server.root.length())) : null;
        if (data == null) {
            throw fail(2002, "image not found: " + url);
        }
        return Images.read(data);
    }

    /** A sample image, named by the MD5 of its URL (oriImgUrlMd5, which Content gives each sample at start). */
    private BufferedImage sample(Req req) throws IOException {
        String md5 = req.need("oriImgUrlMd5");
        // The MD5 is matched case-insensitively, and the first matching sample wins.
        for (JsonObject sample : server.content.where("sampleImages", o -> o.get("oriImgUrlMd5").getAsString().equalsIgnoreCase(md5))) {
            return image(sample.get("oriImgUrl").getAsString());
        }
        throw fail(2002, "no such sample image");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The positive BigInteger avoids a sign, and %032x restores leading zeros, so the
            // result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private String store(BufferedImage image) throws IOException {
        return server.store("ai.png", Images.png(image));
    }

    private Map<String, Object> imageResult(BufferedImage image) throws IOException {
        return map("code", 0, "imgUrl", store(image));
    }

    private Map<String, Object> upscale(BufferedImage image) throws IOException {
        // Doubles both sides, so 300x200 becomes 600x400.
        return map("data", map("upsample_image", store(Images.scale(image, image.getWidth() * 2, image.getHeight() * 2))));
    }

    /** The foreground mask, white on black. */
    private Map<String, Object> mask(BufferedImage image) throws IOException {
        return map("code", 0, "imageUrl", store(Images.maskImage(Images.foreground(image), image.getWidth(), image.getHeight())));
    }

    /**
     * The foreground's regions: large ones are instances (a region taller than wide counts as a
     * person), small flat ones are text. Each has its box {left, top, right, bottom} and mask.
     */
    private Map<String, Object> segment(BufferedImage image) throws IOException {
        int width = image.getWidth(), height = image.getHeight();
        List<Object> instances = new ArrayList<>();
        List<Object> texts = new ArrayList<>();
        for (List<Integer> region : Images.regions(Images.foreground(image), width, height)) {
            // Region entries are flat pixel indexes into a width*height mask, which is rebuilt
            // here for each region.
            boolean[] mask = new boolean[width * height];
            region.forEach(i -> mask[i] = true);
            int[] box = Images.bounds(mask, width);
            // The box edges are inclusive, hence the +1. score is the share of the box the region
            // fills, so 50 pixels in a 10x10 box scores 0.5.
            int w = box[2] - box[0] + 1, h = box[3] - box[1] + 1;
            Map<String, Object> item = map("box", box, "mask", store(Images.maskImage(mask, width, height)),
                    "score", Math.min(1.0, region.size() / (double) (w * h)));
            // The threshold is an integer 1% of the image, 8000 pixels for 1000x800. Small regions
            // that are not flat enough for text are dropped.
            if (region.size() >= width * height / 100) {
                item.put("cls_name", h > w * 1.3 ? "person" : "object");
                instances.add(item);
            } else if (h < height / 8 && w > h) {
                texts.add(item);
            }
        }
        return map("code", 0, "data", map("instance_seg", instances, "text_seg", texts));
    }

    private Object inpaint(Req req) throws Exception {
        // imageFile is preferred, and any uploaded file is used when it is absent.
        BufferedImage image = Images.read(req.file("imageFile") != null ? req.file("imageFile").data : req.anyFile().data);
        Upload maskFile = req.file("maskFile");
        if (maskFile == null) {
            throw fail(400, "missing maskFile");
        }
        // Pixels that maskOf marks become unknown and are filled. The rest are kept as they are.
        boolean[] known = Images.not(Images.maskOf(Images.read(maskFile.data), image.getWidth(), image.getHeight()));
        return submit(req, true, () -> map("code", 0, "imageUrl", store(Images.fill(image, known))));
    }

    /** The person cut out of the photo (smoothed by beautifyLevel), with where it stood in it. */
    private Object portrait(Req req) throws IOException {
        server.accounts.user(req);
        // beautifyLevel is clamped to 0..5, and portraits are not charged.
        BufferedImage image = Images.smooth(Images.read(req.anyFile().data), Math.max(0, Math.min(req.i("beautifyLevel", 0), 5)));
        boolean[] mask = Images.foreground(image);
        int[] box = Images.bounds(mask, image.getWidth());
        if (box == null) {
            throw fail(2006, "no person found");
        }
        // The cutout is cropped to the inclusive foreground box. trans_x and trans_y give where
        // that box began in the photo.
        BufferedImage cut = Images.cutout(image, mask).getSubimage(box[0], box[1], box[2] - box[0] + 1, box[3] - box[1] + 1);
        return ok(map("code", 0, "imgUrl", null, "data", map("result_image", store(cut), "trans_x", box[0], "trans_y", box[1], "scale", 1)));
    }

    /** batchCount tasks, each painting picCount pictures of the prompt in the style modelId (over the reference image, if any). */
    private Object paint(Req req) {
        // The model id is appended to the prompt, so the same prompt in another style paints
        // differently. A missing modelId appends "#null".
        String prompt = (req.p("prompt") == null ? "" : req.p("prompt")) + "#" + req.p("modelId");
        String reference = req.p("referenceImageUrl");
        int picCount = Math.max(1, Math.min(req.i("picCount", 1), 4));
        int batchCount = Math.max(1, Math.min(req.i("batchCount", 1), 4));
        List<Object> taskIds = new ArrayList<>();
        Map<String, Object> first = null;
        // Each batch is its own submit, so it is charged separately, up to four uses per request.
        for (int batch = 0; batch < batchCount; batch++) {
            // Copied into an effectively final variable for the lambda.
            int variant = batch;
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = (Map<String, Object>) submit(req, true, () -> {
                // The reference is loaded inside the task, so a bad URL fails the poll with 2002
                // rather than this request.
                BufferedImage base = reference == null || reference.isEmpty() ? null : image(reference);
                List<Object> images = new ArrayList<>();
                for (int i = 0; i < picCount; i++) {
                    // variant * picCount + i gives each picture its own seed. With picCount 3,
                    // batch 1 paints seeds 3, 4 and 5.
                    images.add(map("imageUrl", store(Images.paint(prompt, base, 512, 512, variant * picCount + i)), "isUnsafe", 0));
                }
                return map("data", map("result_images", images));
            });
            first = first == null ? answer : first;
            taskIds.add(answer.get("result"));
        }
        // The first batch's answer, with its queue place, is returned, its result replaced by the
        // list of every batch's taskId map.
        first.put("result", taskIds);
        return first;
    }

    /** The subject of the image (black in its mask) over the style image, or over a picture of the prompt and style. */
    private Object background(Req req) {
        String styleImage = req.p("styleImageUrl");
        String prompt = req.p("prompt") == null ? "" : req.p("prompt");
        return submit(req, true, () -> {
            BufferedImage main = image(req.need("imageUrl"));
            // The app's mask is the subject in black on white: the black part of the image stays.
            boolean[] mask = Images.not(Images.maskOf(image(req.need("maskUrl")), main.getWidth(), main.getHeight()));
            // A non-empty style image wins. Otherwise a picture of the prompt and style is painted
            // at the main image's size with seed 0.
            BufferedImage background = styleImage != null && !styleImage.isEmpty() ? image(styleImage)
                    : Images.paint(prompt + "#" + req.p("style"), null, main.getWidth(), main.getHeight(), 0);
            return map("data", map("result_images", Collections.singletonList(
                    map("imageUrl", store(Images.composite(main, mask, background)), "isUnsafe", 0))));
        });
    }

    /******************************** writing and extracting *********************************/

    /** A short text built from the prompt's words, continuing the chat's earlier prompts. */
    private Object write(Req req) {
        List<String> chat = chats.get(req.need("chatId"));
        if (chat == null) {
            throw fail(2003, "no such chat");
        }
        String prompt = req.need("content").trim();
        // The prompt joins the chat before submit. history is a copy, so prompts added later do
        // not change this task's text.
        chat.add(prompt);
        List<String> history = new ArrayList<>(chat);
        return submit(req, true, () -> {
            StringBuilder text = new StringBuilder();
            String[] words = prompt.split("\\s+");
            // A whitespace-only or empty prompt splits to one empty word and opens with "Your
            // text".
            text.append(words.length > 0 && !words[0].isEmpty() ? capital(prompt) : "Your text").append(".\n");
            // Lower-cased words are de-duplicated in first-seen order, and words of one or two
            // letters are skipped. "cats and cats" gives "Cats and cats." followed by lines for
            // cats and and.
            for (String word : new LinkedHashMap<String, Boolean>() {{
                for (String w : words) put(w.toLowerCase(), true);
            }}.keySet()) {
                if (word.length() > 2) {
                    text.append("- ").append(capital(word)).append(": a line about ").append(word).append(".\n");
                }
            }
            // Only the immediately previous prompt in the chat is echoed.
            if (history.size() > 1) {
                text.append("(following up on: ").append(history.get(history.size() - 2)).append(")\n");
            }
            // isEnd is 1 because the whole text comes in this one answer.
            return map("chatId", req.p("chatId"), "content", text.toString().trim(), "isEnd", 1);
        });
    }

    private static String capital(String text) {
        // Only the first character is changed.
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** The image and video links in the shared text, and its other lines as text. */
    private static Map<String, Object> extract(String content) {
        List<String> images = new ArrayList<>(), videos = new ArrayList<>(), text = new ArrayList<>();
        Matcher links = Pattern.compile("https?://\\S+").matcher(content);
        while (links.find()) {
            String link = links.group();
            String path = link.toLowerCase().replaceAll("[?#].*", "");
            if (path.matches(".*\\.(png|jpe?g|gif|webp|bmp)$")) {
                images.add(link);
            } else if (path.matches(".*\\.(mp4|mov|m3u8|webm)$")) {
                videos.add(link);
            }
        }
        // Links are removed before splitting on any line break, and blank lines are dropped after
        // trimming.
        for (String line : content.replaceAll("https?://\\S+", "").split("\\R")) {
            if (!line.trim().isEmpty()) {
                text.add(line.trim());
            }
        }
        return map("images", images, "videos", videos, "text", text);
    }
}
