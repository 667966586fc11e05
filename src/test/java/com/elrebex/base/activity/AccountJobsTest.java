/*
 * Drives the account screens end to end under Robolectric, starting each screen from the intent
 * the app itself recorded. Each test types into the screen's fields, clicks its buttons, then
 * waits with idleUntil until a toast, a finishing screen or the UserCache singleton shows the
 * answer. Robolectric only records started activities and never runs them, so every hop goes
 * through open(), and child screens' results are handed back by hand with receiveResult. The
 * logged-in user lives in UserCache and carries over between steps, so each flow either ends in
 * logOut() or begins with AppRun.login(). Verification codes come from JobSupport.sentCode, keyed
 * by purpose and phone.
 */
package com.elrebex.base.activity;

import static com.elrebex.design.AppRun.idleUntil;
import static com.elrebex.base.activity.JobSupport.sentCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ui.widget.SettingItemView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StartUtil;
import com.elrebex.design.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The application Robolectric built for this test; the cast throws as the test class is
     * created if the manifest names another application class.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the stub server is in place before any screen opened below
        // sends its first request.
        JobSupport.useStubServer();
    }

    /**
     * Asserts that an intent was recorded and names the expected screen, then builds the activity
     * from that same intent, so its extras reach the new screen. setup() takes it through create,
     * start and resume. The controller is dropped, so the screen cannot be paused later; bindPhone
     * keeps its own controller for that.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Must come before getComponent() on the next line, which would throw on a null intent
        // instead of failing with a message naming the screen.
        assertNotNull("nothing started " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * setText replaces the whole field, so watchers on the field see the new text; the cast fails
     * if the id is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * startLoginActivity only records an intent on the application; getNextStartedActivity takes
     * it off the queue, so a second call sees the next start, not this one.
     */
    private LoginActivity openLogin() {
        StartUtil.startLoginActivity(app);
        LoginActivity login = open(LoginActivity.class, shadowOf(app).getNextStartedActivity());
        // Returns only once some toast has been shown, which the label ties to the screen's
        // one-key login answer.
        idleUntil("one-key login answers", 10, () -> ShadowToast.getLatestToast() != null);
        return login;
    }

    /**
     * Opens settings directly, taps logout and waits for the screen to finish, then checks the
     * cache holds no user, so the next openLogin starts logged out.
     */
    private void logOut() {
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.tvLogout).performClick();
        idleUntil("logged out", 10, settings::isFinishing);
        assertFalse(UserCache.getInstance().isUserLogin());
    }

    @Test
    public void registerLogInByPasswordAndByCodeLogOut() {
        // One phone serves registration and both logins, so all three must end on the same user
        // id.
        String phone = "13710000001";
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_register).performClick();
        // The login screen started registration for a result; the recorded request's intent opens
        // it.
        RegisterOrBindActivity register = open(RegisterOrBindActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
        type(register, R.id.et_phone_number, phone);
        register.findViewById(R.id.tv_get_validate_code).performClick();
        // showedToast matches any toast shown so far in the test, not only the latest one.
        idleUntil("register code", 10, () -> ShadowToast.showedToast(app.getString(R.string.verification_code_sended)));
        type(register, R.id.et_verification_code, sentCode("register", phone));
        type(register, R.id.et_password, "secret1");
        // The password starts hidden, and the first tap on Show reveals it.
        assertTrue(((EditText) register.findViewById(R.id.et_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        register.findViewById(R.id.iv_password_visibility).performClick();
        assertFalse(((EditText) register.findViewById(R.id.et_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        // The protocol box is ticked before confirming, as on every login below.
        register.findViewById(R.id.cb_protocol).performClick();
        register.findViewById(R.id.tv_confirm).performClick();
        idleUntil("registered", 10, register::isFinishing);
        // Read right after registration; the password and code logins must both give back this id.
        long userId = UserCache.getInstance().getUserInfo().getUserId();
        // A fresh intent naming the same screen is enough to find the request register was started
        // with; RESULT_OK is what makes the login screen finish.
        shadowOf(login).receiveResult(new Intent(login, RegisterOrBindActivity.class), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        logOut();

        // by password: an empty phone and a wrong password are refused, an unregistered phone is sent to register
        login = openLogin();
        // Switches the screen from codes to passwords.
        login.findViewById(R.id.tv_checkout_login_type).performClick();
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.cb_protocol).performClick();
        login.findViewById(R.id.tv_login).performClick();
        // No wait is needed here: the empty phone is refused on the click itself, before any
        // request.
        assertEquals(app.getString(R.string.incorrect_mobile_number), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone_number, "13710000009");
        login.findViewById(R.id.tv_login).performClick();
        // An unregistered phone is sent to register rather than refused.
        idleUntil("register first", 10, () -> ShadowToast.showedToast(app.getString(R.string.please_register_first)));
        RegisterOrBindActivity registerFirst = open(RegisterOrBindActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
        // The register screen comes up with the unregistered number already filled in.
        assertEquals("13710000009", ((EditText) registerFirst.findViewById(R.id.et_phone_number)).getText().toString());
        // The login screen stays open and is reused; the register screen opened above is left as
        // it is.
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_password, "wrong12");
        login.findViewById(R.id.tv_login).performClick();
        // The refusal is matched as literal text, not as a string resource.
        idleUntil("wrong password refused", 10, () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserCache.getInstance().isUserLogin());
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.tv_login).performClick();
        // login is reassigned later, so the lambda needs a copy that never changes; the same holds
        // for codeLogin below.
        LoginActivity passwordLogin = login;
        idleUntil("logged in by password", 10, passwordLogin::isFinishing);
        assertEquals(userId, UserCache.getInstance().getUserInfo().getUserId());
        logOut();

        // by code: the screen opens in the way that last worked, so switch back to codes
        login = openLogin();
        login.findViewById(R.id.tv_checkout_login_type).performClick();
        type(login, R.id.et_phone_number, phone);
        login.findViewById(R.id.tv_verification_code).performClick();
        idleUntil("login code", 10, () -> ShadowToast.showedToast(app.getString(R.string.verification_code_sended)));
        // In code mode the code goes into the same et_password field the password used.
        type(login, R.id.et_password, sentCode("login", phone));
        login.findViewById(R.id.cb_protocol).performClick();
        login.findViewById(R.id.tv_login).performClick();
        LoginActivity codeLogin = login;
        idleUntil("logged in by code", 10, codeLogin::isFinishing);
        assertEquals(userId, UserCache.getInstance().getUserInfo().getUserId());
        logOut();
    }

    @Test
    public void editProfileNameAndAvatar() throws Exception {
        AppRun.login();
        PersonalDataActivity profile = open(PersonalDataActivity.class, new Intent(app, PersonalDataActivity.class));
        profile.findViewById(R.id.conNickName).performClick();
        // The recorded request is kept: its intent opens the editor and later addresses the
        // result.
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        EditPersonalDataActivity editor = open(EditPersonalDataActivity.class, edit.intent);
        type(editor, R.id.etEdit, "Ada");
        editor.findViewById(R.id.tvRight).performClick();
        // Forwards exactly the result code and intent the editor set when its right button was
        // tapped.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Ada", ((TextView) profile.findViewById(R.id.tvNickName)).getText().toString());

        // the photo picker and the crop screen belong to the photo tools: their answers are given here
        profile.findViewById(R.id.conAvatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A 40 by 40 picture file serves as both the picker's and the crop's answer.
        String photo = ToolsTestSupport.pictureFile("red.png", 40, 40).getPath();
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(photo));
        // The picked path goes back under a literal extra key; the crop screen asserted next is
        // started only from this answer.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", picked));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_IMAGE_URL", photo));

        View confirm = profile.findViewById(R.id.tvRight);
        // The confirm must be enabled after the name and avatar changed, or the click below would
        // do nothing.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        idleUntil("profile saved", 10, profile::isFinishing);
        // The profile screen finishing does not mean the cache has been refreshed, so the new name
        // is waited for separately.
        idleUntil("user info again", 10, () -> "Ada".equals(UserCache.getInstance().getUserInfo().getUserName()));
        // The stored image name ends in avatar.png, not the local file's red.png.
        assertTrue(UserCache.getInstance().getUserInfo().getUserImg().endsWith("avatar.png"));
    }

    @Test
    public void bindPhone() throws Exception {
        AppRun.login();
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.itemAccountManage).performClick();
        // The controller is kept so the screen can be paused and resumed at the end.
        ActivityController<AccountManagerActivity> controller = Robolectric.buildActivity(AccountManagerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        AccountManagerActivity account = controller.get();
        SettingItemView phoneItem = account.findViewById(R.id.item_phone);
        // Waits for the phone item's unbound description before tapping it.
        idleUntil("bind message", 10, () -> "绑定手机".equals(phoneItem.getDesc()));
        phoneItem.performClick();
        RegisterOrBindActivity bind = open(RegisterOrBindActivity.class, shadowOf(account).getNextStartedActivity());
        String phone = "13710000002";
        type(bind, R.id.et_phone_number, phone);
        bind.findViewById(R.id.tv_get_validate_code).performClick();
        idleUntil("bind code", 10, () -> ShadowToast.showedToast(app.getString(R.string.verification_code_sended)));
        // The code is looked up under the bind purpose, not register or login.
        type(bind, R.id.et_verification_code, sentCode("bind", phone));
        bind.findViewById(R.id.tv_confirm).performClick();
        idleUntil("bound", 10, bind::isFinishing);
        assertEquals(app.getString(R.string.bind_succeed), ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the screen makes its phone item change to the bound description,
        // which the wait below checks.
        controller.pause().resume();
        idleUntil("phone bound", 10, () -> "更换绑定".equals(phoneItem.getDesc()));
    }

    @Test
    public void enterInviteCode() throws Exception {
        // the friend's code, made on the invite screen
        AppRun.login();
        InviteCodeActivity friend = open(InviteCodeActivity.class, new Intent(app, InviteCodeActivity.class));
        TextView friendCode = friend.findViewById(R.id.tvInviteCode);
        // The first account's screen starts with its placeholder text before any code exists.
        idleUntil("no code yet", 10, () -> "未激活邀请码".equals(friendCode.getText().toString()));
        friend.findViewById(R.id.conInviteCode).performClick();
        // A made code is taken to be four characters long.
        idleUntil("code made", 10, () -> friendCode.getText().length() == 4);
        String code = friendCode.getText().toString();
        // tapped again, the code shown is copied, and no other is made
        friend.findViewById(R.id.conInviteCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) friend.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.hasPrimaryClip());
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Closes the first account's screen before a second login.
        friend.finish();

        // Logs in again; the code made above is then entered on a fresh invite screen.
        AppRun.login();
        InviteCodeActivity invite = open(InviteCodeActivity.class, new Intent(app, InviteCodeActivity.class));
        invite.findViewById(R.id.tvBind).performClick();
        // An empty field is refused on the click itself with a prompt toast.
        assertEquals("请输入邀请码。", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.etFriendInviteCode, code);
        invite.findViewById(R.id.tvBind).performClick();
        idleUntil("code taken", 10, () -> ShadowToast.showedToast(app.getString(R.string.receive_success)));
        // A third screen, opened fresh, reads the state back: the bind button disabled and this
        // account's own code still not made.
        InviteCodeActivity again = open(InviteCodeActivity.class, new Intent(app, InviteCodeActivity.class));
        idleUntil("bound", 10, () -> !again.findViewById(R.id.tvBind).isEnabled()
                && "未激活邀请码".equals(((TextView) again.findViewById(R.id.tvInviteCode)).getText().toString()));
    }

    @Test
    public void fillTheBusinessCard() throws Exception {
        AppRun.login();
        // Opens the main screen on its first tab; each AppRun.idle() lets its views settle before
        // the next click.
        MainActivityForZuotu main = open(MainActivityForZuotu.class, StartUtil.getMainIntent(app, 0));
        AppRun.idle();
        main.findViewById(R.id.txt_mine).performClick();
        AppRun.idle();
        main.findViewById(R.id.clayout_business).performClick();
        // The business card screen's start is taken from the application's record, not the main
        // screen's.
        BusinessialDataActivity card = open(BusinessialDataActivity.class, shadowOf(app).getNextStartedActivity());

        // a text field, then the fixed phone, whose two parts the editor hands back as one
        card.findViewById(R.id.llayout_brandname).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(card).getNextStartedActivityForResult();
        InfoEditActivity editor = open(InfoEditActivity.class, edit.intent);
        type(editor, R.id.et_string, "Ada Ink");
        editor.findViewById(R.id.txt_confirm).performClick();
        shadowOf(card).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TextView brand = card.findViewById(R.id.txt_brandname);
        // The card saves in the background, so the brand text is waited for.
        idleUntil("brand saved", 10, () -> "Ada Ink".equals(brand.getText().toString()));

        card.findViewById(R.id.llayout_fixed_phone).performClick();
        edit = shadowOf(card).getNextStartedActivityForResult();
        editor = open(InfoEditActivity.class, edit.intent);
        // For the fixed phone the editor hides its single text field and shows area code and
        // number fields.
        assertFalse(editor.findViewById(R.id.et_string).isShown());
        type(editor, R.id.et_area_code, "010");
        type(editor, R.id.et_phone_number, "12345678");
        editor.findViewById(R.id.txt_confirm).performClick();
        shadowOf(card).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TextView phone = card.findViewById(R.id.txt_fixed_phone);
        // The two parts come back joined by a hyphen: area code 010 and number 12345678 give
        // 010-12345678.
        idleUntil("phone saved", 10, () -> "010-12345678".equals(phone.getText().toString()));
        // The brand typed first must still be in the cached business info after the second edit.
        assertEquals("Ada Ink", UserCache.getInstance().getBusinessInfo().brand);
    }
}
