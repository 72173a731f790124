/*
 * Runs the member's account screens — log-in, registration, password retrieval, the security
 * centre, the member detail and the QQ and WeChat entries — against the test server. Checks read
 * the server's store directly (members, SMS codes, uploads) and the values saved on the device.
 * open() builds each screen and records its controller; closeScreens destroys them after every
 * test and clears the QQ system properties a test may set. next() takes the next started screen of
 * a class from the application's queue. Results are seen through toasts, which expectToast waits
 * for, or through a screen finishing.
 */
package com.galberex.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.galberex.cn.event.LoginEvent;
import com.galberex.cn.ui.main.MainActivity;
import com.galberex.cn.ui.member.LoginActivity;
import com.galberex.cn.ui.member.MemberDetailActivity;
import com.galberex.cn.ui.member.PasswordActivity;
import com.galberex.cn.ui.member.RegisterActivity;
import com.galberex.cn.ui.member.SecurityCenterActivity;
import com.galberex.cn.ui.member.SendCodeActivity;
import com.galberex.cn.ui.setting.SettingActivity;
import com.galberex.cn.utils.MD5Util;
import com.galberex.cn.wxapi.WXEntryActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import canteenserver.Store;

import static com.galberex.cn.utils.SharedPreferencesUtils.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's account screens against the API stand-in. */
public class MemberTest extends AppTestBase {
    /**
     * The application context, used with the SharedPreferencesUtils helpers to read and write the
     * saved member and canteen.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by open, in order of opening, so closeScreens can destroy all of
     * them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Counts LoginEvent posts while it is registered on the default EventBus.
     */
    public static class LoginEvents {
        int count;

        @Subscribe
        public void on(LoginEvent event) { count++; }
    }

    @After
    public void closeScreens() {
        // Clears the QQ openid and nickname so one test's values cannot reach the next test's QQ
        // log-in.
        System.clearProperty("qq.stub.openid");
        System.clearProperty("qq.stub.nickname");
        // Destroys the screens newest first, the reverse of the order they were opened.
        for (int i = controllers.size() - 1; i >= 0; i--) controllers.get(i).destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume. A null intent is passed on as
        // it is.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Builds the next started screen of the given class, passing over the others. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent;
        do {
            // Reads the application's queue, so it also sees screens started by activities that
            // were never built through open.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " not started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return open(type, intent);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the action and waits for the toast, showing the last toast if another one came. */
    private static void expectToast(String toast, Runnable action) {
        // Resets first, so a toast from an earlier action cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        try {
            // Only the latest toast is compared. If the expected toast is followed by another one,
            // the wait fails.
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Reached only when the wait failed. This assertion then fails with a message showing
            // the toast that actually came last.
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    private static void click(Activity a, int id, String toast) {
        expectToast(toast, () -> a.findViewById(id).performClick());
    }

    /**
     * Logs in through the login screen's own fields and button. The screen finishing is the only
     * success signal waited for.
     */
    private void logIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.account, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    private void logInWithQQ(String openid) {
        // The openid is passed as a system property; the QQ tests then find the same value stored
        // as the member's qqOpenid.
        System.setProperty("qq.stub.openid", openid);
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.btn_qq).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * Returns the store's own member object, so the tests that assign its fields change what the
     * server holds.
     */
    private static Store.Member member(String id) {
        return server.store().member(id);
    }

    /**
     * The last code the server recorded for the phone and purpose, or null when none was sent.
     */
    private static String lastCode(String phone, String type) {
        return server.store().lastCode(phone, type);
    }

    private static void rename(MemberDetailActivity detail, String name, String toast) {
        detail.findViewById(R.id.member_name_layout).performClick();
        // The name row opens an AlertDialog. Its first EditText, found depth-first, takes the new
        // name, and the positive button sends it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        expectToast(toast, () -> dialog.getButton(Dialog.BUTTON_POSITIVE).performClick());
    }

    private static <V extends View> V find(View root, Class<V> type) {
        // Depth-first search that checks the root before its children and returns the first view
        // of the type, or null when none is found.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V v = find(((ViewGroup) root).getChildAt(i), type);
            if (v != null) return v;
        }
        return null;
    }

    // ---- log in ----

    @Test
    public void logInSavesTheMemberAndPostsLoginEvent() {
        // The local canteen 102 is replaced after log-in by the member's canteen on the server,
        // 101.
        saveCanteen(ctx, "102", "二号食堂");
        LoginEvents events = new LoginEvents();
        EventBus.getDefault().register(events);
        logIn("13800138000", "123456");
        EventBus.getDefault().unregister(events);
        // Exactly one LoginEvent is posted for a single log-in.
        assertEquals(1, events.count);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", getMemberId(ctx));
        assertEquals("小明", getMemberName(ctx));
        assertEquals("101", getCanteenId(ctx));
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongCredentialsAndBindsTheLocalCanteenWhenTheMemberHasNone() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.account, "13800138000");
        // The button is pressed with the password still empty, so the empty-field toast comes
        // before any server check.
        click(login, R.id.btn_login, "请输入手机号码或密码");
        type(login, R.id.password, "654321");
        click(login, R.id.btn_login, "账号或密码错误");
        type(login, R.id.account, "13900139000");
        click(login, R.id.btn_login, "该手机号未注册");
        // A failed log-in leaves the saved member id empty.
        assertEquals("", getMemberId(ctx));

        // With no canteen on the server, log-in binds the member to the locally saved canteen. A
        // saved canteen the server does not know (999) is refused and the screen stays open.
        // Canteen 102 is then bound and saved on the server.
        member("1001").canteenId = null;
        saveCanteen(ctx, "999", "旧食堂"); // not on the server: the binding is refused and the screen stays open
        type(login, R.id.account, "13800138000");
        type(login, R.id.password, "123456");
        click(login, R.id.btn_login, "食堂不存在");
        assertFalse(login.isFinishing());
        saveCanteen(ctx, "102", "二号食堂");
        click(login, R.id.btn_login, "绑定食堂成功");
        assertTrue(login.isFinishing());
        assertEquals("102", member("1001").canteenId);
    }

    // ---- register ----

    @Test
    public void registerWithAnSmsCodeThenLogIn() {
        saveCanteen(ctx, "101", "一号食堂");
        LoginActivity login = open(LoginActivity.class, null);
        // The login screen stays open under the register screen, and its account field later holds
        // the phone just registered.
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.phone, "13900139000");
        click(register, R.id.send_verification_code, "发送验证码成功");
        type(register, R.id.verification_code, lastCode("13900139000", "Register"));
        type(register, R.id.member_name, "小红");
        type(register, R.id.password, "abc123");
        // The code is read from the server's store, as the SMS would carry it.
        click(register, R.id.btn_register, "注册成功");

        Store.Member member = server.store().memberByPhone("13900139000");
        assertEquals("小红", member.name);
        // The server keeps the MD5 of the password, not the password itself.
        assertEquals(MD5Util.getMD5("abc123"), member.password);
        assertEquals("13900139000", text(login, R.id.account));
        type(login, R.id.password, "abc123");
        // The new member has no canteen yet, so this log-in binds the saved canteen 101.
        click(login, R.id.btn_login, "绑定食堂成功");
        assertEquals(member.id, getMemberId(ctx));
    }

