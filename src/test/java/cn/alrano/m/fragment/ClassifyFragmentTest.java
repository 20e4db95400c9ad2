/*
 * Checks that the classify tab shows only the sections the server returns when it is held to two.
 */
package cn.alrano.m.fragment;

import static cn.alrano.m.MainScreen.views;
import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.waitFor;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.alrano.m.R;
import cn.alrano.m.activity.MainActivity;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ClassifyFragmentTest {

	@Test
	public void twoSectionsAreShown() {
		backend();
		// With two sections kept, 主题 and 儿歌 appear but 场景 does not.
		Server.keepSections(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_classify_tv).performClick();
		final View tab = main.getWindow().getDecorView();
		// Sections load asynchronously, so every TextView under the window is read again until the
		// expected set appears.
		waitFor(() -> {
			List<String> texts = new ArrayList<String>();
			for (TextView t : views(tab, TextView.class)) {
				texts.add(t.getText().toString());
			}
			return texts.contains("主题") && texts.contains("儿歌") && !texts.contains("场景");
		});
	}
}
