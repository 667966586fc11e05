package com.elrebex.base.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.ui.dialog.AISavePromptDialog;
import com.elrebex.base.util.PathUtil;
import com.elrebex.design.AppRun;
import com.elrebex.design.AppRun.Album;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tools' tests share: the app on the stand-in server, a fresh user, a picture, waiting. */
final class ToolsTestSupport {
    private ToolsTestSupport() {
    }

    /**
     * The app as it runs after its start (a new process on the stand-in server: AppRun's rule),
     * with the album readable and writable.
     */
    static void app() {
        BaseApplication.getDefaultApplication().laterInitialize();
        AppRun.grantAlbum();
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        // The tools' screens are laid out as soon as they are shown.
        ShadowChoreographer.setPaused(false);
    }

    /** Puts a picture file into the album. */
    static File albumPicture(String name, int width, int height) throws Exception {
        File file = pictureFile(name, width, height);
        Album.PICTURES.clear();
        Album.PICTURES.add(file);
        return file;
    }

    /** The pictures the app saved to the album. */
    static File[] saved() {
        File[] files = new File(PathUtil.getPicturePath()).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * How many pictures the app has asked the media scanner for (it asks once a picture is written whole).
     * The app asks from its worker threads, so the list of broadcasts is read under its own lock.
     */
    static long scanRequests() {
        List<Intent> intents = shadowOf(BaseApplication.getDefaultApplication()).getBroadcastIntents();
        synchronized (intents) {
            return intents.stream().filter(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())).count();
        }
    }

    /** A white picture with a red disc in its middle, the subject of the tools. */
    static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        return bitmap;
    }

    static File pictureFile(String name, int width, int height) throws Exception {
        File file = new File(BaseApplication.getDefaultApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(width, height).compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Whether the pixel is the picture's red (within what scaling and compression change). */
    static boolean red(int pixel) {
        return Color.alpha(pixel) > 200 && Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: the server and Glide work on other threads,
     * and the app's polls wait on the looper's clock, which moves 50 ms each round.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppRun.idleUntil("the tool", 50, condition);
    }

    /** A finger's tap on an item of a list that listens to touches. */
    static void tap(ViewGroup list, View item) {
        long now = SystemClock.uptimeMillis();
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Hands a finished screen's result to the screen that started it for one, as the system does. */
    static void returnResult(Activity finished, Activity caller) {
        if (shadowOf(finished).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError(finished.getClass().getSimpleName() + " gave no result");
        }
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** A finger's drag between two points of a picture shown at left, top and scale on the view. */
    static void drag(View view, float left, float top, float scale, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + x1 * scale, top + y1 * scale, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE,
                    left + (x1 + (x2 - x1) * i / 10) * scale, top + (y1 + (y2 - y1) * i / 10) * scale, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, left + x2 * scale, top + y2 * scale, 0));
        idle();
    }

    /** The dialog fragment of the given type that the activity shows. */
    static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        return AppRun.shown(activity.getSupportFragmentManager(), type);
    }

    /** Opens the tool's picker from home and picks the album's picture (the list starts with the camera, after the samples if any). */
    static <T extends FragmentActivity> T pick(FragmentActivity home, int functionType, Class<? extends FragmentActivity> pickerType, Class<T> toolType) throws Exception {
        FunctionManager.getInstance().executeFunction(home, functionType);
        return pickIn(next(home, pickerType), toolType);
    }

    /** Picks the album's picture in an open picker (the list starts with the camera, after the samples if any); the tool it opens. */
    static <T extends FragmentActivity> T pickIn(FragmentActivity picker, Class<T> toolType) throws Exception {
        boolean samples = picker instanceof PhotoAndSamplePickerActivity;
        RecyclerView photos = picker.findViewById(samples ? R.id.recyv_photo_and_sample_list : R.id.recyv_photo_list);
        int position = samples ? 2 : 1;
        waitFor(() -> photos.getAdapter().getItemCount() == position + 1 && photos.findViewHolderForAdapterPosition(position) != null);
        photos.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // Some tools open once the picture is prepared in the background.
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        return next(picker, toolType);
    }

    /** Saves an AI result as a user without VIP does: in standard definition, with the small watermark. */
    static void saveWithoutVip(FragmentActivity tool, int saveId) {
        tool.findViewById(saveId).performClick();
        idle();
        dialog(tool, AISavePromptDialog.class).getDialog().findViewById(R.id.clayout_sd_save).performClick();
        idle();
    }

    /** The activity the given one started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }
}
