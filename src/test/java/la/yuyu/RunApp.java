package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's launcher here: `mvn -q test -Dtest=RunApp` starts the stand-in server, runs the app under Robolectric
 * as a first run would (splash, guide, login screen), starts it again (splash, main window with Discovery), then
 * logs in as a seeded user (phone 13800000001, password 123456; -Dphone= and -Dpassword= pick another) on the login
 * screen, and prints what each screen shows.
 */
public class RunApp extends AppTest {

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server at " + server.url);
        MainActivity_ splash = Robolectric.buildActivity(MainActivity_.class).setup().get();
        show(splash);
        Intent guide = shadowOf(splash).getNextStartedActivityForResult().intent;
        Activity g = show(Robolectric.buildActivity(GuideActivity.class, guide).setup().get());
        g.findViewById(R.id.guide_start).performClick();
        shadowOf(splash).receiveResult(guide, shadowOf(g).getResultCode(), null);
        LoginActivity_ login = (LoginActivity_) show(Robolectric.buildActivity(LoginActivity_.class,
                shadowOf(splash).getNextStartedActivity()).setup().get());

        System.out.println("-- the app started again, logged out --");
        MainActivity_ again = Robolectric.buildActivity(MainActivity_.class).setup().get();
        show(again);
        idleFor(1100);
        Activity discovery = Robolectric.buildActivity(YYMainActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(discovery.getWindow().getDecorView()).length() > 0);
        idleFor(2000);
        show(discovery);

        System.out.println("-- logging in on the login screen --");
        login.findViewById(R.id.btnlogin).performClick();
        ((EditText) login.findViewById(R.id.edtnumber)).setText(System.getProperty("phone", "13800000001"));
        ((EditText) login.findViewById(R.id.edtpwd)).setText(System.getProperty("password", "123456"));
        idleFor(1000);
        show(login);
        login.findViewById(R.id.btnlogin_confirm).performClick();
        waitFor(() -> !MainApplication.auth.isEmpty());
        Intent next;
        do next = shadowOf(login).getNextStartedActivity(); while (!YYMainActivity.class.getName().equals(next.getComponent().getClassName()));
        Activity main = Robolectric.buildActivity(YYMainActivity.class, next).setup().get();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("的主页"));
        idleFor(500);
        show(main);
    }

    private Activity show(Activity a) {
        System.out.println(screen(a));
        return a;
    }
}
