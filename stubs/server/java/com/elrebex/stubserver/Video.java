package com.elrebex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in server's video maker: a template video made from the user's photos, one slot after
 * the other. Each photo is scaled to cover its slot, zoomed, turned and moved as the app's photo
 * parameters say, and shown for a second; the frames are JPEG pictures in an AVI file (Motion
 * JPEG). A template's own motion, effects and music need the maker's renderer, which the stand-in
 * does not have.
 */
final class Video {
    private Video() {
    }

    /** The JPEG frames for the photo parameters (fileName, x, y, scale, rotate, dstWidth, dstHeight), photos by file name. */
    static List<byte[]> frames(Iterable<JsonElement> imageParams, Map<String, byte[]> photos, int width, int height) throws IOException {
        List<byte[]> frames = new ArrayList<>();
        for (JsonElement element : imageParams) {
            JsonObject param = element.getAsJsonObject();
            byte[] photo = photos.get(param.get("fileName").getAsString());
            BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
            if (image == null) {
                continue;
            }
            BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            double cover = Math.max(width / (double) image.getWidth(), height / (double) image.getHeight());
            double scale = cover * (param.has("scale") && param.get("scale").getAsDouble() > 0 ? param.get("scale").getAsDouble() : 1);
            g.translate(width / 2.0 + param.get("x").getAsInt(), height / 2.0 + param.get("y").getAsInt());
            g.rotate(Math.toRadians(param.has("rotate") ? param.get("rotate").getAsDouble() : 0));
            g.scale(scale, scale);
            g.drawImage(image, -image.getWidth() / 2, -image.getHeight() / 2, null);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(frame, "jpg", jpeg);
            frames.add(jpeg.toByteArray());
        }
        return frames;
    }

    /** An AVI file of the JPEG frames at one frame a second. */
    static byte[] avi(List<byte[]> frames, int width, int height) {
        int movi = 4;
        for (byte[] frame : frames) {
            movi += 8 + frame.length + (frame.length & 1);
        }
        int hdrl = 4 + (8 + 56) + 8 + 4 + (8 + 56) + (8 + 40);
        int size = 4 + (8 + hdrl) + (8 + movi) + (8 + 16 * frames.size());
        ByteBuffer out = ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN);
        int biggest = 0;
        for (byte[] frame : frames) {
            biggest = Math.max(biggest, frame.length);
        }
        fourcc(out, "RIFF").putInt(size);
        fourcc(out, "AVI ");
        fourcc(out, "LIST").putInt(hdrl);
        fourcc(out, "hdrl");
        fourcc(out, "avih").putInt(56);
        out.putInt(1_000_000).putInt(biggest).putInt(0).putInt(0x10).putInt(frames.size()).putInt(0).putInt(1)
                .putInt(biggest).putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(out, "LIST").putInt(4 + (8 + 56) + (8 + 40));
        fourcc(out, "strl");
        fourcc(out, "strh").putInt(56);
        fourcc(out, "vids");
        fourcc(out, "MJPG").putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(1).putInt(1).putInt(0)
                .putInt(frames.size()).putInt(biggest).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        fourcc(out, "strf").putInt(40);
        out.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
        fourcc(out, "MJPG").putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(out, "LIST").putInt(movi);
        fourcc(out, "movi");
        List<Integer> offsets = new ArrayList<>();
        for (byte[] frame : frames) {
            offsets.add(out.position() - (8 + 4 + 8 + hdrl + 8));
            fourcc(out, "00dc").putInt(frame.length).put(frame);
            if ((frame.length & 1) == 1) {
                out.put((byte) 0);
            }
        }
        fourcc(out, "idx1").putInt(16 * frames.size());
        for (int i = 0; i < frames.size(); i++) {
            fourcc(out, "00dc").putInt(0x10).putInt(offsets.get(i)).putInt(frames.get(i).length);
        }
        return out.array();
    }

    private static ByteBuffer fourcc(ByteBuffer out, String code) {
        return out.put(code.getBytes(StandardCharsets.US_ASCII));
    }
}
