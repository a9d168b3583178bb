package la.yuyu;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ViewerTest extends AppTest {

    private DetailActivity album(String cid, int canFavorite) throws Exception {
        Intent i = new Intent().putExtra("cid", cid).putExtra("title", "城市角落").putExtra("canFavorite", canFavorite);
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        waitFor(() -> ((GridView) a.findViewById(R.id.collection_grid)).getAdapter() != null);
        return a;
    }

    @Test
    public void explore() throws Exception {
        loginAs("1");
        DetailActivity d = album("2", 1);
        GridView g = d.findViewById(R.id.collection_grid);
        System.out.println(screen(d) + " grid " + g.getAdapter().getCount());
        g.performItemClick(null, 0, 0);
        Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
        System.out.println(i.getExtras());
        ActivityController<FindAcitivity> c = Robolectric.buildActivity(FindAcitivity.class, i).setup();
        FindAcitivity f = c.get();
        idleFor(500);
        System.out.println("curPid " + FindAcitivity.curPid + " popup " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        System.out.println(texts(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
        idleFor(3000);
        android.view.ViewGroup content = f.findViewById(android.R.id.content);
        for (int k = 0; k < 300; k++) { idleFor(20); Thread.sleep(20); StringBuilder b = new StringBuilder(k + ": ");
          for (int j = 1; j < content.getChildCount(); j++) { android.view.View v = content.getChildAt(j); b.append(((android.widget.TextView) v.findViewById(R.id.title)).getText() + "/" + v.getVisibility() + " "); }
          System.out.println(b); }
        for (int k = 0; k < content.getChildCount(); k++) { android.view.View v = content.getChildAt(k); System.out.println(v + " vis " + v.getVisibility() + " anim " + v.getAnimation() + " " + (v instanceof la.yuyu.barrageview.BarrageLayout ? ((android.widget.TextView) v.findViewById(R.id.title)).getText() + " " + v.getLeft() + "," + v.getTop() : "")); }
        System.out.println(screen(f));
        long t0 = System.currentTimeMillis();
        for (int k = 0; k < 120; k++) { idleFor(100); Thread.sleep(30); StringBuilder b = new StringBuilder(k + ": ");
          for (int j = 1; j < content.getChildCount(); j++) { android.view.View v = content.getChildAt(j); b.append(((android.widget.TextView) v.findViewById(R.id.title)).getText() + "/" + v.getVisibility() + " "); }
          System.out.println(b); }
        for (int k = 0; k < content.getChildCount(); k++) { android.view.View v = content.getChildAt(k); System.out.println(v + " vis " + v.getVisibility() + " anim " + v.getAnimation() + " " + (v instanceof la.yuyu.barrageview.BarrageLayout ? ((android.widget.TextView) v.findViewById(R.id.title)).getText()+ " " + v.getLeft() + "," + v.getTop() : "")); }
        for (String fn : new String[]{"bv", "mCommentsList", "endPageId"}) { java.lang.reflect.Field fd = FindAcitivity.class.getDeclaredField(fn); fd.setAccessible(true); System.out.println(fn + " = " + fd.get(f)); }
        System.out.println("after 10s " + screen(f) + " took " + (System.currentTimeMillis() - t0));
        for (Thread th : Thread.getAllStackTraces().keySet()) if (th.getName().contains("pool")) System.out.println(th.getName() + " " + th.getState());
        c.pause();
        idleFor(500);
    }
}
