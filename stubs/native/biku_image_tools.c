/*
 * Stand-in for the native library biku-image-tools, whose source can't be had: the natives of
 * com.elrebex.base.nativecode.NativeImageUtils that the app calls, and NativeLazySnapping.
 *
 * Pixels are read and written through Bitmap.getPixels/setPixels (ARGB ints, not premultiplied),
 * so the library needs no Android NDK. A mask pixel's value is its alpha times its brightness
 * ((r + g + b) / 3), both as fractions of 255: opaque white is fully set, opaque black and
 * transparent pixels are not.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define A(p) (((unsigned)(p) >> 24) & 0xff)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)
#define ARGB(a, r, g, b) ((jint)(((unsigned)(a) << 24) | ((r) << 16) | ((g) << 8) | (b)))

static int mask_value(jint p) {
    return (int)A(p) * ((R(p) + G(p) + B(p)) / 3) / 255;
}

static int bitmap_size(JNIEnv *env, jobject bitmap, int *w, int *h) {
    if (bitmap == NULL) return 0;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    return !(*env)->ExceptionCheck(env) && *w > 0 && *h > 0;
}

/* The bitmap's pixels in a new buffer (free it), or NULL. */
static jint *get_pixels(JNIEnv *env, jobject bitmap, int *w, int *h) {
    if (!bitmap_size(env, bitmap, w, h)) return NULL;
    jintArray array = (*env)->NewIntArray(env, *w * *h);
    if (array == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           array, 0, *w, 0, 0, *w, *h);
    jint *pixels = NULL;
    if (!(*env)->ExceptionCheck(env) && (pixels = malloc(sizeof(jint) * *w * *h)) != NULL) {
        (*env)->GetIntArrayRegion(env, array, 0, *w * *h, pixels);
    }
    (*env)->DeleteLocalRef(env, array);
    return pixels;
}

/* Writes w x h pixels into the bitmap, which must be mutable and of that size. */
static int set_pixels(JNIEnv *env, jobject bitmap, const jint *pixels, int w, int h) {
    int bw, bh;
    if (!bitmap_size(env, bitmap, &bw, &bh) || bw != w || bh != h) return 0;
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) return 0;
    (*env)->SetIntArrayRegion(env, array, 0, w * h, pixels);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           array, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, array);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return 1;
}

/* Each channel (or, for bytes, the value) becomes the maximum over the (2r+1) square around it. */
static void dilate_pixels(jint *px, int w, int h, int r) {
    jint *tmp = malloc(sizeof(jint) * w * h);
    if (tmp == NULL || r <= 0) { free(tmp); return; }
    for (int pass = 0; pass < 2; pass++) {
        jint *from = pass == 0 ? px : tmp, *to = pass == 0 ? tmp : px;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                unsigned a = 0, cr = 0, cg = 0, cb = 0;
                for (int d = -r; d <= r; d++) {
                    int xx = pass == 0 ? x + d : x, yy = pass == 0 ? y : y + d;
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                    jint p = from[yy * w + xx];
                    if (A(p) > a) a = A(p);
                    if (R(p) > cr) cr = R(p);
                    if (G(p) > cg) cg = G(p);
                    if (B(p) > cb) cb = B(p);
                }
                to[y * w + x] = ARGB(a, cr, cg, cb);
            }
        }
    }
    free(tmp);
}

/* dst (w x h) = src's pixels with their alpha multiplied by the mask's value; the mask is sampled to fit. */
static void apply_mask(const jint *src, const jint *mask, int mw, int mh, jint *dst, int w, int h) {
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            jint p = src[y * w + x];
            int m = mask_value(mask[(y * mh / h) * mw + x * mw / w]);
            dst[y * w + x] = ARGB(A(p) * m / 255, R(p), G(p), B(p));
        }
    }
}

JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeImageUtils_hasTransparentPixels(JNIEnv *env, jclass cls, jobject bitmap) {
    int w, h, found = 0;
    jint *px = get_pixels(env, bitmap, &w, &h);
    for (int i = 0; px != NULL && i < w * h && !found; i++) found = A(px[i]) < 255;
    free(px);
    return found;
}

JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeImageUtils_applyMaskBitmap(JNIEnv *env, jclass cls, jobject src, jobject mask, jobject dst) {
    int w, h, mw, mh, ok = 0;
    jint *px = get_pixels(env, src, &w, &h), *mpx = get_pixels(env, mask, &mw, &mh);
    if (px != NULL && mpx != NULL) {
        apply_mask(px, mpx, mw, mh, px, w, h);
        ok = set_pixels(env, dst, px, w, h);
    }
    free(px);
    free(mpx);
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeImageUtils_dilateBitmap(JNIEnv *env, jclass cls, jobject src, jobject dst, jint size) {
    int w, h, ok = 0;
    jint *px = get_pixels(env, src, &w, &h);
    if (px != NULL) {
        dilate_pixels(px, w, h, size);
        ok = set_pixels(env, dst, px, w, h);
    }
    free(px);
    return ok;
}

/* roi = x, y, width, height of the pixels that are not fully transparent; false when there are none. */
JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeImageUtils_getWholeCoutoursROI(JNIEnv *env, jclass cls, jobject bitmap, jintArray roi) {
    int w, h, left = -1, top = 0, right = 0, bottom = 0;
    jint *px = get_pixels(env, bitmap, &w, &h);
    if (px == NULL || roi == NULL || (*env)->GetArrayLength(env, roi) < 4) { free(px); return JNI_FALSE; }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            if (A(px[y * w + x]) == 0) continue;
            if (left < 0) { left = right = x; top = bottom = y; }
            if (x < left) left = x;
            if (x > right) right = x;
            bottom = y;
        }
    }
    free(px);
    if (left < 0) return JNI_FALSE;
    jint out[4] = {left, top, right - left + 1, bottom - top + 1};
    (*env)->SetIntArrayRegion(env, roi, 0, 4, out);
    return JNI_TRUE;
}

/* dst (width x height) = src scaled; flags 0 takes the nearest pixel, others blend the four nearest. */
JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeImageUtils_resizeBitmap(JNIEnv *env, jclass cls, jobject src, jobject dst,
                                                               jint width, jint height, jint flags) {
    int w, h, ok = 0;
    jint *px = get_pixels(env, src, &w, &h), *out = NULL;
    if (px != NULL && width > 0 && height > 0 && (out = malloc(sizeof(jint) * width * height)) != NULL) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (flags == 0) {
                    out[y * width + x] = px[(y * h / height) * w + x * w / width];
                    continue;
                }
                /* source position of the pixel centre, in 1/256 pixel */
                long fx = ((2L * x + 1) * w * 256 / width - 256) / 2, fy = ((2L * y + 1) * h * 256 / height - 256) / 2;
                if (fx < 0) fx = 0;
                if (fy < 0) fy = 0;
                int x0 = fx >> 8, y0 = fy >> 8, ax = fx & 255, ay = fy & 255;
                int x1 = x0 + 1 < w ? x0 + 1 : x0, y1 = y0 + 1 < h ? y0 + 1 : y0;
                jint p00 = px[y0 * w + x0], p01 = px[y0 * w + x1], p10 = px[y1 * w + x0], p11 = px[y1 * w + x1];
                unsigned c[4];
                for (int s = 0; s < 4; s++) {
                    int sh = 24 - 8 * s;
                    unsigned top = (((unsigned) p00 >> sh) & 255) * (256 - ax) + (((unsigned) p01 >> sh) & 255) * ax;
                    unsigned bot = (((unsigned) p10 >> sh) & 255) * (256 - ax) + (((unsigned) p11 >> sh) & 255) * ax;
                    c[s] = (top * (256 - ay) + bot * ay) >> 16;
                }
                out[y * width + x] = ARGB(c[0], c[1], c[2], c[3]);
            }
        }
        ok = set_pixels(env, dst, out, width, height);
    }
    free(px);
    free(out);
    return ok;
}

/* out = a tint of the mask: the channel (0 red, 1 green, 2 blue) takes color, alpha the mask value
 * times alpha (0 to 1); the mask is first dilated by dilateSize pixels. mask and out may be one bitmap. */
JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeImageUtils_convertToColorMask(JNIEnv *env, jclass cls, jobject mask, jobject out,
                                                                     jint color, jint channel, jint dilateSize, jfloat alpha) {
    int w, h, ok = 0;
    jint *px = get_pixels(env, mask, &w, &h);
    if (px != NULL && channel >= 0 && channel <= 2) {
        for (int i = 0; i < w * h; i++) {
            int m = mask_value(px[i]);
            px[i] = ARGB(m, m, m, m);
        }
        dilate_pixels(px, w, h, dilateSize);
        int c = color < 0 ? 0 : color > 255 ? 255 : color, shift = 16 - 8 * channel;
        for (int i = 0; i < w * h; i++) {
            int a = (int) (A(px[i]) * alpha);
            px[i] = a <= 0 ? 0 : (jint) (((unsigned) (a > 255 ? 255 : a) << 24) | ((unsigned) c << shift));
        }
        ok = set_pixels(env, out, px, w, h);
    }
    free(px);
    return ok;
}

/* ---- NativeLazySnapping: foreground/background strokes -> a graph cut segmentation ----
 * The image is reduced to a grid of at most GRID cells a side. Each cell's cost of being foreground
 * is its colour's distance to the nearest foreground stroke colour, relative to the nearest background
 * one (and the other way round); neighbouring cells of like colour cost much to separate. The minimum
 * cut of that graph (max flow, Dinic) labels the cells. Stroke cells are fixed to their side. */

#define GRID 200
#define SAMPLES 128
#define SCALE 1000
#define LAMBDA 50

typedef struct Snapper {
    jweak owner;
    jint *image, *scribble;
    int w, h;
    struct Snapper *next;
} Snapper;

static Snapper *snappers;

/* This object's state; with create, made when missing. Entries of collected objects are dropped. */
static Snapper *snapper(JNIEnv *env, jobject thiz, int create) {
    Snapper **link = &snappers, *found = NULL;
    while (*link != NULL) {
        Snapper *s = *link;
        if ((*env)->IsSameObject(env, s->owner, NULL)) {
            *link = s->next;
            (*env)->DeleteWeakGlobalRef(env, s->owner);
            free(s->image);
            free(s->scribble);
            free(s);
            continue;
        }
        if ((*env)->IsSameObject(env, s->owner, thiz)) found = s;
        link = &s->next;
    }
    if (found == NULL && create && (found = calloc(1, sizeof(Snapper))) != NULL) {
        found->owner = (*env)->NewWeakGlobalRef(env, thiz);
        found->next = snappers;
        snappers = found;
    }
    return found;
}

JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeLazySnapping_initialize(JNIEnv *env, jobject thiz) {
    Snapper *s = snapper(env, thiz, 1);
    if (s == NULL) return JNI_FALSE;
    free(s->image);
    free(s->scribble);
    s->image = s->scribble = NULL;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeLazySnapping_loadInputImage(JNIEnv *env, jobject thiz, jobject bitmap) {
    Snapper *s = snapper(env, thiz, 1);
    int w, h;
    jint *px = get_pixels(env, bitmap, &w, &h);
    if (s == NULL || px == NULL) { free(px); return JNI_FALSE; }
    free(s->image);
    free(s->scribble);
    s->scribble = NULL;
    s->image = px;
    s->w = w;
    s->h = h;
    return JNI_TRUE;
}

/* Pure red strokes mark what to keep (1), pure green what to discard (2); the rest is 0. */
static int stroke(jint p) {
    if (A(p) < 128) return 0;
    if (R(p) > 128 && G(p) < 100 && B(p) < 100) return 1;
    if (G(p) > 128 && R(p) < 100 && B(p) < 100) return 2;
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeLazySnapping_loadScribbleImage(JNIEnv *env, jobject thiz, jobject bitmap) {
    Snapper *s = snapper(env, thiz, 0);
    int w, h;
    jint *px = get_pixels(env, bitmap, &w, &h);
    if (s == NULL || s->image == NULL || px == NULL || w != s->w || h != s->h) { free(px); return JNI_FALSE; }
    free(s->scribble);
    s->scribble = px;
    return JNI_TRUE;
}

typedef struct { int to, next, cap; } Arc;
typedef struct { Arc *arcs; int *head, *level, *cur, *queue, count, nodes; } Graph;

static void add_arc(Graph *g, int u, int v, int cap, int back) {
    Arc *a = &g->arcs[g->count];
    a->to = v; a->cap = cap; a->next = g->head[u]; g->head[u] = g->count++;
    a = &g->arcs[g->count];
    a->to = u; a->cap = back; a->next = g->head[v]; g->head[v] = g->count++;
}

static int bfs(Graph *g, int s, int t) {
    for (int i = 0; i < g->nodes; i++) g->level[i] = -1;
    int qh = 0, qt = 0;
    g->level[s] = 0;
    g->queue[qt++] = s;
    while (qh < qt) {
        int u = g->queue[qh++];
        for (int e = g->head[u]; e >= 0; e = g->arcs[e].next) {
            if (g->arcs[e].cap > 0 && g->level[g->arcs[e].to] < 0) {
                g->level[g->arcs[e].to] = g->level[u] + 1;
                g->queue[qt++] = g->arcs[e].to;
            }
        }
    }
    return g->level[t] >= 0;
}

/* Sends blocking flow along level-increasing paths; the path is kept on an explicit stack (queue). */
static void blocking_flow(Graph *g, int s, int t) {
    int *path = g->queue, depth = 0, u = s;
    for (int i = 0; i < g->nodes; i++) g->cur[i] = g->head[i];
    for (;;) {
        if (u == t) {
            int f = g->arcs[path[0]].cap;
            for (int i = 1; i < depth; i++) if (g->arcs[path[i]].cap < f) f = g->arcs[path[i]].cap;
            for (int i = 0; i < depth; i++) { g->arcs[path[i]].cap -= f; g->arcs[path[i] ^ 1].cap += f; }
            depth = 0;
            u = s;
            continue;
        }
        int e = g->cur[u];
        while (e >= 0 && !(g->arcs[e].cap > 0 && g->level[g->arcs[e].to] == g->level[u] + 1)) e = g->arcs[e].next;
        g->cur[u] = e;
        if (e >= 0) {
            path[depth++] = e;
            u = g->arcs[e].to;
        } else {
            if (u == s) return;
            g->level[u] = -1; /* dead end */
            u = g->arcs[path[--depth] ^ 1].to;
            g->cur[u] = g->arcs[g->cur[u]].next;
        }
    }
}

static int color_dist2(jint a, jint b) {
    int dr = R(a) - R(b), dg = G(a) - G(b), db = B(a) - B(b);
    return dr * dr + dg * dg + db * db;
}

static float root(float x) { /* Newton's method; enough for relative distances */
    if (x <= 0) return 0;
    float r = x > 1 ? x / 2 : 1;
    for (int i = 0; i < 20; i++) r = (r + x / r) / 2;
    return r;
}

/* Nearest distance from c to the samples. */
static float nearest(jint c, const jint *samples, int n) {
    int best = 1 << 30;
    for (int i = 0; i < n; i++) {
        int d = color_dist2(c, samples[i]);
        if (d < best) best = d;
    }
    return root((float) best);
}

JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeLazySnapping_excuteSegment(JNIEnv *env, jobject thiz, jobject result) {
    Snapper *s = snapper(env, thiz, 0);
    if (s == NULL || s->image == NULL || s->scribble == NULL) return JNI_FALSE;
    int w = s->w, h = s->h, side = w > h ? w : h, step = (side + GRID - 1) / GRID;
    int gw = (w + step - 1) / step, gh = (h + step - 1) / step, n = gw * gh;
    jint *cell = malloc(sizeof(jint) * n), *fg = malloc(sizeof(jint) * n), *bg = malloc(sizeof(jint) * n);
    signed char *seed = calloc(n, 1);
    int nf = 0, nb = 0, ok = 0;
    Graph g = {0};
    g.nodes = n + 2;
    g.arcs = malloc(sizeof(Arc) * (6 * (size_t) n + 4));
    g.head = malloc(sizeof(int) * g.nodes);
    g.level = malloc(sizeof(int) * g.nodes);
    g.cur = malloc(sizeof(int) * g.nodes);
    g.queue = malloc(sizeof(int) * g.nodes);
    jint *out = malloc(sizeof(jint) * w * h);
    if (!cell || !fg || !bg || !seed || !g.arcs || !g.head || !g.level || !g.cur || !g.queue || !out) goto done;

    /* cells: mean colour, and the stroke most of their marked pixels carry */
    for (int cy = 0; cy < gh; cy++) {
        for (int cx = 0; cx < gw; cx++) {
            unsigned long r = 0, gg = 0, b = 0, count = 0;
            int keep = 0, discard = 0;
            for (int y = cy * step; y < h && y < (cy + 1) * step; y++) {
                for (int x = cx * step; x < w && x < (cx + 1) * step; x++) {
                    jint p = s->image[y * w + x];
                    r += R(p); gg += G(p); b += B(p); count++;
                    int k = stroke(s->scribble[y * w + x]);
                    keep += k == 1;
                    discard += k == 2;
                }
            }
            int i = cy * gw + cx;
            cell[i] = ARGB(255, (int) (r / count), (int) (gg / count), (int) (b / count));
            if (keep > discard) { seed[i] = 1; fg[nf++] = cell[i]; }
            else if (discard > 0) { seed[i] = 2; bg[nb++] = cell[i]; }
        }
    }
    if (nf == 0 || nb == 0) goto done;
    /* colour samples of each side, at most SAMPLES, spread over the strokes */
    int fs = nf < SAMPLES ? nf : SAMPLES, bs = nb < SAMPLES ? nb : SAMPLES;
    for (int i = 0; i < fs; i++) fg[i] = fg[(long) i * nf / fs];
    for (int i = 0; i < bs; i++) bg[i] = bg[(long) i * nb / bs];

    int src = n, sink = n + 1;
    for (int i = 0; i < g.nodes; i++) g.head[i] = -1;
    for (int i = 0; i < n; i++) {
        int costF, costB; /* what labelling the cell foreground / background costs */
        if (seed[i] == 1) { costF = 0; costB = 1 << 28; }
        else if (seed[i] == 2) { costF = 1 << 28; costB = 0; }
        else {
            float dF = nearest(cell[i], fg, fs), dB = nearest(cell[i], bg, bs);
            costF = dF + dB > 0 ? (int) (SCALE * dF / (dF + dB)) : SCALE / 2;
            costB = SCALE - costF;
        }
        /* only the difference matters to the cut */
        if (costB > costF) add_arc(&g, src, i, costB - costF, 0);
        else if (costF > costB) add_arc(&g, i, sink, costF - costB, 0);
        int x = i % gw;
        if (x + 1 < gw) { int c = LAMBDA * SCALE / (1 + color_dist2(cell[i], cell[i + 1])); add_arc(&g, i, i + 1, c, c); }
        if (i + gw < n) { int c = LAMBDA * SCALE / (1 + color_dist2(cell[i], cell[i + gw])); add_arc(&g, i, i + gw, c, c); }
    }
    /* the last search, which finds no path, leaves level >= 0 on the cells still reachable from the source: foreground */
    while (bfs(&g, src, sink)) blocking_flow(&g, src, sink);

    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int k = stroke(s->scribble[y * w + x]);
            int keep = k ? k == 1 : g.level[(y / step) * gw + x / step] >= 0;
            out[y * w + x] = keep ? (jint) 0xffffffff : (jint) 0xff000000;
        }
    }
    ok = set_pixels(env, result, out, w, h);
done:
    free(cell); free(fg); free(bg); free(seed); free(out);
    free(g.arcs); free(g.head); free(g.level); free(g.cur); free(g.queue);
    return ok;
}

/* matting (the input's size) = the input image with what the mask leaves out made transparent.
 * keepBack: the result keeps the input's whole frame (the only form the app asks for). */
JNIEXPORT jboolean JNICALL
Java_com_elrebex_base_nativecode_NativeLazySnapping_genarateMattingImage(JNIEnv *env, jobject thiz, jobject mask,
                                                                        jobject matting, jboolean keepBack) {
    Snapper *s = snapper(env, thiz, 0);
    int mw, mh, ok = 0;
    jint *mpx = get_pixels(env, mask, &mw, &mh), *out = NULL;
    if (s != NULL && s->image != NULL && mpx != NULL && (out = malloc(sizeof(jint) * s->w * s->h)) != NULL) {
        apply_mask(s->image, mpx, mw, mh, out, s->w, s->h);
        ok = set_pixels(env, matting, out, s->w, s->h);
    }
    free(mpx);
    free(out);
    return ok;
}
