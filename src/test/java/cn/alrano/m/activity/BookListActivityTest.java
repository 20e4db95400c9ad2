/*
 * Robolectric test of the book shelf. It binds a real LocalService into the sandbox, downloads the
 * first book, opens it in the reader, then deletes it with a long press. Rows are read after
 * idling the main looper. Download progress is checked through the app's broadcasts, which carry a
 * PERCENT fraction. A downloaded book shows both as a file in the files directory and as an entry
 * in MyApplication.bis, and deletion must clear both.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import cn.alrano.m.BookViewActivity;
import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.ebook.LocalService;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {

	/** The text of a view in a shown row of the shelf. */
	private static String text(BookListActivity a, int position, int id) {
		return ((TextView) row(a, position).findViewById(id)).getText().toString();
	}

	private static View row(BookListActivity a, int position) {
		// Idling for 100 ms lets posted list updates run, so the row reflects the latest state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ((ListView) a.findViewById(R.id.book_list)).getChildAt(position);
	}

	@Test
	public void aBookIsDownloadedReadAndDeleted() {
		backend();
		login();
		// the device binds the app's own book service, as Android would
		Application app = RuntimeEnvironment.getApplication();
		LocalService service = Robolectric.setupService(LocalService.class);
		// Registers the service's binder, so that a bindService for LocalService connects to this
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), service.onBind(new Intent()));

		BookListActivity a = Robolectric.buildActivity(BookListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.book_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("小王子", text(a, 0, R.id.hist_lesson_item_name));
		assertEquals("请下载后阅读", text(a, 0, R.id.hist_lesson_item_time1));
		// The download label carries the book's size, matched as 0.0x megabytes because the exact
		// figure isn't fixed.
		assertTrue(text(a, 0, R.id.hist_lesson_look).matches("下载\\(0\\.0\\dM\\)"));

		row(a, 0).findViewById(R.id.hist_lesson_look).performClick();
		waitFor(() -> "阅读".equals(text(a, 0, R.id.hist_lesson_look)));
		boolean inProgress = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// The two different defaults (0 and 1) make an intent without PERCENT fail one side or
			// the other, so only a broadcast with a fraction strictly between 0 and 1 counts as
			// progress.
			inProgress |= i.getDoubleExtra("PERCENT", 0) > 0 && i.getDoubleExtra("PERCENT", 1) < 1;
		}
		assertTrue(inProgress);
		assertEquals("尽情阅读吧", text(a, 0, R.id.hist_lesson_item_time1));
		assertEquals("请下载后阅读", text(a, 1, R.id.hist_lesson_item_time1));
		// The file name comes from the app's record of the downloaded book, so the check follows
		// wherever the service saved it.
		File book = new File(app.getFilesDir(), ((MyApplication) app).bis.get(0).fileName);
		assertTrue(book.exists());

		row(a, 0).findViewById(R.id.hist_lesson_look).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		BookViewActivity reader = Robolectric.buildActivity(BookViewActivity.class, open).setup().get();
		assertTrue(((TextView) shadowOf(reader).getContentView()).getText().toString().startsWith("《小王子》\n作者：圣埃克苏佩里"));

		// a long press deletes the downloaded book; one not on the device stays
		assertFalse(row(a, 1).performLongClick());
		assertTrue(row(a, 0).performLongClick());
		assertFalse(book.exists());
		assertTrue(((MyApplication) app).bis.isEmpty());
		// After the delete, the first row shows another book, so the shelf was rebuilt.
		assertEquals("木偶奇遇记", text(a, 0, R.id.hist_lesson_item_name));
	}
}
