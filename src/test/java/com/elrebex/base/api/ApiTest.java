package com.elrebex.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.model.AIUploadResult;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.Md5;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ZipUtil;
import com.elrebex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;
import rx.Observable;

/**
 * The app's calls through Api against the stand-in server (stubs/server), which the base-URL setting
 * points at; and ApiListener's handling of the result codes the server sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiTest.ApiApplication.class)
public class ApiTest {
    /** Api reads the channel, the package and the version from BaseApplication, so the test runs under one. */
    public static class ApiApplication extends BaseApplication {
        @Override
        public String getChannelName() {
            return "test";
        }
    }

    private Application app;

    @Before
    public void pointTheAppAtTheStandInServer() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // Robolectric makes a new Application for each test in the same class loader, while
        // BaseApplication keeps the first one it saw: hand it this test's.
        Field first = BaseApplication.class.getDeclaredField("g_application");
        first.setAccessible(true);
        first.set(null, app);
        PreferenceUtil.putString("PREF_BASE_URL", StubServer.start());
        PreferenceUtil.putBoolean("PREF_TEST_MODE", true);
        Api.getInstance().release();
        UserCache.getInstance().clearUserInfo();
    }

    /** Runs the main looper until the answer or the error is in, then returns the answer. */
    private static Object awaitAnswer(AtomicReferenceArray<Object> answer) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; answer.get(0) == null && answer.get(1) == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNull(String.valueOf(answer.get(1)), answer.get(1));
        assertNotNull("no answer", answer.get(0));
        return answer.get(0);
    }

    /** The answer the request's ApiListener is handed. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Observable<T> request) throws InterruptedException {
        AtomicReferenceArray<Object> answer = new AtomicReferenceArray<>(2);
        request.subscribe(new ApiListener<T>() {
            @Override
            public void onResponse(T o) {
                answer.set(0, o);
            }

            @Override
            public void onError(Throwable e) {
                answer.set(1, e);
            }
        });
        return (T) awaitAnswer(answer);
    }

    /** Sends the call through RequestHelper, as the screens do, and returns the result it hands on. */
    private static Object request(Call<?> call) throws InterruptedException {
        AtomicReferenceArray<Object> answer = new AtomicReferenceArray<>(2);
        RequestHelper.request(call, new RequestHelper.Callback() {
            @Override
            public void onResponse(Call call, Response response, Object result, Object tag) {
                answer.set(0, result);
            }

            @Override
            public void onFailure(Call call, Throwable throwable, Object tag) {
                answer.set(1, throwable);
            }
        });
        return awaitAnswer(answer);
    }

    /** Registers a new phone account with the code the server sends (it prints it to its log), and logs it in by password. */
    private UserInfo registerAndLogIn(String phone) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        ValidateCodeModel sent;
        try {
            sent = (ValidateCodeModel) request(Api.getInstance().getApiService().getValidateCode(phone, "register", ""));
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("code for " + phone + ": (\\d+)").matcher(log.toString());
        assertTrue(log.toString(), code.find());
        String password = Md5.encode("secret1");
        UserInfo registered = (UserInfo) request(Api.getInstance().getApiService().phoneRegister(sent.getValidateId() + "", code.group(1), password));
        assertEquals(1, registered.getIsRegister());

        UserInfo loggedIn = (UserInfo) request(Api.getInstance().getApiService().passwordLogin(phone, password));
        LoginUtil.loginSucceed(app, loggedIn);
        return loggedIn;
    }

    @Test
    public void logsInThenReadsTheUserInfo() throws Exception {
        UserInfo loggedIn = registerAndLogIn("13800000001");
        assertTrue(UserCache.getInstance().isUserLogin());

        UserCache.getInstance().updateUserInfo();
        for (long end = System.currentTimeMillis() + 20000; UserCache.getInstance().getUserInfo() == loggedIn && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        UserInfo fetched = UserCache.getInstance().getUserInfo();
        assertEquals(loggedIn.getUserId(), fetched.getUserId());
        assertEquals(loggedIn.getToken(), fetched.getToken());
        assertFalse(UserCache.getInstance().isVip());
        assertTrue(fetched.fileDownload > 0);
    }

    @Test
    public void listsTemplatesOfAHomeCategoryWithTheirCanvas() throws Exception {
        BaseListResponse<DesignTemplateCategory> categories = await(Api.getInstance().getHomeTemplateCategoryList(1, 20, false));
        DesignTemplateCategory category = categories.getResultList().getList().get(0);

        BaseListResponse<DesignTemplateContent> templates = await(Api.getInstance().getTemplateListV2(category.templateTagId, category.width, category.height, 0, 20));
        assertFalse(templates.getResultList().getList().isEmpty());
        for (DesignTemplateContent template : templates.getResultList().getList()) {
            assertEquals(category.width * template.height, category.height * template.width);
            if (template.getDesignType() == 2) {
                continue; // a video template: its item holds the video config, not a canvas
            }
            CanvasModel canvas = CanvasModel.parseFromJsonString(template.itemList.get(0).dataJson);
            assertEquals(template.width, canvas.data.width);
            assertFalse(canvas.data.contents.isEmpty());
        }
    }

    @Test
    public void savesAWorkThenListsAndRenamesIt() throws Exception {
        registerAndLogIn("13800000002");
        DesignIDDetail ids = await(Api.getInstance().generateDesignIdV2(2)).getResult();
        long worksId = ids.idList.get(0);
        long designId = ids.idList.get(1);

        // The zip EditManager uploads: data.json at the root, and the page's data.json under its design id.
        File dir = Files.createTempDirectory("works").toFile();
        new File(dir, designId + "/images").mkdirs();
        FileUtil.writeStringToFile("{\"version\":\"1.0.0\",\"data\":{\"width\":1080,\"height\":1080,\"contents\":[]}}", dir + "/" + designId + "/data.json");
        FileUtil.writeStringToFile("{\"version\":\"1.0.0\",\"sizeType\":1,\"width\":1080,\"height\":1080,\"items\":[{\"index\":0,\"name\":\""
                + designId + "\",\"typeTemplateId\":102,\"designId\":" + designId + "}]}", dir + "/data.json");
        String zip = dir + ".zip";
        ZipUtil.zipDirectoryContent(dir.getPath(), zip, true);

        DesignSaveResult saved = await(Api.getInstance().saveDesignV2(worksId, zip, "My card")).getResult();
        assertFalse(saved.isUpdate);
        assertEquals(102, saved.templateId);

        DesignWorksContent listed = await(Api.getInstance().getWorksListV2(1, 30)).getResultList().getList().get(0);
        assertEquals(worksId, listed.userWorksId);
        assertEquals("My card", listed.getName());
        String canvas = new OkHttpClient().newCall(new Request.Builder().url(listed.itemList.get(0).getDataJson()).build()).execute().body().string();
        assertEquals(1080, CanvasModel.parseFromJsonString(canvas).data.width);

        assertTrue(await(Api.getInstance().updateWorkTitleV2(Collections.singletonList(worksId), "Renamed")).isSucceed());
        assertEquals("Renamed", await(Api.getInstance().getWorksDetailV2(worksId)).getResult().getName());
    }

    @Test
    public void runsAnAIFilterTaskToItsResult() throws Exception {
        registerAndLogIn("13800000003");
        File photo = File.createTempFile("photo", ".png");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("stubserver/images/sample-object.png")) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        AIUploadResult uploaded = await(Api.getInstance().uploadAIFilterImage(photo.getPath())).getResult();

        BaseResponse<HandleTaskID> task = await(Api.getInstance().doAIFilter(uploaded.imgUrl, 4, false));
        assertTrue(task.isSucceed());
        HandleImageResult result = null;
        for (int poll = 0; poll < 100 && (result == null || result.imgUrl == null); poll++) {
            result = await(Api.getInstance().getAIFilterResult(task.getResult().taskId)).getResult();
        }

        assertNotNull("the task never finished", result.imgUrl);

        // Style 4 is the grey filter: the result is the upload in grey.
        BufferedImage input = ImageIO.read(photo);
        BufferedImage output = ImageIO.read(new OkHttpClient().newCall(new Request.Builder().url(result.imgUrl).build()).execute().body().byteStream());
        assertEquals(input.getWidth(), output.getWidth());
        int centre = output.getRGB(48, 48);
        assertEquals((centre >> 16) & 0xff, centre & 0xff);
        assertTrue((input.getRGB(48, 48) & 0xff) != ((input.getRGB(48, 48) >> 16) & 0xff));
    }

    @Test
    public void listenerActsOnTheServerResultCodes() {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] delivered = new boolean[1];
        ApiListener<BaseResponse> listener = new ApiListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse o) {
                delivered[0] = true;
            }
        };
        BaseResponse response = new BaseResponse();

        // 41000: the login has expired; the user is logged out and sent to log in, the caller hears nothing.
        UserInfo user = new UserInfo();
        user.setUserId(7);
        user.setToken("expired");
        UserCache.getInstance().saveUserInfo(user);
        response.setRet(41000);
        listener.onNext(response);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(delivered[0]);
        assertFalse(UserCache.getInstance().isUserLogin());
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // 40300: a pirated app; the prompt shows, the caller hears nothing.
        response.setRet(40300);
        listener.onNext(response);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(delivered[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 41001: no AI quota left; the caller gets the result, then the quota prompt shows.
        response.setRet(41001);
        listener.onNext(response);
        top.getSupportFragmentManager().executePendingTransactions();
        assertTrue(delivered[0]);
        assertTrue(top.getSupportFragmentManager().getFragments().get(0) instanceof AIQuotaPromptDialog);

        // 60010: a login is needed; the caller gets the result and the login screen opens.
        delivered[0] = false;
        response.setRet(60010);
        listener.onNext(response);
        assertTrue(delivered[0]);
        started = shadowOf(top).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
