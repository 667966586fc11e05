package com.elrebex.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.MainActivityForZuotu;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.StartUtil;
import com.elrebex.stubserver.StubServer;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the start and the screen tests share: the stand-in server, and time passing on the main looper. */
public final class AppRun {
    private AppRun() {
    }

    /**
     * For each test: the app as a new process runs it (see {@link #prepare()}), and after the test
     * the process state that the other tests go on with.
     */
    public static TestRule newProcess() {
        return new ExternalResource() {
            private Object mApplication;

            @Override
            protected void before() throws Throwable {
                mApplication = application().get(null);
                prepare();
            }

            @Override
            protected void after() {
                try {
                    application().set(null, mApplication);
                    dropSingletons();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * The app as a new process runs it, on the stand-in server: the app's base-URL setting points
     * at it; screen frames come only as time passes (the app's endless frame animations would
     * otherwise never let the looper idle).
     */
    public static void prepare() throws ReflectiveOperationException {
        ShadowChoreographer.setPaused(true);
        // A process has one Application, which BaseApplication keeps from its first instance;
        // Robolectric makes a new one for each test.
        application().set(null, RuntimeEnvironment.getApplication());
        dropSingletons();
        PreferenceUtil.putString("PREF_BASE_URL", StubServer.start());
        PreferenceUtil.putBoolean("PREF_TEST_MODE", true);
        Api.getInstance().release();
    }

    private static Field application() throws NoSuchFieldException {
        Field application = BaseApplication.class.getDeclaredField("g_application");
        application.setAccessible(true);
        return application;
    }

    /** The app's singletons start again with the process, with no loading dialog (one left up belongs to an earlier test's looper). */
    private static void dropSingletons() throws ReflectiveOperationException {
        Field loading = ProgressUtils.class.getDeclaredField("sLoadingDialog");
        loading.setAccessible(true);
        loading.set(null, null);
        for (Class<?> type : new Class<?>[]{UserCache.class, AppConfigManager.class, VipPromotionManager.class, EditManager.class,
                DesignsManager.class, VideoTemplateManager.class, CanvasEditManager.class, BroadcastReceiverManager.class}) {
            for (Field instance : type.getDeclaredFields()) {
                if (instance.getType() == type && Modifier.isStatic(instance.getModifiers())) {
                    instance.setAccessible(true);
                    instance.set(null, null);
                }
            }
        }
        Api.getInstance().release();
    }

    /**
     * Lets the app's posted work, its delays (up to a second and a half) and the server's answers
     * run on the main looper, its clock going no faster than the network's.
     */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen as the launcher's start opens it, its first page shown. */
    public static MainActivityForZuotu mainScreen() throws InterruptedException {
        MainActivityForZuotu main = Robolectric.buildActivity(MainActivityForZuotu.class,
                StartUtil.getMainIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        idle();
        return main;
    }

    /** Starts, the way the system would, the activity that the app itself asked for last; it must be of the given class. */
    public static <T extends Activity> T startNext(Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The adapters of the given type that the lists shown under view hold. */
    public static <A> List<A> findAdapters(View view, Class<A> type) {
        List<A> adapters = new ArrayList<>();
        for (RecyclerView list : findLists(view, type)) {
            adapters.add(type.cast(list.getAdapter()));
        }
        return adapters;
    }

    /** The names of the templates or works that the lists shown under view hold. */
    public static List<String> designNames(View view) {
        List<String> names = new ArrayList<>();
        for (DesignContentListAdapter adapter : findAdapters(view, DesignContentListAdapter.class)) {
            for (DesignContent content : adapter.getContentList()) {
                names.add(content.getName());
            }
        }
        return names;
    }

    /** The lists shown under view whose adapter is of the given type. */
    public static List<RecyclerView> findLists(View view, Class<?> adapterType) {
        List<RecyclerView> lists = new ArrayList<>();
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
            lists.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists.addAll(findLists(((ViewGroup) view).getChildAt(i), adapterType));
            }
        }
        return lists;
    }

    /** The fragment of the given type that the manager shows, or that one of its fragments shows. */
    public static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The user has let the app read and write the album. */
    public static void grantAlbum() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * FileDownloader's service answers its binding as the system would. In its own process its messages
     * would reach the app through the binding: here, in one JVM, the app's side takes them back.
     */
    public static void downloads() {
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
    }

    /** A new visitor logs in, the way the app keeps a login. */
    public static void login() throws Exception {
        Api.getInstance().setmUa("visitor-" + UUID.randomUUID());
        BaseResponse<UserInfo> response = Api.getInstance().getApiService().uaLogin().execute().body();
        LoginUtil.loginSucceed(RuntimeEnvironment.getApplication(), response.getResult());
        idle();
    }

    /**
     * Lets time pass on the main looper, stepMillis of its clock for each 10 ms of the network's, until
     * done holds; fails after 20 s.
     */
    public static void idleUntil(String what, int stepMillis, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        }
    }

    /** The device's album as MediaStore lists it: the pictures the test put in, the last one first. */
    public static class Album extends ContentProvider {
        public static final List<File> PICTURES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = PICTURES.size() - 1; i >= 0; i--) {
                File file = PICTURES.get(i);
                cursor.addRow(new Object[]{i + 1, "test", "Test", file.getPath(), file.length(), file.lastModified() / 1000});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
