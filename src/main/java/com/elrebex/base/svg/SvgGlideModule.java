/*
 * Adds an SVG route to Glide: an InputStream is decoded into an AndroidSVG document sized to the
 * request, and that document is transcoded to a PictureDrawable by rendering it into a Picture.
 * applyOptions leaves Glide's defaults as they are.
 */
package com.elrebex.base.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide load SVG files and bytes as a PictureDrawable, as the sticker lists ask for with
 * as(PictureDrawable.class) and SvgSoftwareLayerSetter. Registered in the manifest.
 */
public class SvgGlideModule implements GlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Both pieces are needed to reach PictureDrawable: register adds the SVG-to-drawable
        // transcoder, and append adds the stream decoder after any decoder already listed for the
        // same types.
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }

    private static class SvgDecoder implements ResourceDecoder<InputStream, SVG> {
        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) {
            // Accepts every stream; input that is not SVG fails later in decode.
            return true;
        }

        @Override
        public Resource<SVG> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
            try {
                SVG svg = SVG.getFromInputStream(source);
                // Drawn at the size asked for (the view's), its viewBox scaled into it.
                if (width != Target.SIZE_ORIGINAL) {
                    // Only reached when a size was asked for; with SIZE_ORIGINAL the document
                    // keeps its own width, and a 300-wide target sets 300.
                    svg.setDocumentWidth(width);
                }
                if (height != Target.SIZE_ORIGINAL) {
                    svg.setDocumentHeight(height);
                }
                return new SimpleResource<>(svg);
            } catch (com.caverock.androidsvg.SVGParseException e) {
                // decode can throw only IOException, so AndroidSVG's parse error is wrapped and
                // Glide reports a failed load.
                throw new IOException("Cannot load SVG", e);
            }
        }
    }

    private static class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {
        @Override
        public Resource<PictureDrawable> transcode(@NonNull Resource<SVG> toTranscode, @NonNull Options options) {
            // renderToPicture records the document at its document size into a Picture, and the
            // drawable plays that Picture back.
            return new SimpleResource<>(new PictureDrawable(toTranscode.get().renderToPicture()));
        }
    }
}
