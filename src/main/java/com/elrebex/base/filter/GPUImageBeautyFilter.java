/*
 * Apply a skin-smoothing pass as a GPUImage filter whose work is all in one fragment shader. The
 * shader blurs the green channel around each pixel and subtracts that blur to get a high-pass
 * value. It then blends the pixel with smoothed, screen, lighten and soft-light variants, and
 * finally mixes in a saturation-matrix result. Two uniforms steer it: singleStepOffset, derived
 * from the output size in onOutputSizeChanged, and params, a vec4 chosen from five presets by
 * setBeautyLevel. The handles for both come from onInit, which also applies level 1.
 */
package com.elrebex.base.filter;

import android.content.Context;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * @function: 美肤滤镜
 */
public class GPUImageBeautyFilter extends GPUImageFilter {
    /**
     * Smooths skin by blurring only the green channel. The centre tap weighs 22, the twelve outer
     * taps 1, the eight middle taps 2 and the four inner taps 3, so the weights total 22+12+16+12
     * = 62, the divisor. Changing any weight or tap means changing 62.
     */
    public static final String BEAUTY_FRAGMENT_SHADER = "precision highp float;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 singleStepOffset;\n" +
            "uniform highp vec4 params;\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "const highp vec3 W = vec3(0.299,0.587,0.114);\n" +
            "const mat3 saturateMatrix = mat3(1.1102,-0.0598,-0.061,\n" +
            "\t\t\t\t\t\t\t\t -0.0774,1.0826,-0.1186,\n" +
            "\t\t\t\t\t\t\t\t -0.0228,-0.0228,1.1772);\n" +
            "\n" +
            "float hardlight(float color)\n" +
            "{\n" +
            "\t   if(color <= 0.5)\n" +
            "\t   {\n" +
            "\t   \t     color = color * color * 2.0;\n" +
            "\t   }\n" +
            "\t   else\n" +
            "\t   {\n" +
            "\t\t\t color = 1.0 - ((1.0 - color)*(1.0 - color) * 2.0);\n" +
            "\t   }\n" +
            "\t   return color;\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\t   vec2 blurCoordinates[24];\n" +
            "\t   blurCoordinates[0] = textureCoordinate.xy + singleStepOffset * vec2(0.0, -10.0);\n" +
            "\t   blurCoordinates[1] = textureCoordinate.xy + singleStepOffset * vec2(0.0, 10.0);\n" +
            "\t   blurCoordinates[2] = textureCoordinate.xy + singleStepOffset * vec2(-10.0, 0.0);\n" +
            "\t   blurCoordinates[3] = textureCoordinate.xy + singleStepOffset * vec2(10.0, 0.0);\n" +
            "\t   blurCoordinates[4] = textureCoordinate.xy + singleStepOffset * vec2(5.0, -8.0);\n" +
            "\t   blurCoordinates[5] = textureCoordinate.xy + singleStepOffset * vec2(5.0, 8.0);\n" +
            "\t   blurCoordinates[6] = textureCoordinate.xy + singleStepOffset * vec2(-5.0, 8.0);\n" +
            "\t   blurCoordinates[7] = textureCoordinate.xy + singleStepOffset * vec2(-5.0, -8.0);\n" +
            "\t   blurCoordinates[8] = textureCoordinate.xy + singleStepOffset * vec2(8.0, -5.0);\n" +
            "\t   blurCoordinates[9] = textureCoordinate.xy + singleStepOffset * vec2(8.0, 5.0);\n" +
            "\t   blurCoordinates[10] = textureCoordinate.xy + singleStepOffset * vec2(-8.0, 5.0);\t\n" +
            "\t   blurCoordinates[11] = textureCoordinate.xy + singleStepOffset * vec2(-8.0, -5.0);\n" +
            "\t   blurCoordinates[12] = textureCoordinate.xy + singleStepOffset * vec2(0.0, -6.0);\n" +
            "\t   blurCoordinates[13] = textureCoordinate.xy + singleStepOffset * vec2(0.0, 6.0);\n" +
            "\t   blurCoordinates[14] = textureCoordinate.xy + singleStepOffset * vec2(6.0, 0.0);\n" +
            "\t   blurCoordinates[15] = textureCoordinate.xy + singleStepOffset * vec2(-6.0, 0.0);\t\n" +
            "\t   blurCoordinates[16] = textureCoordinate.xy + singleStepOffset * vec2(-4.0, -4.0);\n" +
            "\t   blurCoordinates[17] = textureCoordinate.xy + singleStepOffset * vec2(-4.0, 4.0);\n" +
            "\t   blurCoordinates[18] = textureCoordinate.xy + singleStepOffset * vec2(4.0, -4.0);\n" +
            "\t   blurCoordinates[19] = textureCoordinate.xy + singleStepOffset * vec2(4.0, 4.0);\n" +
            "\t   blurCoordinates[20] = textureCoordinate.xy + singleStepOffset * vec2(-2.0, -2.0);\n" +
            "\t   blurCoordinates[21] = textureCoordinate.xy + singleStepOffset * vec2(-2.0, 2.0);\n" +
            "\t   blurCoordinates[22] = textureCoordinate.xy + singleStepOffset * vec2(2.0, -2.0);\n" +
            "\t   blurCoordinates[23] = textureCoordinate.xy + singleStepOffset * vec2(2.0, 2.0);\n" +
            "\n" +
            "\t   float sampleColor = texture2D(inputImageTexture, textureCoordinate).g * 22.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[0]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[1]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[2]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[3]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[4]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[5]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[6]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[7]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[8]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[9]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[10]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[11]).g;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[12]).g * 2.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[13]).g * 2.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[14]).g * 2.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[15]).g * 2.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[16]).g * 2.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[17]).g * 2.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[18]).g * 2.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[19]).g * 2.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[20]).g * 3.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[21]).g * 3.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[22]).g * 3.0;\n" +
            "\t   sampleColor += texture2D(inputImageTexture, blurCoordinates[23]).g * 3.0;\n" +
            "\t   sampleColor = sampleColor / 62.0;\n" +
            "\n" +
            "\t   vec3 centralColor = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "\t   vec4 origin = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\n" +
            "\t   float highpass = centralColor.g - sampleColor + 0.5;\n" +
            "\t   for(int i = 0; i < 5;i++)\n" +
            "\t   {\n" +
            "\t   \t     highpass = hardlight(highpass);\n" +
            "\t   }\n" +
            "\t   float lumance = dot(centralColor, W);\n" +
            "\n" +
            "\t   float alpha = pow(lumance, params.r);\n" +
            "\n" +
            "\t   vec3 smoothColor = centralColor + (centralColor-vec3(highpass))*alpha*0.1;\n" +
            "\t   smoothColor.r = clamp(pow(smoothColor.r, params.g),0.0,1.0);\n" +
            "\t   smoothColor.g = clamp(pow(smoothColor.g, params.g),0.0,1.0);\n" +
            "\t   smoothColor.b = clamp(pow(smoothColor.b, params.g),0.0,1.0);\n" +
            "\n" +
            "\t   vec3 lvse = vec3(1.0)-(vec3(1.0)-smoothColor)*(vec3(1.0)-centralColor);\n" +
            "\t   vec3 bianliang = max(smoothColor, centralColor);\n" +
            "\t   vec3 rouguang = 2.0*centralColor*smoothColor + centralColor*centralColor - 2.0*centralColor*centralColor*smoothColor;\n" +
            "\n" +
            "\t   gl_FragColor = vec4(mix(centralColor, lvse, alpha), 1.0);\n" +
            "\t   gl_FragColor.rgb = mix(gl_FragColor.rgb, bianliang, alpha);\n" +
            "\t   gl_FragColor.rgb = mix(gl_FragColor.rgb, rouguang, params.b);\n" +
            "\n" +
            "\t   vec3 satcolor = gl_FragColor.rgb * saturateMatrix;\n" +
            "\t   origin.rgb = mix(gl_FragColor.rgb, satcolor, params.a);\n" +
            "\n" +
            "\t   gl_FragColor = origin;\n" +
            "}";
    /**
     * Uniform handles are looked up in onInit; until then both are 0.
     */
    private int mSingleStepOffsetLocation;
    /**
     * In params, r is the exponent on luminance that gives the blend weight alpha, and g is the
     * exponent applied to each smoothed channel. b weights the soft-light mix (rouguang), and a
     * weights the mix toward the saturation-matrix colour.
     */
    private int mParamsLocation;

