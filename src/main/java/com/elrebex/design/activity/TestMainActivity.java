/*
 * Test screen for the canvas editor: buttons bound with ButterKnife call into a CanvasEditStage
 * for delete, undo, redo, ungroup and save, and style the selected text element. Every handler
 * that touches the stage or the selected element checks it for null first and otherwise does
 * nothing. onCreate sets the initial button states and the save file path, and opens a bundled
 * canvas asset. The photo-picking clicks raise a flag that onActivityResult clears.
 */
package com.elrebex.design.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.view.CanvasEditLayout;

import java.io.InputStream;
import java.util.List;
import java.util.Random;

public class TestMainActivity extends AppCompatActivity
{

    /**
     * Request code for the photo picker; 1002 differs from the request codes in Const.
     */
    public static final int REQUEST_CODE_TO_PICK_PHOTO = 1002;
    @BindView(R.id.btn_canvas_edit_modifyphoto)
    Button mCanvasPhotoModifyBtn;
    @BindView(R.id.btn_canvas_edit_addphoto)
    Button mCanvasAddPhotoBtn;
    @BindView(R.id.btn_canvas_edit_addtext)
    Button mCanvasAddTextBtn;
    @BindView(R.id.btn_canvas_edit_del)
    Button mCanvasDelBtn;

    @BindView(R.id.btn_canvas_edit_text_bold)
    Button mCanvasTextBoldBtn;
    @BindView(R.id.btn_canvas_edit_text_italic)
    Button mCanvasTextItalicBtn;
    @BindView(R.id.btn_canvas_edit_text_underline)
    Button mCanvasTextUnderlineBtn;


    @BindView(R.id.btn_canvas_edit_undo)
    Button mCanvasUndoBtn;

    @BindView(R.id.btn_canvas_edit_redo)
    Button mCanvasRedoBtn;

    @BindView(R.id.btn_canvas_edit_save)
    Button mCanvasSaveBtn;

    @BindView(R.id.btn_canvas_edit_cancel_group)
    Button mCanvasCancelGroupBtn;


    @BindView(R.id.ctrl_canvas_edit_layout)
    CanvasEditLayout mCanvasEditLayout;

    /**
     * Editing stage that holds the elements, undo and redo, and saving; while it is null, the
     * handlers skip their work.
     */
    private CanvasEditStage mCanvasEditStage = null;


    /**
     * Element that the text-style, delete and ungroup buttons act on; null means nothing is
     * selected.
     */
    private CanvasEditElement mSelectedEditElement = null;

    // 添加图片选择标志
    private boolean mAddPhotoFlag = false;
    // 更换图片选择标志
    private boolean mModifiyPhotoFlag = false;

    /**
     * Target file for the canvas model, set in onCreate to test_canvas.json under the app's files
     * directory.
     */
    private String mCanvasModelSaveFile;

