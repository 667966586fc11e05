package com.elrebex.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.activity.LoginActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;
import retrofit2.Response;

/** ApiListener's handling of the result codes the server sends. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    @Rule
    public final TestRule process = AppRun.newProcess();

    /** A screen that makes its requests through RequestHelper and counts the failures it hears. */
    public static class Screen extends FragmentActivity implements RequestHelper.Callback {
        int failures;

        @Override
        public void onResponse(Call call, Response response, Object result, Object tag) {
        }

        @Override
        public void onFailure(Call call, Throwable throwable, Object tag) {
            failures++;
        }
    }

    @Test
    public void aStoppedRequestOfAClosedScreenIsNotReportedToIt() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        Call<?> call = Api.getInstance().getApiService().getInviteStatus();
        RequestHelper.request(call, screen);
        controller.pause().stop().destroy();
        // as stopRequest does on its work thread: cancel, then drop the cancelled call
        call.cancel();
        RequestHelper.clearCanceledCall();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.failures);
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
