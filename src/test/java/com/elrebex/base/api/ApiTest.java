package com.elrebex.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.model.AIUploadResult;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.design.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import rx.Observable;

/**
 * The app's calls through Api against the stand-in server (stubs/server), which the base-URL setting
 * points at; and ApiListener's handling of the result codes the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    @Rule
    public final TestRule process = AppRun.newProcess();

    /** The answer the request's ApiListener is handed, once the main looper has run until it is in. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Observable<T> request) {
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
        AppRun.idleUntil("the answer", 10, () -> answer.get(0) != null || answer.get(1) != null);
        assertNull(String.valueOf(answer.get(1)), answer.get(1));
        return (T) answer.get(0);
    }

    @Test
    public void runsAnAIFilterTaskToItsResult() throws Exception {
        AppRun.login();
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
