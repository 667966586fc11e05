package com.elrebex.stubserver;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The plain image work behind the stand-in server's AI tools, on the JDK alone: colour filters,
 * expanding by edge extension, a median filter for watermarks, a foreground mask grown from the
 * border, cut-outs, diffusion inpainting, upscaling, and pictures drawn from a prompt.
 */
final class Images {
    private Images() {
    }

    static BufferedImage read(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            throw StubServer.fail(2001, "not an image");
        }
        BufferedImage argb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.getGraphics().drawImage(image, 0, 0, null);
        return argb;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int luma(int rgb) {
        return (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
    }

    private static int argb(int a, int r, int g, int b) {
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** One of four colour filters, picked by the style id: grey, sepia, negative, posterized. */
    static BufferedImage filter(BufferedImage in, int styleId) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int kind = Math.floorMod(styleId, 4);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y);
                int a = p >>> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff, l = luma(p);
                switch (kind) {
                    case 0:
                        out.setRGB(x, y, argb(a, l, l, l));
                        break;
                    case 1:
                        out.setRGB(x, y, argb(a, (int) (l * 1.07 + 20), (int) (l * 0.95 + 8), (int) (l * 0.75)));
                        break;
                    case 2:
                        out.setRGB(x, y, argb(a, 255 - r, 255 - g, 255 - b));
                        break;
                    default:
                        out.setRGB(x, y, argb(a, r / 64 * 85, g / 64 * 85, b / 64 * 85));
                }
            }
        }
        return out;
    }

    /**
     * The image drawn at (x, y) in size w x h, rotated by degrees about its centre, on a canvas of
     * the target size; the rest is filled with the nearest edge colour of the placed image.
     */
    static BufferedImage expand(BufferedImage in, int targetWidth, int targetHeight, int x, int y, int w, int h, int degrees) {
        BufferedImage placed = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = placed.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.rotate(Math.toRadians(degrees), x + w / 2.0, y + h / 2.0);
        g.drawImage(in, x, y, Math.max(w, 1), Math.max(h, 1), null);
        g.dispose();
        boolean[] known = new boolean[targetWidth * targetHeight];
        for (int i = 0; i < known.length; i++) {
            known[i] = (placed.getRGB(i % targetWidth, i / targetWidth) >>> 24) > 0;
        }
        return fill(placed, known);
    }

    /**
     * Fills every unknown pixel from its known neighbours, front by front (breadth first from the
     * known pixels), so each takes the average of the pixels next to it that are filled already.
     */
    static BufferedImage fill(BufferedImage image, boolean[] known) {
        int width = image.getWidth(), height = image.getHeight();
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        boolean[] queued = new boolean[known.length];
        boolean any = false;
        for (int i = 0; i < known.length; i++) {
            out.setRGB(i % width, i / width, image.getRGB(i % width, i / width));
            any |= known[i];
        }
        if (!any) {
            return out;
        }
        for (int i = 0; i < known.length; i++) {
            if (!known[i]) {
                continue;
            }
            for (int n : neighbours(i, width, height)) {
                if (!known[n] && !queued[n]) {
                    queued[n] = true;
                    queue.add(n);
                }
            }
        }
        boolean[] done = known.clone();
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int r = 0, g = 0, b = 0, count = 0;
            for (int n : neighbours(i, width, height)) {
                if (done[n]) {
                    int p = out.getRGB(n % width, n / width);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                } else if (!queued[n]) {
                    queued[n] = true;
                    queue.add(n);
                }
            }
            out.setRGB(i % width, i / width, argb(255, r / count, g / count, b / count));
            done[i] = true;
        }
        return out;
    }

    private static int[] neighbours(int i, int width, int height) {
        int x = i % width, y = i / width;
        List<Integer> list = new ArrayList<>(4);
        if (x > 0) list.add(i - 1);
        if (x < width - 1) list.add(i + 1);
        if (y > 0) list.add(i - width);
        if (y < height - 1) list.add(i + width);
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    /** A 5x5 median of each channel: thin marks such as watermark text are taken out. */
    static BufferedImage median(BufferedImage in) {
        int width = in.getWidth(), height = in.getHeight();
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[][] channels = new int[4][25];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int n = 0;
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        int p = in.getRGB(Math.max(0, Math.min(width - 1, x + dx)), Math.max(0, Math.min(height - 1, y + dy)));
                        for (int c = 0; c < 4; c++) {
                            channels[c][n] = (p >>> (24 - 8 * c)) & 0xff;
                        }
                        n++;
                    }
                }
                for (int[] channel : channels) {
                    java.util.Arrays.sort(channel);
                }
                out.setRGB(x, y, argb(channels[0][12], channels[1][12], channels[2][12], channels[3][12]));
            }
        }
        return out;
    }

    /**
     * The foreground: what the background, grown from the border pixels, does not reach. It grows
     * to each neighbour whose colour and opacity are close to those of the pixel it grows from, so
     * a background that shades slowly (a sky over grass) is taken whole. True marks foreground.
     */
    static boolean[] foreground(BufferedImage in) {
        int width = in.getWidth(), height = in.getHeight();
        boolean[] mask = new boolean[width * height];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int i = 0; i < mask.length; i++) {
            int x = i % width, y = i / width;
            mask[i] = x > 0 && y > 0 && x < width - 1 && y < height - 1;
            if (!mask[i]) {
                queue.add(i);
            }
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int p = in.getRGB(i % width, i / width);
            for (int n : neighbours(i, width, height)) {
                int q = in.getRGB(n % width, n / width);
                long dr = ((p >> 16) & 0xff) - ((q >> 16) & 0xff), dg = ((p >> 8) & 0xff) - ((q >> 8) & 0xff), db = (p & 0xff) - (q & 0xff);
                long da = (p >>> 24) - (q >>> 24);
                if (mask[n] && dr * dr + dg * dg + db * db + da * da <= 20 * 20) {
                    mask[n] = false;
                    queue.add(n);
                }
            }
        }
        return mask;
    }

    /** The mask as a picture: white and opaque where true, black and transparent elsewhere. */
    static BufferedImage maskImage(boolean[] mask, int width, int height) {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < mask.length; i++) {
            out.setRGB(i % width, i / width, mask[i] ? 0xffffffff : 0);
        }
        return out;
    }

    /** The pixels of a mask picture that are set: opaque and bright. */
    static boolean[] maskOf(BufferedImage mask, int width, int height) {
        boolean[] set = new boolean[width * height];
        for (int i = 0; i < set.length; i++) {
            int p = mask.getRGB(i % width * mask.getWidth() / width, i / width * mask.getHeight() / height);
            set[i] = (p >>> 24) > 127 && luma(p) > 127;
        }
        return set;
    }

    /** The pixels that the mask leaves unset. */
    static boolean[] not(boolean[] mask) {
        boolean[] not = new boolean[mask.length];
        for (int i = 0; i < mask.length; i++) {
            not[i] = !mask[i];
        }
        return not;
    }

    /** The image where the mask is set, transparent elsewhere. */
    static BufferedImage cutout(BufferedImage in, boolean[] mask) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < mask.length; i++) {
            int x = i % in.getWidth(), y = i / in.getWidth();
            out.setRGB(x, y, mask[i] ? in.getRGB(x, y) : 0);
        }
        return out;
    }

    /** The bounding box {left, top, right, bottom} of the set pixels, or null. */
    static int[] bounds(boolean[] mask, int width) {
        int[] box = null;
        for (int i = 0; i < mask.length; i++) {
            if (mask[i]) {
                int x = i % width, y = i / width;
                box = box == null ? new int[]{x, y, x, y}
                        : new int[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
            }
        }
        return box;
    }

    /** The 4-connected regions of set pixels, largest first, each as its pixel indices. */
    static List<List<Integer>> regions(boolean[] mask, int width, int height) {
        List<List<Integer>> regions = new ArrayList<>();
        boolean[] seen = new boolean[mask.length];
        for (int start = 0; start < mask.length; start++) {
            if (!mask[start] || seen[start]) {
                continue;
            }
            List<Integer> region = new ArrayList<>();
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int i = queue.poll();
                region.add(i);
                for (int n : neighbours(i, width, height)) {
                    if (mask[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            regions.add(region);
        }
        regions.sort((a, b) -> b.size() - a.size());
        return regions;
    }

    static BufferedImage scale(BufferedImage in, int width, int height) {
        BufferedImage out = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    /** Smooths by averaging each pixel with its neighbours, level times over (for portrait beautifying). */
    static BufferedImage smooth(BufferedImage in, int level) {
        BufferedImage out = in;
        for (int pass = 0; pass < level; pass++) {
            BufferedImage next = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < in.getHeight(); y++) {
                for (int x = 0; x < in.getWidth(); x++) {
                    int a = out.getRGB(x, y) >>> 24, r = 0, g = 0, b = 0, count = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int px = x + dx, py = y + dy;
                            if (px >= 0 && py >= 0 && px < in.getWidth() && py < in.getHeight()) {
                                int p = out.getRGB(px, py);
                                r += (p >> 16) & 0xff;
                                g += (p >> 8) & 0xff;
                                b += p & 0xff;
                                count++;
                            }
                        }
                    }
                    next.setRGB(x, y, argb(a, r / count, g / count, b / count));
                }
            }
            out = next;
        }
        return out;
    }

    /** Two colours taken from the text: the same text always gives the same colours. */
    static Color[] colours(String text) {
        int hash = text == null ? 0 : text.hashCode();
        return new Color[]{Color.getHSBColor((hash & 0xff) / 255f, 0.6f, 0.9f), Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.7f, 0.6f)};
    }

    /**
     * A picture of the prompt: a gradient in the prompt's colours with one disc per word, or, with a
     * reference image, the reference tinted by them.
     */
    static BufferedImage paint(String prompt, BufferedImage reference, int width, int height, int variant) {
        Color[] colours = colours(prompt + "#" + variant);
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (reference != null) {
            g.drawImage(reference, 0, 0, width, height, null);
            g.setColor(new Color(colours[0].getRed(), colours[0].getGreen(), colours[0].getBlue(), 96));
            g.fillRect(0, 0, width, height);
        } else {
            g.setPaint(new GradientPaint(0, 0, colours[0], width, height, colours[1]));
            g.fillRect(0, 0, width, height);
            String[] words = prompt == null ? new String[0] : prompt.trim().split("\\s+");
            for (int i = 0; i < words.length && !words[i].isEmpty(); i++) {
                Color[] wordColours = colours(words[i]);
                int hash = Math.abs(words[i].hashCode());
                int size = Math.max(width, height) / 6 + hash % (Math.max(width, height) / 6);
                g.setColor(wordColours[0]);
                g.fillOval(hash % width - size / 2, (hash / 7) % height - size / 2, size, size);
            }
        }
        g.dispose();
        return out;
    }

    /** The foreground of main (where mask is set) over background, both at main's size. */
    static BufferedImage composite(BufferedImage main, boolean[] mask, BufferedImage background) {
        BufferedImage out = scale(background, main.getWidth(), main.getHeight());
        for (int i = 0; i < mask.length; i++) {
            if (mask[i]) {
                out.setRGB(i % main.getWidth(), i / main.getWidth(), main.getRGB(i % main.getWidth(), i / main.getWidth()));
            }
        }
        return out;
    }
}
