package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.alrano.m.R;
import cn.alrano.m.recorder.MusicEnergy;
import cn.alrano.m.recorder.U;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MyHostActivityTest {

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ActivityController<MyHostActivity> screen;

	private MyHostActivity open() {
		screen = Robolectric.buildActivity(MyHostActivity.class).setup();
		return screen.get();
	}

	/** Leaves the screen, so that it hears no more events. */
	@After
	public void leave() {
		screen.pause().stop().destroy();
	}

	/** The device: mounted storage, a microphone giving silence in real time (8000 Hz stereo), audio files that play. */
	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static View row(MyHostActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.ListView);
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(MyHostActivity a, int position) {
		return ((TextView) row(a, position).findViewById(R.id.record_item_name)).getText().toString();
	}

	private static int rows(MyHostActivity a) {
		return ((ListView) a.findViewById(R.id.ListView)).getAdapter().getCount();
	}

	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the dialog on top, after typing the texts given for its fields (id, text, id, text, ...). */
	private static void answer(int button, Object... fields) {
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) d.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		tap(d.findViewById(button));
	}

	private List<MediaPlayer> playing() {
		List<MediaPlayer> on = new ArrayList<MediaPlayer>();
		for (MediaPlayer p : players) {
			if (p.isPlaying()) {
				on.add(p);
			}
		}
		return on;
	}

	private static float firstBarTop(MusicEnergy bars) {
		Canvas c = new Canvas(Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888));
		bars.draw(c);
		return ((ShadowLegacyCanvas) Shadow.extract(c)).getDrawnRect(0).top;
	}

	/** Records about half a second (the level bars move meanwhile) and taps again, which asks whether to keep it. */
	private static File record(MyHostActivity a) {
		List<String> before = java.util.Arrays.asList(U.recordDir().list());
		tap(a.findViewById(R.id.record));
		assertEquals("再次点击保存", ShadowToast.getTextOfLatestToast());
		File[] made = new File[1];
		waitFor(() -> {
			for (File f : U.recordDir().listFiles()) {
				if (!before.contains(f.getName())) {
					made[0] = f;
				}
			}
			return made[0] != null && made[0].length() > 44 + 16000;
		});
		MusicEnergy bars = (MusicEnergy) a.findViewById(R.id.music_energy);
		float top = firstBarTop(bars);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNotEquals(top, firstBarTop(bars), 0.01f);
		tap(a.findViewById(R.id.record));
		return made[0];
	}

	private static void write(String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(U.recordDir(), name));
		out.write(new byte[4444]);
		out.close();
	}

	@Test
	public void aRecordingIsDroppedOrKeptAndUploaded() throws Exception {
		backend();
		login();
		MyHostActivity a = open();
		assertEquals(0, rows(a));
		assertEquals(a.getResources().getColor(R.color.theme_color), a.mPaint.getColor());

		File dropped = record(a);
		answer(R.id.tv_cancel);
		assertFalse(dropped.exists());
		assertEquals(0, rows(a));

		File kept = record(a);
		RandomAccessFile wav = new RandomAccessFile(kept, "r");
		byte[] head = new byte[44];
		wav.readFully(head);
		wav.close();
		assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
		assertEquals(kept.length() - 44, (head[40] & 0xff) | (head[41] & 0xff) << 8 | (head[42] & 0xff) << 16 | (head[43] & 0xff) << 24);
		answer(R.id.tv_confim);
		assertEquals(1, rows(a));
		assertEquals(kept.getName(), name(a, 0));

		// the upload form that follows refuses empty fields
		answer(R.id.tv_confim2);
		assertEquals("请填写音频名称", ShadowToast.getTextOfLatestToast());
		answer(R.id.tv_confim2, R.id.et_title, "我的第一段录音");
		assertEquals("请填写音频详情", ShadowToast.getTextOfLatestToast());
		answer(R.id.tv_confim2, R.id.et_title, "我的第一段录音", R.id.et_detailInfo, "在家录的");
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()) && JSON.parseArray(Server.state("uploads")).size() == 2);
		assertUploaded(kept, "我的第一段录音", "在家录的");
		tap(row(a, 0).findViewById(R.id.record_item_upload));
		answer(R.id.tv_confim2, R.id.et_title, "我的第一段录音", R.id.et_detailInfo, "在家录的");
		assertEquals("已上传", ShadowToast.getTextOfLatestToast());
	}

	/** The server got the recording once with its title and description, and once as a file. */
	private static void assertUploaded(File f, String title, String description) {
		JSONArray uploads = JSON.parseArray(Server.state("uploads"));
		assertEquals(2, uploads.size());
		int titled = 0;
		for (Object o : uploads) {
			JSONObject u = (JSONObject) o;
			assertEquals(f.length(), u.getLongValue("size"));
			if (u.containsKey("title")) {
				titled++;
				assertEquals(title, u.getString("title"));
				assertEquals(description, u.getString("detailInfo"));
				assertEquals("1", u.getString("uid"));
			}
		}
		assertEquals(1, titled);
	}

	@Test
	public void recordingsPlayStopAndAreRenamedUploadedOnceAndDeleted() throws Exception {
		backend();
		login();
		U.createDirectory();
		write("早上.wav");
		write("晚上.wav");
		MyHostActivity a = open();
		assertEquals(2, rows(a));
		File first = new File(U.recordDir(), name(a, 0));

		tap(row(a, 0));
		assertEquals("再次点击停止播放", ShadowToast.getTextOfLatestToast());
		assertEquals(1, playing().size());
		assertEquals(DataSource.toDataSource(first.getAbsolutePath()), shadowOf(playing().get(0)).getDataSource());
		tap(row(a, 0));
		assertEquals("已停止播放", ShadowToast.getTextOfLatestToast());
		assertEquals(0, playing().size());

		// rename by a long press: the row follows the file
		row(a, 0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(R.id.tv_confim, R.id.et_rename, "小星星");
		assertEquals("更名成功", ShadowToast.getTextOfLatestToast());
		File renamed = new File(U.recordDir(), "小星星.wav");
		assertTrue(renamed.exists());
		assertFalse(first.exists());
		assertEquals("小星星.wav", name(a, 0));
		tap(row(a, 0));
		assertEquals(DataSource.toDataSource(renamed.getAbsolutePath()), shadowOf(playing().get(0)).getDataSource());
		tap(row(a, 0));

		// upload: once; the second time it says so
		View r = row(a, 0);
		tap(r.findViewById(R.id.record_expand));
		assertEquals(View.VISIBLE, r.findViewById(R.id.record_item_hideview).getVisibility());
		tap(r.findViewById(R.id.record_item_upload));
		answer(R.id.tv_confim2, R.id.et_title, "小星星", R.id.et_detailInfo, "宝宝唱的");
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()) && JSON.parseArray(Server.state("uploads")).size() == 2);
		assertUploaded(renamed, "小星星", "宝宝唱的");
		tap(row(a, 0).findViewById(R.id.record_item_upload));
		answer(R.id.tv_confim2, R.id.et_title, "小星星", R.id.et_detailInfo, "宝宝唱的");
		assertEquals("已上传", ShadowToast.getTextOfLatestToast());

		// delete
		tap(row(a, 0).findViewById(R.id.record_item_delete));
		answer(R.id.tv_confim);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(renamed.exists());
		assertEquals(1, rows(a));
		assertNotEquals("小星星.wav", name(a, 0));
	}

	@Test
	public void aRefusedUploadSaysWhy() throws Exception {
		backend();
		login();
		Server.reset(); // the login is no longer known to the server
		U.createDirectory();
		write("早上.wav");
		MyHostActivity a = open();
		tap(row(a, 0).findViewById(R.id.record_item_upload));
		answer(R.id.tv_confim2, R.id.et_title, "早上", R.id.et_detailInfo, "早上录的");
		waitFor(() -> !"开始上传".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