    @Test
    public void registerRefusesEmptyFieldsARegisteredPhoneAndAWrongCode() {
        RegisterActivity register = open(RegisterActivity.class, null);
        // Each press checks the next empty field in turn. Sending a code for a registered phone is
        // refused, and no code is stored for it.
        click(register, R.id.send_verification_code, "请输入手机号码或密码");
        click(register, R.id.btn_register, "请输入手机号码");
        type(register, R.id.phone, "13800138000");
        click(register, R.id.btn_register, "请输入验证码");
        type(register, R.id.verification_code, "123456");
        click(register, R.id.btn_register, "请设置密码");
        click(register, R.id.send_verification_code, "该手机号已注册");
        assertNull(lastCode("13800138000", "Register"));

        type(register, R.id.phone, "13900139000");
        type(register, R.id.password, "abc123");
        // The code field still holds the 123456 typed earlier, which was never sent to this phone.
        // The server refuses it and creates no member.
        click(register, R.id.btn_register, "验证码错误");
        assertNull(server.store().memberByPhone("13900139000"));
    }

    // ---- retrieve a password ----

    @Test
    public void retrieveThePasswordWithAnSmsCode() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.btn_forgot_password).performClick();
        SendCodeActivity send = next(SendCodeActivity.class);
        assertEquals("找回密码", text(send, R.id.public_head_title));
        type(send, R.id.phone, "13800138000");
        click(send, R.id.send_verification_code, "发送验证码成功");
        type(send, R.id.verification_code, lastCode("13800138000", "RetrievePassword"));
        // A right code finishes the code screen and starts the password screen.
        send.findViewById(R.id.btn_sure).performClick();
        waitFor(send::isFinishing);

        PasswordActivity password = next(PasswordActivity.class);
        assertEquals("重置密码", text(password, R.id.public_head_title));
        type(password, R.id.new_password, "654321");
        click(password, R.id.btn_sure, "操作成功");
        // After the reset the old password fails and only the new one logs in.
        assertEquals(MD5Util.getMD5("654321"), member("1001").password);

        type(login, R.id.account, "13800138000");
        type(login, R.id.password, "123456");
        click(login, R.id.btn_login, "账号或密码错误");
        type(login, R.id.password, "654321");
        click(login, R.id.btn_login, "登录成功");
    }

    @Test
    public void retrieveRefusesEmptyFieldsAnUnknownPhoneAndAWrongCode() {
        // Opened directly with the title and purpose extras that the code screen reads.
        Intent intent = new Intent().putExtra("heaTitle", "找回密码").putExtra("type", "RetrievePassword");
        SendCodeActivity send = open(SendCodeActivity.class, intent);
        click(send, R.id.send_verification_code, "请输入手机号码或密码");
        click(send, R.id.btn_sure, "请输入手机号码");
        type(send, R.id.phone, "13900139000");
        click(send, R.id.btn_sure, "请输入验证码");
        click(send, R.id.send_verification_code, "该手机号未注册");

        type(send, R.id.phone, "13800138000");
        click(send, R.id.send_verification_code, "发送验证码成功");
        // Appending a digit gives a code that cannot match the one sent.
        type(send, R.id.verification_code, lastCode("13800138000", "RetrievePassword") + "0");
        click(send, R.id.btn_sure, "验证码错误");
        // A refused code starts no next screen.
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    // ---- security centre ----

    @Test
    public void securityCentreFromSettingsChangesThePasswordAndBindsQQ() {
        logIn("13800138000", "123456");
        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.setting_security_center).performClick();
        SecurityCenterActivity centre = next(SecurityCenterActivity.class);
        // The bound phone is shown masked, with the first three and last four digits kept.
        assertEquals("138****8000", text(centre, R.id.bind_phone_tv));
        // This title is shown to a member who already has a password. A QQ-only member gets the
        // initialize-password title.
        assertEquals("修改密碼", text(centre, R.id.change_password_title));

        centre.findViewById(R.id.change_password).performClick();
        PasswordActivity password = next(PasswordActivity.class);
        assertEquals(View.VISIBLE, password.findViewById(R.id.old_password_layout).getVisibility());
        type(password, R.id.old_password, "000000");
        type(password, R.id.new_password, "654321");
        // A wrong old password is refused and the stored hash is unchanged.
        click(password, R.id.btn_sure, "原密码错误");
        assertEquals(MD5Util.getMD5("123456"), member("1001").password);
        type(password, R.id.old_password, "123456");
        click(password, R.id.btn_sure, "修改密码成功");
        assertEquals(MD5Util.getMD5("654321"), member("1001").password);

        System.setProperty("qq.stub.openid", "qq-openid-new");
        // Binding QQ stores the openid on the member, and the binding is saved on the device as
        // well.
        click(centre, R.id.bind_qq_layout, "QQ绑定成功");
        assertEquals("qq-openid-new", member("1001").qqOpenid);
        assertTrue(getQQ(ctx));
    }

    @Test
    public void securityCentreSetsAFirstPasswordAndBindsAPhone() {
        // Member 1002 is found by its QQ openid. It has no password, so the old-password row is
        // hidden below.
        logInWithQQ("qq-openid-1002");
        SecurityCenterActivity centre = open(SecurityCenterActivity.class, null);
        assertEquals("初始化密碼", text(centre, R.id.change_password_title));

        centre.findViewById(R.id.change_password).performClick();
        PasswordActivity password = next(PasswordActivity.class);
        assertEquals(View.GONE, password.findViewById(R.id.old_password_layout).getVisibility());
        click(password, R.id.btn_sure, "请输入密码");
        type(password, R.id.new_password, "111111");
        click(password, R.id.btn_sure, "操作成功");
        assertEquals(MD5Util.getMD5("111111"), member("1002").password);

        centre.findViewById(R.id.bind_phone_layout).performClick();
        SendCodeActivity send = next(SendCodeActivity.class);
        assertEquals("绑定手机号码", text(send, R.id.public_head_title));
        type(send, R.id.phone, "13800138000");
        // A phone already bound to another member is refused before any code is sent.
        click(send, R.id.send_verification_code, "该手机号已被绑定");
        type(send, R.id.phone, "13700137000");
        click(send, R.id.send_verification_code, "发送验证码成功");
        String code = lastCode("13700137000", "BindingPhone");
        type(send, R.id.verification_code, code + "0");
        click(send, R.id.btn_sure, "验证码错误");
        type(send, R.id.verification_code, code);
        click(send, R.id.btn_sure, "手机号码绑定成功！");
        assertTrue(send.isFinishing());
        assertEquals("13700137000", member("1002").phone);
    }

    // ---- member detail ----

    @Test
    public void memberDetailSavesNameBirthdayAndHeadImageAndTheMeTabShowsThem() throws Exception {
        // The member starts with no head image, so the Me tab's later image can only come from the
        // upload.
        member("1001").headimage = null;
        logIn("13800138000", "123456");
        MainActivity main = open(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        // The condition is already true, so this wait checks no view state.
        waitFor(() -> true);
        main.findViewById(R.id.head_image).performClick(); // the Me tab's (no other tab has one)
        MemberDetailActivity detail = next(MemberDetailActivity.class);
        assertEquals("小明", text(detail, R.id.member_name));

        rename(detail, "小红", "修改资料成功");
        assertEquals("小红", member("1001").name);

        detail.findViewById(R.id.member_birthday_layout).performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dateDialog.getDatePicker();
        // DatePicker months count from 0, so 1990-0-5 is 5 January 1990. updateDate(2000, 1, 29)
        // picks 29 February 2000, which the screen and the server store as 2000-2-29 with months
        // counted from 1.
        assertEquals("1990-0-5", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        dateDialog.updateDate(2000, 1, 29);
        expectToast("修改资料成功", () -> dateDialog.getButton(Dialog.BUTTON_POSITIVE).performClick());
        assertEquals("2000-2-29", text(detail, R.id.member_birthday));
        assertEquals("2000-2-29", member("1001").birthday);

        // Puts one image in the public Pictures folder for the picker to list, so item 0 below is
        // that image.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (InputStream in = Store.class.getResourceAsStream("img/purple.png")) {
            Files.copy(in, new File(pictures, "head.png").toPath());
        }
        detail.findViewById(R.id.member_head_image_layout).performClick();
        // The head row starts the picker for a result. The picked item is then handed back to the
        // detail screen through receiveResult with the grid's result code and intent.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        ImageGridActivity grid = open(ImageGridActivity.class, pick);
        find(grid.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        Intent picked = shadowOf(grid).getResultIntent();
        String path = ((ArrayList<ImageItem>) picked.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS)).get(0).path;
        expectToast("修改头像成功", () -> shadowOf(detail).receiveResult(pick, shadowOf(grid).getResultCode(), picked));

        String url = member("1001").headimage;
        // The head image URL minus the site root is the key under which the server keeps the
        // uploaded file. The uploaded bytes must equal the picked file's bytes.
        String root = server.baseUrl().substring(0, server.baseUrl().length() - "api/".length());
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), server.store().uploads.get(url.substring(root.length())).bytes);

        // the Me tab took the LoginEvent: the new name, and the head image (it had none) from its URL
        assertEquals("小红", text(main, R.id.member_name));
        ImageView head = main.findViewById(R.id.head_image);
        waitFor(() -> { // Glide's image, cross-faded in or from its cache: not the placeholder or error image
            Drawable d = head.getDrawable();
            // When Glide cross-fades, the new image is layer 1 of the TransitionDrawable. Without
            // a fade it is the drawable itself.
            return (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d) instanceof GlideDrawable;
        });

        // a refused change keeps the saved name
        server.store().members.remove(member("1001"));
        rename(detail, "小白", "修改资料失败");
        assertEquals("小红", getMemberName(ctx));
    }

    @Test
    public void memberDetailStopsItsUploadQueueWhenClosed() {
        // The number of Volley dispatcher threads before the screen opens. Destroying the screen
        // must bring the count back to it.
        long before = uploadThreads();
        Robolectric.buildActivity(MemberDetailActivity.class).setup().destroy();
        waitFor(() -> uploadThreads() == before);
    }

    private static long uploadThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    // ---- QQ and WeChat ----

    @Test
    public void weChatEntryClosesWhenTheUserCancelsOrDeniesTheAuthorization() {
        // Both codes are tried, each on a new entry screen, and each must finish the screen.
        for (int code : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            WXEntryActivity entry = open(WXEntryActivity.class, null);
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = code;
            entry.onResp(resp);
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void qqLogInCreatesTheMemberOnceBindsOnlyAFreeOpenidAndWeChatIsNotInstalled() {
        // The nickname is used as the name of the member a first QQ log-in creates.
        System.setProperty("qq.stub.nickname", "小Q");
        logInWithQQ("qq-openid-new");
        String id = getMemberId(ctx);
        assertEquals("qq-openid-new", member(id).qqOpenid);
        assertEquals("小Q", member(id).name);

        int members = server.store().members.size();
        // Logs the device out. A second QQ log-in with the same openid must return the same member
        // and add no new one.
        saveMember(ctx, null);
        logInWithQQ("qq-openid-new");
        assertEquals(id, getMemberId(ctx));
        assertEquals(members, server.store().members.size());

        // logged in, QQ binds: an openid of another member is refused
        System.setProperty("qq.stub.openid", "qq-openid-1002");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.btn_qq, "该QQ已绑定其他账号");
        assertEquals("qq-openid-new", member(id).qqOpenid);
        assertEquals(id, getMemberId(ctx));
        // In this run WeChat is reported as not installed, so its button only shows this toast.
        click(login, R.id.btn_wechat, "用户未安装微信");
    }
}
