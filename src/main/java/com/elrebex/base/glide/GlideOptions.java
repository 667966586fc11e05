/*
 * Builds Glide RequestOptions presets for a circle crop, rounded corners with one radius or four
 * separate radii, and a solid-color placeholder drawable. The one-radius preset forwards to the
 * per-corner one, which wraps GlideRoundCornerTransformation. The last three methods are aliases
 * that only forward to the earlier ones.
 */
package com.elrebex.base.glide;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class GlideOptions {
    
    //创建圆形图片
    public static RequestOptions createCircleCropOptions() {
        Transformation transformation = new MultiTransformation(new CircleCrop());
        RequestOptions requestOptions = new RequestOptions();
        // The same resource id is set as both the error and the placeholder image, so a failed
        // load looks the same as a pending one.
        requestOptions.error(2131165571);
        requestOptions.placeholder(2131165571);
        return requestOptions.transform(transformation);
    }

    //创建圆角图片
    public static RequestOptions createRoundedOptions(int radius) {
        return createCornerOptions(radius, radius, radius, radius);
    }

    //创建各个角都有不同圆角度数的图片
    public static RequestOptions createCornerOptions(int leftTopRadius, int rightTopRadius, int rightBottomRadius, int leftBottomRadius) {
        // The radii end up in TransformationHelper.roundedCorners, which throws when none of the
        // four is above zero. As a result, createRoundedOptions(0) fails when the image is
        // transformed, not here.
        Transformation transformation = new MultiTransformation(new GlideRoundCornerTransformation(leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius));
        return new RequestOptions().transform(transformation);
    }

    public static Drawable placeholderDrawable() {
        return new ColorDrawable(Color.parseColor("#E6E6E6"));
    }

    // The names base's callers use for the options above.

    public static RequestOptions getCircleAvatarOption() {
        return createCircleCropOptions();
    }

    public static RequestOptions getRoundOptions(int radius) {
        return createRoundedOptions(radius);
    }

    public static Drawable placeHolder() {
        return placeholderDrawable();
    }
}