    /**
     * The context is not used; only the shaders are passed on.
     */
    public GPUImageBeautyFilter(Context context) {
        // The fragment shader reads textureCoordinate, which the library's pass-through vertex
        // shader supplies, so a replacement vertex shader must declare that same varying.
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, BEAUTY_FRAGMENT_SHADER);

    }

    /**
     * Uniform lookup must follow super.onInit, which builds the program. Level 1 is applied as the
     * default so params is never left unset.
     */
    @Override
    public void onInit() {
        super.onInit();
        // glGetUniformLocation returns -1 for a name that is not an active uniform, and GL ignores
        // uniform calls at -1. Renaming or removing a uniform in the shader therefore stops it
        // being set, with no error.
        mSingleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        // params is a vec4, so every setFloatVec4 call on this handle must pass exactly four
        // floats in r, g, b, a order.
        mParamsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
        // Level 1 is (1, 1, 0.15, 0.15): alpha equals the pixel's luminance, and pow with exponent
        // 1 leaves the smoothed channels unchanged before clamping.
        setBeautyLevel(1);
    }

    /**
     * The step is two texels, so the farthest tap at 10 steps reaches 20 pixels. For width 1000
     * the step is 0.002 and that tap sits 0.02 away. Width and height must be nonzero.
     */
    private void setTexelSize(final float w, final float h) {
        // The two entries are the x and y steps and are scaled per axis. A 1000 by 500 output
        // gives steps of 0.002 and 0.004, so the tap pattern keeps the same pixel radius on both
        // axes.
        setFloatVec2(mSingleStepOffsetLocation, new float[]{2.0f / w, 2.0f / h});
    }

    /**
     * Until this runs, singleStepOffset keeps GL's default of zero after linking. Every tap then
     * reads the centre texel, so the blur equals the centre green value and the high-pass value is
     * exactly 0.5.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The int sizes widen to float here, so 2.0f / w in setTexelSize is float division, not
        // integer division.
        setTexelSize(width, height);
    }

    /**
     * Valid levels are 1 to 5; any other value leaves the previous params in place. Call it after
     * init, because the handle is passed as it stands at call time. As the level rises, r and g
     * fall and b and a rise, giving stronger smoothing, brightening, soft-light and saturation.
     */
    public void setBeautyLevel(int level) {
        // In the shader, the high-pass value goes through hardlight five times, pushing it toward
        // 0 or 1; for example, 0.6 becomes 0.68 and then 0.7952 after two passes. A smaller r
        // raises alpha for mid-tones: at luminance 0.5, level 1 gives alpha 0.5 while level 3 (r =
        // 0.6) gives about 0.66. A smaller g lifts channels: 0.5 to the power 0.8 is about 0.574.
        switch (level) {
            case 1:
                // Each case allocates a fresh four-float array and hands it to the base class.
                // Nothing here keeps the current level, so the caller must track it if it is
                // needed later.
                setFloatVec4(mParamsLocation, new float[]{1.0f, 1.0f, 0.15f, 0.15f});
                break;
            case 2:
                setFloatVec4(mParamsLocation, new float[]{0.8f, 0.9f, 0.2f, 0.2f});
                break;
            case 3:
                setFloatVec4(mParamsLocation, new float[]{0.6f, 0.8f, 0.25f, 0.25f});
                break;
            case 4:
                // From level 3 to level 4, b jumps from 0.25 to 0.38 while a rises only from 0.25
                // to 0.3. The soft-light share grows faster than the saturation share at this
                // step.
                setFloatVec4(mParamsLocation, new float[]{0.4f, 0.7f, 0.38f, 0.3f});
                break;
            case 5:
                // Level 5 has the lowest exponents (0.33 and 0.63) and the highest blend weights
                // (0.4 and 0.35), so it is the strongest preset on all four params.
                setFloatVec4(mParamsLocation, new float[]{0.33f, 0.63f, 0.4f, 0.35f});
                break;
            default:
                break;
        }
    }
}