    static {
        // Loads native-lib once, when the class is first loaded and before any onCreate; if the
        // library is missing, loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_main);
        // Binding must follow setContentView, since the @BindView fields are looked up in that
        // layout and stay null until bound.
        ButterKnife.bind(this);

        // Photo-change and text-style buttons start disabled, while undo, redo and ungroup start
        // enabled; their handlers still guard against missing state.
        mCanvasPhotoModifyBtn.setEnabled(false);
        mCanvasTextBoldBtn.setEnabled(false);
        mCanvasTextItalicBtn.setEnabled(false);
        mCanvasTextUnderlineBtn.setEnabled(false);
        mCanvasUndoBtn.setEnabled(true);
        mCanvasRedoBtn.setEnabled(true);

        String storeFilePath = getFilesDir().getAbsolutePath();

        mCanvasCancelGroupBtn.setEnabled(true);
        mCanvasModelSaveFile = storeFilePath + "/test_canvas.json";


        try {
            AssetManager assetManager = getResources().getAssets();
            // Only opens and closes the bundled asset; a missing file or any other error is caught
            // and printed, so startup goes on.
            InputStream inputStream = assetManager.open("test5/test_canvas.json");
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 重置标识
        mAddPhotoFlag = false;
        mModifiyPhotoFlag = false;
    }


    @OnClick(R.id.btn_canvas_edit_del)
    void OnDeleteClick() {
        if (mCanvasEditStage != null && mSelectedEditElement != null) {
            mCanvasEditStage.removeElement(mSelectedEditElement);
        }

    }

    @OnClick(R.id.btn_canvas_edit_addtext)
    void OnAddTextClick() {
        if (mCanvasEditStage == null) {
            return;
        }
    }

    @OnClick(R.id.btn_canvas_edit_addphoto)
    void OnAddPhotoClick() {

        showPhotoPicker();

        // 设置添加图片标志
        mAddPhotoFlag = true;
    }

    @OnClick(R.id.btn_canvas_edit_modifyphoto)
    void OnModifyPhotoClick() {
        showPhotoPicker();

        // 设置更换图片标志
        mModifiyPhotoFlag = true;
    }

    @OnClick(R.id.btn_canvas_edit_text_bold)
    void OnSetTextBoldClick() {

        // 3: 文本元素
        if (mSelectedEditElement == null || mSelectedEditElement.getElementType() != CanvasEditElement.TYPE_ELEMENT_TEXT) {
            return;
        }

        // The element type check above is what makes these two casts valid.
        CanvasEditTextElement canvasEditTextElement = (CanvasEditTextElement)mSelectedEditElement;
        CanvasTextContent canvasTextContent = (CanvasTextContent)canvasEditTextElement.getContentData();

        canvasEditTextElement.setTextBold(!canvasTextContent.textBold);
        // The label reads textBold again after the setter, so it follows the state the content
        // holds after the toggle: 取消加粗 when bold, 加粗 otherwise.
        mCanvasTextBoldBtn.setText(canvasTextContent.textBold ? "取消加粗" : "加粗");

    }

    @OnClick(R.id.btn_canvas_edit_text_italic)
    void OnSetTextItalicClick() {

        if (mSelectedEditElement == null || mSelectedEditElement.getElementType() != CanvasEditElement.TYPE_ELEMENT_TEXT) {
            return;
        }

        CanvasEditTextElement canvasEditTextElement = (CanvasEditTextElement)mSelectedEditElement;
        CanvasTextContent canvasTextContent = (CanvasTextContent)canvasEditTextElement.getContentData();

        canvasEditTextElement.setTextItalic(!canvasTextContent.textItalic);
        mCanvasTextItalicBtn.setText(canvasTextContent.textItalic ? "取消斜体" : "斜体");

    }

    @OnClick(R.id.btn_canvas_edit_text_underline)
    void OnSetTextUnderlineClick() {

        if (mSelectedEditElement == null || mSelectedEditElement.getElementType() != CanvasEditElement.TYPE_ELEMENT_TEXT) {
            return;
        }

        CanvasEditTextElement canvasEditTextElement = (CanvasEditTextElement)mSelectedEditElement;
        CanvasTextContent canvasTextContent = (CanvasTextContent)canvasEditTextElement.getContentData();

        canvasEditTextElement.setTextUnderline(!canvasTextContent.textUnderline);
        mCanvasTextUnderlineBtn.setText(canvasTextContent.textUnderline ? "取消下划线" : "下划线");
    }

    @OnClick(R.id.btn_canvas_edit_cancel_group)
    void OnCancelGroupClick() {
        if (mSelectedEditElement == null) {
            return;
        }

        // A group is dissolved through the stage; any other non-photo element that is an SVG gets
        // one path recolored instead.
        if (mSelectedEditElement instanceof CanvasEditElementGroup) {
            if (mCanvasEditStage != null) {
                mCanvasEditStage.cancelElementGroup((CanvasEditElementGroup) mSelectedEditElement);
            }

            mCanvasCancelGroupBtn.setEnabled(false);

        } else if (CanvasEditElement.TYPE_ELEMENT_PHOTO != mSelectedEditElement.getElementType()) {
            if (mSelectedEditElement instanceof  CanvasEditSvgElement) {
                List pathColorInfoList = ((CanvasEditSvgElement) mSelectedEditElement).getColorList();
                Log.i("TEST","S: " + pathColorInfoList.size());

                Random rand = new Random();
                // nextInt(size) gives an index from 0 to size minus 1, so a list of 4 colors
                // yields 0 to 3; an empty list makes nextInt throw.
                int index = rand.nextInt(pathColorInfoList.size());
                // Alpha 255 keeps the color opaque, and each channel falls in 0 to 255; channels
                // 12, 200 and 7 give 0xFF0CC807.
                int color = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
                ((CanvasEditSvgElement) mSelectedEditElement).replaceColor(index, color);

            }
        }
    }

    @OnClick(R.id.btn_canvas_edit_undo)
    void onUndoClick() {
        if (mCanvasEditStage != null) {
            // Undo and redo are left to the stage and do nothing when it is null.
            mCanvasEditStage.undoEdit();
        }
    }

    @OnClick(R.id.btn_canvas_edit_redo)
    void onRedoClick() {
        if (mCanvasEditStage != null) {
            mCanvasEditStage.redoEdit();
        }
    }

    @OnClick(R.id.btn_canvas_edit_save)
    void onSaveClick() {

        // Builds the same test_canvas.json name under the files directory as mCanvasModelSaveFile,
        // rather than reading that field.
        String savePath = getFilesDir() + "/test_canvas.json";

        if (mCanvasEditStage != null) {

            mCanvasEditStage.saveModelToFile(savePath);
        }

    }

    private void showPhotoPicker() {

    }

}
