/*
 * Robolectric tests of the profile, settings and push paths. They cover editing nick, signature,
 * hobby and password through NameEditActivity, changing the head image by camera or gallery plus
 * crop, the settings switches, cache cleaning, feedback, the update check, logout, and how
 * MiMessageReceiver reacts to a push. Results between activities are passed by hand: profile()
 * opens the profile from settings, editor() opens the editor for a row, and giveBack() delivers
 * the editor's result code and intent to the profile, so each editor must already have saved when
 * giveBack runs. The assertions check both the views and the user record stored on the server.
 */
package la.yuyu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import static la.yuyu.AccountTest.started;
import static la.yuyu.AccountTest.stored;
import static la.yuyu.AccountTest.text;
import static la.yuyu.AccountTest.toast;
import static la.yuyu.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    static SettingActivity settings() { return Robolectric.buildActivity(SettingActivity.class).setup().get(); }

    /** The profile as the settings' "edit profile" opens it, once the server has answered. */
    PersonDataActivity profile(String nick) throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.edit_person).performClick();
        PersonDataActivity p = Robolectric.buildActivity(PersonDataActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        // Waits for the given nick because the profile's fields fill only after the server
        // answers.
        waitFor(() -> text(p, R.id.person_name_txt).equals(nick));
        return p;
    }

    /** The editor that a profile row opens. */
    static NameEditActivity editor(PersonDataActivity p, int row) {
        p.findViewById(row).performClick();
        // Peeks rather than takes the started intent, so that giveBack can still pull the same
        // start from the for-result queue.
        return Robolectric.buildActivity(NameEditActivity.class, shadowOf(p).peekNextStartedActivity()).setup().get();
    }

    /** Hands the editor's result back to the profile. */
    static void giveBack(PersonDataActivity p, Activity e) {
        // Takes the for-result start, then drains the same start from the plain queue, so that the
        // next editor() peek sees the next editor and not this one.
        ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        shadowOf(p).getNextStartedActivity();
        // The editor's own result code and intent go to the profile's onActivityResult, as the
        // system would deliver them when the editor finishes.
        shadowOf(p).receiveResult(r.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    /**
     * Reads a text view inside the popup window that popup() returns.
     */
    static String popupText(int id) { return ((TextView) popup().getContentView().findViewById(id)).getText().toString(); }

    /**
     * The nick goes through the profile. A blank nick is handed back and the profile answers with
     * a toast, and a real nick reaches the server only after giveBack. The signature editor saves
     * and finishes on its own, so the profile text and the server record are both in place right
     * after giveBack.
     */
    @Test
    public void profileEditsNameAndSignature() throws Exception {
        loginAs("1");
        PersonDataActivity p = profile("小雨");
        assertEquals("画画是日常", text(p, R.id.singature_txt));
        assertEquals("宅向", text(p, R.id.person_hobby_txt));

        NameEditActivity e = editor(p, R.id.person_name_layout);
        assertEquals("小雨", text(e, R.id.new_name_et));
        // A lone space is enough to trigger the empty-nick toast below.
        type(e, R.id.new_name_et, " ");
        e.findViewById(R.id.setting_person_save).performClick();
        giveBack(p, e);
        waitFor(() -> "昵称不能为空".equals(toast()));
        // A fresh editor is needed because the first one has already handed back its result.
        e = editor(p, R.id.person_name_layout);
        type(e, R.id.new_name_et, "小雨点");
        e.findViewById(R.id.setting_person_save).performClick();
        giveBack(p, e);
        waitFor(() -> text(p, R.id.person_name_txt).equals("小雨点"));
        assertEquals("小雨点", server.user("1").getString("nick"));

        NameEditActivity sign = editor(p, R.id.person_singature_layout);
        type(sign, R.id.new_singature_et, "今天也画画");
        sign.findViewById(R.id.setting_person_save).performClick();
        waitFor(sign::isFinishing);
        giveBack(p, sign);
        assertEquals("今天也画画", text(p, R.id.singature_txt));
        assertEquals("今天也画画", server.user("1").getString("sign"));
    }

    /**
     * For user 3, who has no hobby yet, the editor hides right_image. Picking da_layout finishes
     * the editor at once, and the choice is stored as hobbyType "3", shown as 大众 and still shown
     * when the profile is opened again.
     */
    @Test
    public void hobbyChosenWhenNoneYet() throws Exception {
        loginAs("3");
        PersonDataActivity p = profile("Lena");
        assertEquals("", text(p, R.id.person_hobby_txt));
        NameEditActivity e = editor(p, R.id.person_hobby_layout);
        assertEquals(View.GONE, e.findViewById(R.id.right_image).getVisibility());
        e.findViewById(R.id.da_layout).performClick();
        waitFor(e::isFinishing);
        giveBack(p, e);
        assertEquals("大众", text(p, R.id.person_hobby_txt));
        assertEquals("3", server.user("3").getString("hobbyType"));
        assertEquals("大众", text(profile("Lena"), R.id.person_hobby_txt));
    }

    /**
     * The password editor refuses to finish without the confirmation field, then succeeds and
     * replaces the login token. The newly stored token maps to user 1 on the server and equals
     * MainApplication.auth, the old token is gone, and a phone login with the new password works.
     */
    @Test
    public void passwordChangeKeepsMeLoggedInWithTheNewToken() throws Exception {
        String old = loginAs("1");
        PersonDataActivity p = profile("小雨");
        p.findViewById(R.id.person_passwd_layout).performClick();
        NameEditActivity e = Robolectric.buildActivity(NameEditActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        type(e, R.id.old_passwd_et, "123456");
        type(e, R.id.new_passwd_et, "newpass1");
        e.findViewById(R.id.setting_person_save).performClick();
        // Half a second of idling without finishing shows that the save was refused while
        // new_passwd_confire_et is empty.
        idleFor(500);
        assertFalse(e.isFinishing());
        type(e, R.id.new_passwd_confire_et, "newpass1");
        e.findViewById(R.id.setting_person_save).performClick();
        waitFor(e::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals("1", server.tokens.get(stored()));
        assertEquals(MainApplication.auth, stored());
        assertNull(server.tokens.get(old));
        assertNotNull(AccountTest.phoneLogin(this, AccountTest.loginScreen(), "13800000001", "newpass1"));
    }

    /**
     * Both head image sources end in a crop: the camera result crops the Uri the camera was told
     * to write to, and a gallery pick crops the picked Uri. The cropped 250x250 bitmap is saved as
     * test/1.png on external storage and uploaded, and the server's image URL for user 2 then
     * contains /files/head2-.
     */
    @Test
    public void headImageFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
        // The head image flow needs mounted external storage, where the cropped picture is
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("2");
        PersonDataActivity p = profile("阿木");
        p.findViewById(R.id.head_imge_layout).performClick();
        popup().getContentView().findViewById(R.id.head_pop_camera).performClick();
        assertEquals("拍照", toast());
        ShadowActivity.IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera that wrote to EXTRA_OUTPUT returns no data intent, so the crop has to take its
        // Uri from the original request.
        shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(p).getNextStartedActivityForResult().intent.getData());

        popup().getContentView().findViewById(R.id.head_pop_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(p).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(() -> server.user("2").getString("image").contains("/files/head2-"));
        assertTrue(PersonDataActivity.isHeadImgChange());
        byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "test/1.png").toPath());
        // Fetching the uploaded file with the "-mw300" suffix must return exactly the bytes of the
        // saved crop.
        try (InputStream in = new URL(server.user("2").getString("image") + "-mw300").openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
    }

    /**
     * A cancelled camera starts no crop. The Uri handed to the camera survives recreation: after
     * one recreate the camera result still crops that Uri, and after a second recreate the crop
     * result is still uploaded.
     */
    @Test
    public void headImageCameraCancelledCropsNothingAndResultsReachARecreatedScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("2");
        ActivityController<PersonDataActivity> c = Robolectric.buildActivity(PersonDataActivity.class).setup();
        // Waiting for the nick makes sure the profile has loaded before the popup is opened.
        waitFor(() -> text(c.get(), R.id.person_name_txt).equals("阿木"));
        c.get().findViewById(R.id.head_imge_layout).performClick();
        popup().getContentView().findViewById(R.id.head_pop_camera).performClick();
        Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());

        popup().getContentView().findViewById(R.id.head_pop_camera).performClick();
        camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.recreate();
        waitFor(() -> text(c.get(), R.id.person_name_txt).equals("阿木"));
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        c.recreate();
        waitFor(() -> text(c.get(), R.id.person_name_txt).equals("阿木"));
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        shadowOf(c.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(() -> server.user("2").getString("image").contains("/files/head2-"));
    }

    /**
     * Subtitles flip from "1" to "0" both on the server and in MainApplication. Once the dialog is
     * confirmed, clearing the cache deletes files in the external cache dir and closes the dialog.
     * About opens the protocol screen, and feedback rejects empty content and posts uid with
     * content.
     */
    @Test
    public void settingsSubtitlesCacheAboutFeedback() throws Exception {
        loginAs("1");
        // Sets the in-memory flag first so that the toggle flips from a known state.
        MainApplication.isSubtitles = "1";
        SettingActivity s = settings();
        s.findViewById(R.id.togglebtn).performClick();
        waitFor(() -> server.user("1").getIntValue("isSubtitles") == 0);
        assertEquals("0", MainApplication.isSubtitles);

        File junk = new File(s.getExternalCacheDir(), "junk.tmp");
        assertTrue(junk.createNewFile());
        s.findViewById(R.id.clean_cache).performClick();
        assertEquals("确定清除缓存吗？", popupText(R.id.dialog_msg));
        popup().getContentView().findViewById(R.id.dialog_ok).performClick();
        assertFalse(junk.exists());
        assertFalse(popup().isShowing());

        s.findViewById(R.id.setting_about).performClick();
        assertEquals(UserProtocolActivity.class.getName(), started(shadowOf(s).getNextStartedActivity()));
        s.findViewById(R.id.setting_send).performClick();
        SuggestionActivity f = Robolectric.buildActivity(SuggestionActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        f.findViewById(R.id.title_right_button).performClick();
        assertEquals("内容不能为空！", toast());
        type(f, R.id.suggest_content, "想要夜间模式");
        f.findViewById(R.id.title_right_button).performClick();
        waitFor(f::isFinishing);
        assertEquals("提交成功！", toast());
        // An exact JSON string, so the stored suggestion must hold only these two fields, in this
        // order.
        assertEquals("{\"uid\":\"1\",\"content\":\"想要夜间模式\"}", server.table("suggestions").get(0).toString());
    }

    /**
     * With the same version a dialog appears and hides itself. Once the server's version is 1.2.0,
     * the dialog shows the release note, and confirming downloads the package and starts an
     * ACTION_VIEW install intent for the APK file, whose bytes are the text the server serves.
     */
    @Test
    public void versionCheckThenUpdateDownloads() throws Exception {
        loginAs("1");
        SettingActivity s = settings();
        s.findViewById(R.id.check_update).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("已是最新版本", popupText(R.id.dialog_msg));
        // Nothing is clicked, so the dialog must close on its own within 1600 ms of idle time.
        idleFor(1600);
        assertFalse(popup().isShowing());

        server.db.getJSONObject("version").put("version", "1.2.0");
        s.findViewById(R.id.check_update).performClick();
        waitFor(() -> popupText(R.id.dialog_msg).equals("有新版本"));
        assertEquals("修复若干问题", popupText(R.id.dialog_content));
        popup().getContentView().findViewById(R.id.dialog_ok).performClick();
        // The install intent is started only after the download ends, so the test polls for it.
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent install = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("update 1.2.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
    }

    /**
     * Logout finishes settings and opens LoginActivity_ in a cleared new task. It empties both
     * MainApplication.auth and the stored token and deletes the token on the server.
     */
    @Test
    public void logoutShowsLoginAndForgetsTheToken() throws Exception {
        String token = loginAs("1");
        SettingActivity s = settings();
        s.findViewById(R.id.setting_exit).performClick();
        waitFor(s::isFinishing);
        Intent login = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), started(login));
        // The flags are compared exactly, so any other flag also being set would fail this.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertEquals("", MainApplication.auth);
        assertEquals("", stored());
        assertFalse(server.tokens.containsKey(token));
    }

    /**
     * The manifest receiver for the push action gets its registration id at start-up. A message
     * opens MainActivity_ in a new task when there are no tasks, and also when the app's task is
     * topped by YYMainActivity but its process is only cached. Only a foreground process
     * suppresses the start.
     */
    @Test
    public void pushClickOpensTheAppWhenNotInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName());
        // Lets start-up work run so that the receiver has its mRegId.
        idleFor(100);
        MiMessageReceiver receiver = (MiMessageReceiver) shadowOf(app).getReceiversForIntent(push).get(0);
        assertNotNull(ReflectionHelpers.getField(receiver, "mRegId"));

        MiPushMessage m = new MiPushMessage();
        m.setTitle("新评论");
        // putExtra changes push itself, so both later broadcasts carry the same message.
        app.sendBroadcast(push.putExtra("key_message", m));
        idleFor(100);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), started(open));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, YYMainActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        // Cached importance means the app is not in front, even though its task's top is
        // YYMainActivity.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        app.sendBroadcast(push);
        idleFor(100);
        assertEquals(MainActivity_.class.getName(), started(shadowOf(app).getNextStartedActivity()));

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        app.sendBroadcast(push);
        idleFor(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
