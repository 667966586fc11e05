/*
 * Turns numbered toolbox functions into screen launches, cached title-and-icon entries and
 * photo-processing routes. executeFunction opens a picker or feature screen for a function type
 * and, for most types, reports the click under a tool-type string such as "TOOL_TYPE_HD".
 * handlePhoto takes a photo path through preprocessPhoto (downsampling, EXIF rotation, a cap on
 * the longer side, conversion out of RGBA_F16) and then picks the matching screen by tool-type
 * string. getFunctionContent builds entries once and keeps them in a map on the singleton.
 * getRecentFunctionList builds the home row from those entries plus up to two recent tool types;
 * saveToolTypeToPref stores these as a JSON array in preferences, and toolTypeToFunctionType maps
 * them back to function types.
 */
package com.elrebex.base.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.activity.AICreatorActivity;
import com.elrebex.base.activity.AIExpandActivity;
import com.elrebex.base.activity.AIFilterActivity;
import com.elrebex.base.activity.AIPaintingAdvancedActivity;
import com.elrebex.base.activity.AIWritingAdvancedActivity;
import com.elrebex.base.activity.AIWritingAdvancedOverseasActivity;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.MaterialExtractActivity;
import com.elrebex.base.activity.PhotoAndSamplePickerActivity;
import com.elrebex.base.activity.PhotoFormatConvertActivity;
import com.elrebex.base.activity.PhotoInpaintActivity;
import com.elrebex.base.activity.PhotoMakeHDActivity;
import com.elrebex.base.activity.PhotoMattingActivity;
import com.elrebex.base.activity.PhotoModifyDimensionActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.PhotoPickerAndImportActivity;
import com.elrebex.base.activity.PhotoTransformActivity;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.edit.helper.CanvasHelper;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.FunctionContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ReportUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FunctionManager
{
    /**
     * Single shared instance, created on the first call to getInstance; the content cache below
     * lives on it, so every caller sees the same cached entries.
     */
    private static FunctionManager mInstance;

    /**
     * Function type ids: the case labels in executeFunction, the keys of the content cache and the
     * values returned by toolTypeToFunctionType. The numbering has gaps, so code must compare
     * against these constants rather than iterate a range.
     */
    public static final int FUNCTION_TYPE_TEMPLATE_CLASSIFY = 0;
    public static final int FUNCTION_TYPE_PSPHOTO = 1;
    public static final int FUNCTION_TYPE_MATTING = 2;
    public static final int FUNCTION_TYPE_ELIMINATE = 3;
    public static final int FUNCTION_TYPE_WATERMARK = 4;
    public static final int FUNCTION_TYPE_MARK = 5;
    public static final int FUNCTION_TYPE_FRAME = 6;
    public static final int FUNCTION_TYPE_TEXT = 7;
    public static final int FUNCTION_TYPE_CROP = 8;
    public static final int FUNCTION_TYPE_PICTURE_PUZZLE = 9;
    public static final int FUNCTION_TYPE_EXTRACT_MATERIAL = 10;
    public static final int FUNCTION_TYPE_DAILY_SIGNIN = 12;
    public static final int FUNCTION_TYPE_FORMAT_CONVERT = 13;
    public static final int FUNCTION_TYPE_MODIFY_DIMENSION = 14;
    public static final int FUNCTION_TYPE_STICKER = 15;
    public static final int FUNCTION_TYPE_IDPHOTO = 16;
    public static final int FUNCTION_TYPE_AI_PAINTING = 18;
    public static final int FUNCTION_TYPE_AI_WRITING = 19;
    public static final int FUNCTION_TYPE_HD = 21;
    public static final int FUNCTION_TYPE_AI_CREATOR = 22;
    public static final int FUNCTION_TYPE_AI_BACKGROUND = 23;
    public static final int FUNCTION_TYPE_AI_FILTER = 24;
    public static final int FUNCTION_TYPE_AI_CHANGE_CLOTHES = 25;
    public static final int FUNCTION_TYPE_AI_REPLACE = 26;
    public static final int FUNCTION_TYPE_AI_EXPAND = 27;
    public static final int FUNCTION_TYPE_REMOVE_WATERMARK = 28;

    /**
     * Entry for the "more" tile, set far above the tool ids; executeFunction sends it to the full
     * toolbox screen and does not report a click for it.
     */
    public static final int FUNCTION_TYPE_MORE = 100;

    /**
     * Cache from function type to its built entry, created lazily in getFunctionContent. An entry
     * is built once and reused on later calls, including a null for a type with no branch.
     */
    private Map<Integer, FunctionContent> mAllFunctionContentList = null;

    /**
     * Lazy singleton with a check outside the lock and a second check inside it, so only the first
     * callers pay for synchronization and a race between two first callers still builds a single
     * instance.
     */
    public static FunctionManager getInstance()
    {
        if(mInstance == null)
        {
            synchronized (FunctionManager.class)
            {
                if(mInstance == null)
                {
                    mInstance = new FunctionManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Dispatches a toolbox tap: a null activity is ignored and an unknown type falls through to
     * the empty default. Most tool cases launch a picker and then call
     * ReportUtil.reportClickToolboxContent with the same tool-type string the picker got. The
     * template and "more" cases launch without reporting.
     */
    public void executeFunction(Activity activity, int functionType)
    {
        if(activity == null)
        {
            return;
        }

        switch (functionType)
        {
            case FUNCTION_TYPE_TEMPLATE_CLASSIFY:
                TemplateSearchActivity.launchActivity(activity);
                break;
            case FUNCTION_TYPE_PSPHOTO:
                // ps图片
                PhotoPickerActivity.launchActivityForTool(activity, "TOOL_TYPE_PSPHOTO");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_PSPHOTO");
                break;
            // AI-backed tools (matting, eliminate, HD, AI background, AI filter, AI expand,
            // watermark removal) open PhotoAndSamplePickerActivity, while the plain editing tools
            // open PhotoPickerActivity.launchActivityForTool. Both get a tool-type string that
            // handlePhoto and the recent-tools preference also use as a key.
            case FUNCTION_TYPE_MATTING:
                PhotoAndSamplePickerActivity.launchActivity(activity, "TOOL_TYPE_AIMATTING");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_AIMATTING");
                break;
            case FUNCTION_TYPE_ELIMINATE:
                PhotoAndSamplePickerActivity.launchActivity(activity, "TOOL_TYPE_ELIMINATE");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_ELIMINATE");
                break;
            case FUNCTION_TYPE_WATERMARK:
                PhotoPickerActivity.launchActivityForTool(activity, "TOOL_TYPE_WATERMARK");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_WATERMARK");
                break;
            case FUNCTION_TYPE_MARK:
                PhotoPickerActivity.launchActivityForTool(activity, "TOOL_TYPE_MARK");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_MARK");
                break;
            case FUNCTION_TYPE_FRAME:
                PhotoPickerActivity.launchActivityForTool(activity, "TOOL_TYPE_FRAME");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_FRAME");
                break;
            case FUNCTION_TYPE_TEXT:
                PhotoPickerActivity.launchActivityForTool(activity, "TOOL_TYPE_TEXT");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_TEXT");
                break;
            case FUNCTION_TYPE_CROP:
                PhotoPickerActivity.launchActivityForTool(activity, "TOOL_TYPE_CROP");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_CROP");
                break;
            case FUNCTION_TYPE_PICTURE_PUZZLE:
                // Picture puzzle opens the multi-photo import picker with a null argument and no
                // tool-type string, so it is reported here but never reaches handlePhoto through
                // this class.
                PhotoPickerAndImportActivity.launchActivityForFree(activity, null);
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_PICTURE_PUZZLE");
                break;
            case FUNCTION_TYPE_EXTRACT_MATERIAL:
                // A guest user is sent to login instead. When logged in, the app-config flag
                // decides between the extraction screen and a short "in development" toast.
                if (!UserCache.getInstance().isUserLogin()) {
                    StartUtil.startLoginActivity(activity);
                }
                else {
                    if(AppConfigManager.getInstance().enableExtractMaterial())
                    {
                        MaterialExtractActivity.launchActivity(activity);
                    }
                    else
                    {
                        ToastUtil.showShort("功能正在开发中");
                    }
                }
                // Reported after either branch, so a click that only led to the login screen or
                // the toast is still counted.
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_EXTRACT_MATERIAL");
                break;
            case FUNCTION_TYPE_DAILY_SIGNIN:
                if (!UserCache.getInstance().isUserLogin()) {
                    StartUtil.startLoginActivity(activity);
                } else {
                    //跳转web页面，参数在url中
                    String url = UrlUtil.getDailyClockinUrl();
                    // An empty sign-in URL opens nothing, yet the click below is still reported.
                    if (!TextUtils.isEmpty(url)){
                        WebViewActivity.launchActivity(activity, "", url, false, true, "", "");
                    }

                }
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_DAILY_SIGNIN");
                break;
            case FUNCTION_TYPE_FORMAT_CONVERT:
                PhotoPickerActivity.launchActivityForTool(activity, "TOOL_TYPE_FORMAT_CONVERT");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_FORMAT_CONVERT");
                break;
            case FUNCTION_TYPE_MODIFY_DIMENSION:
                PhotoPickerActivity.launchActivityForTool(activity, "TOOL_TYPE_MODIFY_DIMENSION");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_MODIFY_DIMENSION");
                break;
            case FUNCTION_TYPE_STICKER:
                PhotoPickerActivity.launchActivityForTool(activity, "TOOL_TYPE_STICKER");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_STICKER");
                break;
            case FUNCTION_TYPE_IDPHOTO:
                // The ID photo tile opens template search with the idphoto title rather than a
                // photo picker; the numeric and boolean arguments go to TemplateSearchActivity as
                // given.
                TemplateSearchActivity.launchActivity(activity, activity.getString(R.string.idphoto), 1, 1, 0, false);
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_IDPHOTO");
                break;
            case FUNCTION_TYPE_AI_CREATOR:
                AICreatorActivity.launchActivity(activity);
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_AI_CREATOR");
                break;
            case FUNCTION_TYPE_AI_PAINTING:
                AIPaintingAdvancedActivity.launchActivity(activity, AIPaintingAdvancedActivity.PAGE_INDEX_ADVANCED, "");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_AI_PAINTING");
                break;
            case FUNCTION_TYPE_AI_WRITING:
                // AppUtil.isForeignLocale chooses between the overseas and the domestic writing
                // screen. Both are reported under the same tool type.
                if (AppUtil.isForeignLocale())
                {
                    AIWritingAdvancedOverseasActivity.launchActivity(activity);
                }
                else
                {
                    AIWritingAdvancedActivity.launchActivity(activity);
                }
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_AI_WRITING");
                break;
            case FUNCTION_TYPE_HD:
                PhotoAndSamplePickerActivity.launchActivity(activity, "TOOL_TYPE_HD");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_HD");
                break;
            case FUNCTION_TYPE_AI_BACKGROUND:
                PhotoAndSamplePickerActivity.launchActivity(activity, "TOOL_TYPE_AI_BACKGROUND");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_AI_BACKGROUND");
                break;
            case FUNCTION_TYPE_AI_FILTER:
                PhotoAndSamplePickerActivity.launchActivity(activity, "TOOL_TYPE_AI_FILTER");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_AI_FILTER");
                break;
            case FUNCTION_TYPE_AI_EXPAND:
                PhotoAndSamplePickerActivity.launchActivity(activity, "TOOL_TYPE_AI_EXPAND");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_AI_EXPAND");
                break;
            case FUNCTION_TYPE_REMOVE_WATERMARK:
                PhotoAndSamplePickerActivity.launchActivity(activity, "TOOL_TYPE_REMOVE_WATERMARK");
                ReportUtil.reportClickToolboxContent("TOOL_TYPE_REMOVE_WATERMARK");
                break;
            // "More" opens the full toolbox list and, unlike the tool cases, sends no click
            // report.
            case FUNCTION_TYPE_MORE:
                ToolboxActivity.launchActivity(activity);
                break;
            // Ids with no case here (for example FUNCTION_TYPE_AI_CHANGE_CLOTHES or
            // FUNCTION_TYPE_AI_REPLACE) do nothing.
            default:
                break;
        }
    }

    /**
     * Returns the display entry (type, localized title, icon) for a function type and builds it
     * only on the first request. The title is read from the context passed on that first call, and
     * later calls return the stored object whatever context they pass.
     */
    public FunctionContent getFunctionContent(Context context, int functionType)
    {
        if(mAllFunctionContentList == null)
        {
            mAllFunctionContentList = new HashMap<>();
        }

        FunctionContent functionContent = null;
        // containsKey rather than a null check, so a type cached as null is answered from the map
        // without re-running the branch chain.
        if(!mAllFunctionContentList.containsKey(functionType))
        {
            if(FUNCTION_TYPE_TEMPLATE_CLASSIFY == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.template_class), R.drawable.ic_black_classification);
            }
            else if(FUNCTION_TYPE_PSPHOTO == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.ps_photo), R.drawable.ic_ps_photo);
            }
            else if(FUNCTION_TYPE_MATTING == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.matting), R.drawable.ic_ai_matting);
            }
            else if(FUNCTION_TYPE_ELIMINATE == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.none_water_marker), R.drawable.ic_eliminate);
            }
            else if(FUNCTION_TYPE_WATERMARK == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.water_mark), R.drawable.ic_water_mark_black);
            }
            else if(FUNCTION_TYPE_MARK == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.mark), R.drawable.ic_mark_black);
            }
            else if(FUNCTION_TYPE_FRAME == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.frame), R.drawable.ic_photo_frame_black);
            }
            else if(FUNCTION_TYPE_TEXT == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.text), R.drawable.ic_text_black);
            }
            else if(FUNCTION_TYPE_IDPHOTO == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.idphoto), R.drawable.ic_idphoto2);
            }
            else if(FUNCTION_TYPE_CROP == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.crop), R.drawable.ic_crop_3);
            }
            else if(FUNCTION_TYPE_PICTURE_PUZZLE == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.picture_puzzle), R.drawable.ic_picture_puzzle);
            }
            else if(FUNCTION_TYPE_EXTRACT_MATERIAL == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.material_extract), R.drawable.ic_material_collect_2);
            }
            else if(FUNCTION_TYPE_DAILY_SIGNIN == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.daily_signin), R.drawable.ic_daily_signin_2);
            }
            else if(FUNCTION_TYPE_FORMAT_CONVERT == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.format_convert), R.drawable.ic_format_convert_2);
            }
            else if(FUNCTION_TYPE_MODIFY_DIMENSION == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.modify_dimension), R.drawable.ic_modify_dimension_2);
            }
            else if(FUNCTION_TYPE_AI_CREATOR == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.ai_creator), R.drawable.ic_ai_creator2);
                // Only the AI creator entry is flagged as hot; all others keep the FunctionContent
                // default.
                functionContent.isHot = true;
            }
            else if(FUNCTION_TYPE_AI_PAINTING == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.ai_painting), R.drawable.ic_ai_painting);
            }
            else if(FUNCTION_TYPE_AI_WRITING == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.ai_copywriting), R.drawable.ic_ai_writing);
            }
            else if(FUNCTION_TYPE_HD == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.become_hd), R.drawable.ic_hd2);
            }
            else if(FUNCTION_TYPE_MORE == functionType)
            {
                functionContent = new FunctionContent(functionType, context.getString(R.string.more), R.drawable.ic_more_2);
            }

            // Stored even when no branch matched. In that case the type (for example STICKER,
            // AI_BACKGROUND or -1 from toolTypeToFunctionType) maps to null from now on, and
            // callers receive null.
            mAllFunctionContentList.put(functionType, functionContent);
        }
        else
        {
            functionContent = mAllFunctionContentList.get(functionType);
        }

        return functionContent;
    }

    /**
     * 最近使用的2个工具显示
     * @param context
     * @return
     */
    public List<FunctionContent> getRecentFunctionList(Context context)
    {
        // Row order is fixed: template tile, then AI creator or PS photo depending on the AI flag,
        // then the recent tools, then "more". With two stored recent tools the list holds five
        // entries.
        List<FunctionContent> resultList = new ArrayList<>();
        // 模板
        resultList.add(FunctionManager.getInstance().getFunctionContent(context, FunctionManager.FUNCTION_TYPE_TEMPLATE_CLASSIFY));
        // AI可用时显示AI创作，否则显示PS图片
        if (AppConfigManager.getInstance().enableAI()) {
            resultList.add(FunctionManager.getInstance().getFunctionContent(context, FunctionManager.FUNCTION_TYPE_AI_CREATOR));
        } else {
            resultList.add(FunctionManager.getInstance().getFunctionContent(context, FunctionManager.FUNCTION_TYPE_PSPHOTO));
        }
        // 获取最近使用的2个图片处理工具
        List<String> recentUsedTools = getRecentToolTypeListFromPref();
        // getRecentToolTypeListFromPref returns a new non-null list, so the null test never
        // triggers here. An empty list just leaves the middle of the row empty.
        if (recentUsedTools != null && !recentUsedTools.isEmpty()) {
            for (String toolType : recentUsedTools) {
                // An unmapped tool type becomes -1, for which getFunctionContent yields null, and
                // that null is added to the row as is.
                int functionType = toolTypeToFunctionType(toolType);
                resultList.add(getFunctionContent(context, functionType));
            }
        }
        // 更多工具
        resultList.add(FunctionManager.getInstance().getFunctionContent(context, FunctionManager.FUNCTION_TYPE_MORE));
        // Entries are the shared cached objects from getFunctionContent, so changing a field on
        // one changes it for every later caller.
        return resultList;
    }
    /**
     * 从偏好设置中读取常用工具类型列表
     * @return
     */
    public List<String> getRecentToolTypeListFromPref() {
        // Fresh list on every call, so callers such as saveToolTypeToPref may change it without
        // touching the stored preference.
        List<String> recentUsedToolTypeList = new ArrayList<>();
        // The preference holds a JSON array of tool-type strings, written only by
        // saveToolTypeToPref in this class; it is missing or empty until the first save.
        String jsonStr = PreferenceUtil.getString("PREF_RECENT_USED_TOOLS", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            // Each array element is read as a string in stored order, newest first as
            // saveToolTypeToPref writes it.
            JsonArray jsonArray = new JsonParser().parse(jsonStr).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                recentUsedToolTypeList.add(jsonArray.get(i).getAsString());
            }
        } else {
            // 默认使用列表
            if (AppConfigManager.getInstance().enableAI()) {
                // Defaults used while nothing is stored: PS photo and matting when AI is enabled,
                // matting and eliminate otherwise. The first save adds to these defaults rather
                // than to an empty list.
                recentUsedToolTypeList.add("TOOL_TYPE_PSPHOTO"); // PS
                recentUsedToolTypeList.add("TOOL_TYPE_AIMATTING"); // 抠图
            } else {
                // AI不可用
                recentUsedToolTypeList.add("TOOL_TYPE_AIMATTING"); // 抠图
                recentUsedToolTypeList.add("TOOL_TYPE_ELIMINATE"); // 消除笔
            }
        }

        return recentUsedToolTypeList;
    }

    /**
     * Entry for a picked photo file. It validates the path, decodes it into a bounded bitmap, then
     * sends the dimension and format tools to their own screens with the source file's metrics.
     * Every other tool goes to the bitmap overload.
     */
    public void handlePhoto(FragmentActivity activity, String toolType, String photoPath)
    {
        // Null activity, empty path or missing file end the call silently with no toast.
        if(activity == null || TextUtils.isEmpty(photoPath) || !FileUtil.isFileExist(photoPath))
        {
            return;
        }

        // The exact extension "png" is treated as possibly carrying transparency and is passed on
        // as hasAlphaChannel. JPEG or any other extension gives false.
        boolean isPng = TextUtils.equals(StringUtil.getExtensionName(photoPath), "png");

        // 进行预处理操作
        Bitmap finalBitmap = preprocessPhoto(photoPath);
        // A decode failure in preprocessPhoto returns null and stops here without feedback.
        if(finalBitmap == null)
        {
            return;
        }

        // These two tools need the original pixel size and byte size of the file, not those of the
        // possibly downsampled, rotated and capped bitmap, so they are measured from the file
        // itself.
        if(TextUtils.equals("TOOL_TYPE_MODIFY_DIMENSION", toolType) || TextUtils.equals("TOOL_TYPE_FORMAT_CONVERT", toolType))
        {
            // Byte size of the source file, shown to the target screen next to the bitmap.
            long fileSize = FileUtil.getFileSize(photoPath);
            // 获取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; these
            // are the stored dimensions, before any EXIF rotation.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);
            int sourceImageWidth = options.outWidth;
            int sourceImageHeight = options.outHeight;

            if(TextUtils.equals("TOOL_TYPE_MODIFY_DIMENSION", toolType))
            {
                PhotoModifyDimensionActivity.launchActivity(activity, finalBitmap, sourceImageWidth, sourceImageHeight, fileSize);
            }
            else
            {
                PhotoFormatConvertActivity.launchActivity(activity, finalBitmap, sourceImageWidth, sourceImageHeight, fileSize);
            }
        }
        else
        {
            // All other tools use the preprocessed bitmap, with isPng standing in for the alpha
            // flag.
            handlePhoto(activity, toolType, finalBitmap, isPng);
        }
    }

    /**
     * Chooses a screen by the exact tool-type string. Unknown strings, including null, fall into
     * the final branch and open the general editor in normal mode. A null activity or bitmap
     * returns without doing anything.
     */
    public void handlePhoto(FragmentActivity activity, String toolType, Bitmap finalBitmap, boolean hasAlphaChannel)
    {
        if(activity == null || finalBitmap == null)
        {
            return;
        }

        // Matting in common mode with results saved to the album. AI background below reuses the
        // same screen with the alpha-clip mode and its own usage type.
        if(TextUtils.equals("TOOL_TYPE_AIMATTING", toolType))
        {
            // 去背景
            PhotoMattingActivity.launchActivity(activity, finalBitmap, hasAlphaChannel, PhotoMattingActivity.MODE_COMMON, PhotoMattingActivity.USAGE_TYPE_SAVE_ALBUM);
        }
        else if(TextUtils.equals("TOOL_TYPE_ELIMINATE", toolType))
        {
            // 消除笔
            PhotoInpaintActivity.launchActivity(activity, finalBitmap, hasAlphaChannel, PhotoInpaintActivity.MODE_COMMON);
        }
        else if(TextUtils.equals("TOOL_TYPE_REMOVE_WATERMARK", toolType))
        {
            // 去水印
            PhotoInpaintActivity.launchActivity(activity, finalBitmap, hasAlphaChannel, PhotoInpaintActivity.MODE_REMOVE_WATERMARK);
        }
        else if(TextUtils.equals("TOOL_TYPE_HD", toolType))
        {
            // 变高清
            PhotoMakeHDActivity.launchActivity(activity, finalBitmap, hasAlphaChannel);
        }
        else if(TextUtils.equals("TOOL_TYPE_CROP", toolType))
        {
            // 编辑裁剪
            PhotoTransformActivity.launchActivity(activity, finalBitmap, (float) finalBitmap.getWidth() / finalBitmap.getHeight(), 0, 0, 1.0f, 0, true, PhotoTransformActivity.USAGE_TYPE_SAVE_ALBUM);
        }
        else if(TextUtils.equals("TOOL_TYPE_IDPHOTO", toolType))
        {
            //证件照
            DesignContent designContent = DesignsManager.getInstance().getDesignContentForIDPhoto();
            // Needs a template-based design; this check runs before the loading dialog opens, so
            // returning here leaves no dialog showing.
            if (designContent == null || !(designContent instanceof DesignTemplateContent))
            {
                return;
            }

            // Loading dialog with the image-processing prompt. Each outcome of the async work
            // below dismisses it: inside the edit-start callback on success, or directly when
            // saving fails.
            ProgressUtils.showLoadingDialog(activity, activity.getString(R.string.process_image_prompt), 0, true, false, -1, null);

            // Type 0 is the default; the three listed template ids switch the portrait matting and
            // alignment to type 1.
            int type = 0;
            if (4977234360762432L == designContent.getTemplateID() ||
                4977235337199680L == designContent.getTemplateID() ||
                4977233060446272L == designContent.getTemplateID())
            {
                type = 1;
            }

            // Portrait matting and alignment run through EditAssistManager and report back a
            // processed bitmap and a canvas transform. Both are used to open the ID-photo editor.
            EditAssistManager.getInstance().doPortraitMattingAndAlign(finalBitmap, type, new DesignCallback.OnComplete2<Bitmap, CanvasTransform>()
            {
                @Override
                public void onComplete(Bitmap bitmap, CanvasTransform transform)
                {
                    // bitmap == null说明人像处理失败，使用原图跳转到编辑界面
                    if (bitmap == null)
                    {
                        // Falling back to the preprocessed bitmap keeps the flow going after a
                        // failed portrait step. The transform is still passed on as the callback
                        // delivered it.
                        bitmap = finalBitmap;
                    }

                    if (bitmap != null)
                    {
                        // A random UUID name gives each run its own cache file, so repeated
                        // ID-photo attempts do not overwrite one another.
                        String filePath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), true);
                        // The editor is started from the saved file path, not the in-memory
                        // bitmap, so a failed write ends the flow with a toast instead.
                        boolean result = ImageUtil.saveBitmapToPath(bitmap, filePath, true);
                        if (result)
                        {
                            // The cast is safe because the instanceof check above already rejected
                            // other design types. The completion callback closes the dialog and
                            // shows an open-failed toast on false.
                            EditManager.getInstance().startEditActivityForIDPhoto(activity, (DesignTemplateContent) designContent, filePath, transform,
                                new DesignCallback.OnComplete1<Boolean>()
                                {
                                    @Override
                                    public void onComplete(Boolean result)
                                    {
                                        ProgressUtils.dismissLoadingDialog();
                                        if (!result)
                                        {
                                            ToastUtil.showShort(R.string.open_failed);
                                        }
                                    }
                                });
                        }
                        else
                        {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(activity.getString(R.string.handle_photo_failed));
                        }
                    }
                    else
                    {
                        ProgressUtils.dismissLoadingDialog();
                        ToastUtil.showShort(activity.getString(R.string.handle_photo_failed));
                    }
                }
            });
        }
        else if(TextUtils.equals("TOOL_TYPE_AI_BACKGROUND", toolType))
        {
            // Same matting screen as TOOL_TYPE_AIMATTING, but in alpha-clip mode with the
            // AI-background usage type.
            PhotoMattingActivity.launchActivity(activity, finalBitmap, hasAlphaChannel, PhotoMattingActivity.MODE_CLIP_ALPHA, PhotoMattingActivity.USAGE_TYPE_AI_BACKGROUND);
        }
        else if(TextUtils.equals("TOOL_TYPE_AI_FILTER", toolType))
        {
            AIFilterActivity.launchActivity(activity, finalBitmap, hasAlphaChannel);
        }
        else if(TextUtils.equals("TOOL_TYPE_AI_EXPAND", toolType))
        {
            AIExpandActivity.launchActivity(activity, finalBitmap, hasAlphaChannel);
        }
        else
        {
            // The remaining tools all open the general editor; only the launch mode differs,
            // chosen from the tool-type string.
            int editMode;
            if(TextUtils.equals("TOOL_TYPE_PSPHOTO", toolType))
            {
                // PS图片
                editMode = EditActivity.LAUNCH_BY_PSPHOTO;
            }
            else if(TextUtils.equals("TOOL_TYPE_WATERMARK", toolType))
            {
                // 水印
                editMode = EditActivity.LAUNCH_BY_WATERMARK;
            }
            else if(TextUtils.equals("TOOL_TYPE_STICKER", toolType))
            {
                // 贴纸
                editMode = EditActivity.LAUNCH_BY_STICKER;
            }
            else if(TextUtils.equals("TOOL_TYPE_MARK", toolType))
            {
                // 添加Logo
                editMode = EditActivity.LAUNCH_BY_MARK;
            }
            else if(TextUtils.equals("TOOL_TYPE_FRAME", toolType))
            {
                // 添加边框
                editMode = EditActivity.LAUNCH_BY_FRAME;
            }
            else if(TextUtils.equals("TOOL_TYPE_TEXT", toolType))
            {
                //添加文字
                editMode = EditActivity.LAUNCH_BY_TEXT;
            }
            else
            {
                // Normal mode covers any unmatched string, including TOOL_TYPE_HD-like values not
                // handled above and null.
                editMode = EditActivity.LAUNCH_BY_NORMAL;
            }

            // 跳转到编辑页面
            ProgressUtils.showLoadingDialog(activity, "", 0);
            // The edit screen is started asynchronously; the callback closes the dialog opened
            // just above and shows an open-failed toast when the start reports false.
            EditManager.getInstance().startEditActivity(activity, editMode, finalBitmap, hasAlphaChannel, true, new DesignCallback.OnComplete1<Boolean>()
            {
                @Override
                public void onComplete(Boolean result)
                {
                    ProgressUtils.dismissLoadingDialog();
                    if (!result)
                    {
                        ToastUtil.showShort(R.string.open_failed);
                    }
                }
            });
        }
    }

    /**
     * Default cap of 6000 pixels on the longer side of the decoded bitmap.
     */
    public Bitmap preprocessPhoto(String photoPath)
    {
        return preprocessPhoto(photoPath, 6000);
    }

    /**
     * Decodes a file into a bitmap ready for the editors. It downsamples on decode, then builds
     * one matrix for EXIF rotation and an optional scale so the longer side is at most width. A
     * single createBitmap applies it, and RGBA_F16 is finally converted to ARGB_8888. Returns null
     * when decoding fails.
     */
    public Bitmap preprocessPhoto(String photoPath, int width)
    {
        // CanvasHelper picks the sample size from the file, so the bitmap may already be smaller
        // than the source before the width cap is checked.
        int sampleSize = CanvasHelper.getDownSampleSize(photoPath);
        Bitmap bitmap = CanvasHelper.downSampleBitmap(photoPath, sampleSize);
        if(bitmap == null)
        {
            return null;
        }

        Matrix matrix = null;

        // 处理旋转
        int orientation = ImageUtil.getImageExifOrientation(photoPath);
        // Orientation is used directly as degrees; 0 means no rotation, and no matrix is made for
        // it.
        if(orientation != 0)
        {
            // 校正图片
            matrix = new Matrix();
            matrix.postRotate(orientation);
        }

        // 处理缩放
        int targetWidth = 0;
        int targetHeight = 0;
        // Both targets are set to width, so the scale below fits the bitmap into a width-by-width
        // square. That limits whichever side is longer and leaves aspect ratio unchanged; a bitmap
        // already within the cap is not scaled up.
        if(bitmap.getWidth() > width || bitmap.getHeight() > width)
        {
            targetWidth = width;
            targetHeight = width;
        }

        if(targetWidth > 0 && targetHeight > 0)
        {
            if(matrix == null)
            {
                matrix = new Matrix();
            }

            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();

            // Smaller ratio wins. For example 8000x4000 with width 6000 gives min(0.75, 1.5) =
            // 0.75, producing 6000x3000. The sizes are measured before rotation, which does not
            // change the longer side.
            float scale = Math.min((float) targetWidth / bw, (float) targetHeight / bh);
            matrix.postScale(scale, scale);
        }

        if(matrix != null)
        {
            // Rotation and scale happen in one pass with filtering on. Without a matrix the
            // decoded bitmap is returned as is.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // Config.RGBA_F16 exists only from API 26, hence the version guard. Half-float bitmaps are
        // copied to mutable ARGB_8888 before they reach the editors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.getConfig().equals(Bitmap.Config.RGBA_F16))
        {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        return bitmap;
    }

    /**
     * 保存工具类型到偏好设置（只保存最近使用的2个）
     * @param currentToolType
     */
    public void saveToolTypeToPref(String currentToolType) {
        // Empty or null tool types are never recorded.
        if (TextUtils.isEmpty(currentToolType)) {
            return;
        }
        // AI不支持则不保存PS图片
        if (!AppConfigManager.getInstance().enableAI() && TextUtils.equals(currentToolType, "TOOL_TYPE_PSPHOTO")) {
            // Without AI, PS photo is not stored, since the home row already shows PS photo in its
            // second slot when AI is disabled.
            return;
        }
        // 获取当前常用工具列表
        List<String> recentToolTypeList = getRecentToolTypeListFromPref();
        // A tool already in the list is left where it is; reusing it does not move it to the
        // front.
        if (recentToolTypeList.contains(currentToolType)) {
            return;
        }

        // Newest first, then trimmed to two. For example [AIMATTING, ELIMINATE] plus HD becomes
        // [HD, AIMATTING, ELIMINATE] and then [HD, AIMATTING].
        recentToolTypeList.add(0, currentToolType);
        if (recentToolTypeList.size() > 2) {
            recentToolTypeList = recentToolTypeList.subList(0, 2);
        }
        // 保存更新后的工具类型列表到偏好设置
        JsonArray jsonArray = new JsonArray();
        for (String s : recentToolTypeList) {
            jsonArray.add(s);
        }
        // The whole list is rewritten as a JSON array of strings under the same key that
        // getRecentToolTypeListFromPref reads.
        PreferenceUtil.putString("PREF_RECENT_USED_TOOLS", jsonArray.toString());
    }

    /**
     * 工具类型转换为功能类型
     * @param toolType
     * @return
     */
    public int toolTypeToFunctionType(String toolType) {
        // -1 is returned for null or any string not listed, including AI_BACKGROUND, AI_FILTER,
        // AI_EXPAND, REMOVE_WATERMARK and STICKER. getFunctionContent then caches null for -1.
        int functionType = -1;
        if (TextUtils.equals(toolType, "TOOL_TYPE_PSPHOTO")) {
            functionType = FunctionManager.FUNCTION_TYPE_PSPHOTO;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_WATERMARK")) {
            functionType = FunctionManager.FUNCTION_TYPE_WATERMARK;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_MARK")) {
            functionType = FunctionManager.FUNCTION_TYPE_MARK;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_FRAME")) {
            functionType = FunctionManager.FUNCTION_TYPE_FRAME;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_TEXT")) {
            functionType = FunctionManager.FUNCTION_TYPE_TEXT;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_IDPHOTO")) {
            functionType = FunctionManager.FUNCTION_TYPE_IDPHOTO;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_CROP")) {
            functionType = FunctionManager.FUNCTION_TYPE_CROP;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_AIMATTING")) {
            functionType = FunctionManager.FUNCTION_TYPE_MATTING;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_ELIMINATE")) {
            functionType = FunctionManager.FUNCTION_TYPE_ELIMINATE;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_PICTURE_PUZZLE")) {
            functionType = FunctionManager.FUNCTION_TYPE_PICTURE_PUZZLE;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_EXTRACT_MATERIAL")) {
            functionType = FunctionManager.FUNCTION_TYPE_EXTRACT_MATERIAL;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_DAILY_SIGNIN")) {
            functionType = FunctionManager.FUNCTION_TYPE_DAILY_SIGNIN;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_FORMAT_CONVERT")) {
            functionType = FunctionManager.FUNCTION_TYPE_FORMAT_CONVERT;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_MODIFY_DIMENSION")) {
            functionType = FunctionManager.FUNCTION_TYPE_MODIFY_DIMENSION;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_PAINTING")) {
            functionType = FunctionManager.FUNCTION_TYPE_AI_PAINTING;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_WRITING")) {
            functionType = FunctionManager.FUNCTION_TYPE_AI_WRITING;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_HD")) {
            functionType = FunctionManager.FUNCTION_TYPE_HD;
        }
        return functionType;
    }
}
