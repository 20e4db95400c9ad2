/*
 * Tests the recorder screen: recording to WAV files under RecorderUtils.recordDir(), keeping or
 * dropping a take, and playing, renaming, deleting and uploading recordings. It also covers
 * playback and recording running side by side. Before each test, device() sets up storage, a
 * microphone and media playback, and collects every MediaPlayer the app makes into players. open()
 * logs in, seeds files and builds the screen; leave() tears it down afterwards. Dialogs are driven
 * through answer(), and upload results are read back from the test server's "uploads" state.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.alrano.m.R;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.recorder.RecorderUtils;
import server.Server;

/**
 * Each test has to call open(), which sets screen, since leave() reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHostActivityTest {

	/**
	 * Filled in creation order by the create listener set in device(); playing() filters it.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ActivityController<MyHostActivity> screen;

	/** The device: mounted storage, a microphone giving silence in real time (8000 Hz stereo), files that play. */
	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Sleeping size / 16 ms paces reads in real time: 8000 frames per second times 2
				// channels is 16 shorts per millisecond, so a 1600-short read takes 100 ms. The
				// buffer is left untouched and reported as fully read.
				try {
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the reading thread can still see it.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// Every file plays as 3000 ms long with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Logged in, with these recordings on the device, on the recorder screen. */
	private MyHostActivity open(String... recordings) throws Exception {
		backend();
		login();
		// The directory has to exist before the seed files are written into it.
		RecorderUtils.createDirectory();
		for (String name : recordings) {
			FileOutputStream out = new FileOutputStream(new File(RecorderUtils.recordDir(), name));
			// Each seed file is 4444 zero bytes; the rename test checks this size to see that a
			// file was left alone.
			out.write(new byte[4444]);
			out.close();
		}
		// The files are written before the screen is built, so its list starts with them.
		screen = Robolectric.buildActivity(MyHostActivity.class).setup();
		return screen.get();
	}

	/** Leaves the screen, so that it hears no more events. */
	@After
	public void leave() {
		// A test that already destroyed the screen is not taken through the lifecycle a second
		// time.
		if (!screen.get().isDestroyed()) {
			screen.pause().stop().destroy();
		}
	}

	private static View row(MyHostActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.ListView);
		// Asks the adapter for a new view with none to reuse, so each call returns a freshly bound
		// view, not the one on screen.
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

	/** Types into the dialog on top (field id, text, ...) and taps one of its buttons. */
	private static void answer(int button, Object... fields) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fields come in pairs, an id followed by its text, so the loop steps by two; an odd count
		// fails on the missing text.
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

	/** Records about half a second and taps again, which asks whether to keep it. */
	private static File record(MyHostActivity a) {
		// The names present before the tap, so the new recording can be told apart.
		List<String> before = Arrays.asList(RecorderUtils.recordDir().list());
		tap(a.findViewById(R.id.record));
		assertEquals("再次点击保存", ShadowToast.getTextOfLatestToast());
		File[] made = new File[1];
		waitFor(() -> {
			for (File f : RecorderUtils.recordDir().listFiles()) {
				// Any file not in the snapshot is taken as the new recording; the last one found
				// wins.
				made[0] = before.contains(f.getName()) ? made[0] : f;
			}
			// 44 bytes of WAV header plus 16000 bytes of samples: at 8000 Hz, 2 channels and 2
			// bytes per sample the microphone gives 32000 bytes per second, so 16000 bytes is half
			// a second.
			return made[0] != null && made[0].length() > 44 + 16000;
		});
		tap(a.findViewById(R.id.record));
		return made[0];
	}

	/** Fills the upload form: the server gets the recording once with the words, once as a file; a second try is refused. */
	private static void uploadOnce(MyHostActivity a, File f, String title, String description) {
		// Fills both fields and confirms the upload form with tv_confim2.
		answer(R.id.tv_confim2, R.id.et_title, title, R.id.et_detailInfo, description);
		// The upload counts as done once the success toast shows and the server has stored two
		// entries.
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()) && JSON.parseArray(Server.state("uploads")).size() == 2);
		List<JSONObject> uploads = JSON.parseArray(Server.state("uploads"), JSONObject.class);
		// One entry has a "title" field; the other sits at the opposite index, found with ^ 1,
		// which turns 0 into 1 and 1 into 0.
		JSONObject titled = uploads.get(uploads.get(0).containsKey("title") ? 0 : 1), file = uploads.get(uploads.indexOf(titled) ^ 1);
		// The worded entry carries the title, the description and uid "1"; the file entry's size
		// equals the local file's length.
		assertEquals(Arrays.asList(title, description, "1", f.length()), Arrays.asList(titled.get("title"), titled.get("detailInfo"), titled.get("uid"), file.getLong("size")));
		// A second request for the same recording is answered with a refusal toast.
		tap(row(a, 0).findViewById(R.id.record_item_upload));
		answer(R.id.tv_confim2, R.id.et_title, title, R.id.et_detailInfo, description);
		assertEquals("已上传", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecordingIsDroppedOrKeptAndUploaded() throws Exception {
		MyHostActivity a = open();
		assertEquals(0, rows(a));
		// The screen's mPaint starts in the theme color.
		assertEquals(a.getResources().getColor(R.color.theme_color), a.mPaint.getColor());

		File dropped = record(a);
		// Dropping deletes the file and adds no row.
		answer(R.id.tv_cancel);
		assertFalse(dropped.exists());
		assertEquals(0, rows(a));

		File kept = record(a);
		// Keeping adds the file as row 0 and opens the upload form.
		answer(R.id.tv_confim);
		assertEquals(kept.getName(), name(a, 0));
		// the upload form that follows refuses empty fields
		answer(R.id.tv_confim2);
		assertEquals("请填写音频名称", ShadowToast.getTextOfLatestToast());
		answer(R.id.tv_confim2, R.id.et_title, "我的录音");
		assertEquals("请填写音频详情", ShadowToast.getTextOfLatestToast());
		uploadOnce(a, kept, "我的录音", "在家录的");
	}

	@Test
	public void recordingsPlayStopAndAreRenamedUploadedAndDeleted() throws Exception {
		MyHostActivity a = open("早上.wav", "晚上.wav");
		assertEquals(2, rows(a));
		File first = new File(RecorderUtils.recordDir(), name(a, 0));
		// Tapping a row plays its file, so exactly one player runs, set to that file's path.
		tap(row(a, 0));
		assertEquals(1, playing().size());
		assertEquals(DataSource.toDataSource(first.getAbsolutePath()), shadowOf(playing().get(0)).getDataSource());
		// A second tap on the same row stops it.
		tap(row(a, 0));
		assertEquals("已停止播放", ShadowToast.getTextOfLatestToast());
		assertEquals(0, playing().size());

		// an upload tap disables the button tapped, not the one bound last
		View firstRow = row(a, 0), secondRow = row(a, 1);
		// Both rows were fetched before the tap; the tapped one stays disabled after the form is
		// cancelled while the other stays enabled.
		tap(firstRow.findViewById(R.id.record_item_upload));
		answer(R.id.tv_cancel2);
		assertFalse(firstRow.findViewById(R.id.record_item_upload).isEnabled());
		assertTrue(secondRow.findViewById(R.id.record_item_upload).isEnabled());

		// a long press renames; the row follows the file; the name of another recording is refused
		row(a, 0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Renaming to the other recording's base name fails and leaves both files as they were,
		// the other still 4444 bytes.
		answer(R.id.tv_confim, R.id.et_rename, name(a, 1).replace(".wav", ""));
		assertEquals("更名失败", ShadowToast.getTextOfLatestToast());
		assertTrue(first.exists() && new File(RecorderUtils.recordDir(), name(a, 1)).length() == 4444);
		// The typed name gets ".wav" added: "小星星" becomes "小星星.wav", the old file is gone and row
		// 0 shows the new name.
		answer(R.id.tv_confim, R.id.et_rename, "小星星");
		File renamed = new File(RecorderUtils.recordDir(), "小星星.wav");
		assertTrue(renamed.exists() && !first.exists());
		assertEquals("小星星.wav", name(a, 0));
		tap(row(a, 0).findViewById(R.id.record_item_upload));
		// The renamed file is uploaded, and the server's size has to match its length.
		uploadOnce(a, renamed, "小星星", "宝宝唱的");

		tap(row(a, 0).findViewById(R.id.record_item_delete));
		// Confirming the delete dialog removes the file and its row, leaving the other recording.
		answer(R.id.tv_confim);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(renamed.exists());
		assertEquals(1, rows(a));
	}

	/** A file played while recording is not the recording kept; a tap on record while a file plays starts a new one. */
	@Test
	public void playbackAndRecordingGoOnSideBySide() throws Exception {
		MyHostActivity a = open("早上.wav");
		MyMessage morning = new MyMessage();
		morning.obj = new File(RecorderUtils.recordDir(), "早上.wav");
		// Recording starts first; the "play" event then plays the seeded file alongside it.
		tap(a.findViewById(R.id.record));
		EventBus.getDefault().post(morning, "play");
		assertEquals("再次点击停止播放", ShadowToast.getTextOfLatestToast());
		assertEquals(1, playing().size());
		tap(a.findViewById(R.id.record));
		// tv_confim keeps the take and tv_cancel2 closes the upload form that follows.
		answer(R.id.tv_confim);
		answer(R.id.tv_cancel2);
		File kept = new File(RecorderUtils.recordDir(), name(a, 0));
		// The kept row is the new take, not the file that was playing.
		assertFalse("早上.wav".equals(kept.getName()));
		Thread.sleep(1000); // a recording is named after the second it starts in
		// This take starts in a later second and so gets its own name; dropping it leaves the kept
		// take and the played file in place.
		File dropped = record(a);
		answer(R.id.tv_cancel);
		assertTrue(kept.exists() && ((File) morning.obj).exists() && !dropped.exists());
	}

	@Test
	public void leavingStopsTheRecordingAndReleasesThePlayers() throws Exception {
		MyHostActivity a = open("早上.wav");
		tap(row(a, 0));
		MyMessage morning = new MyMessage();
		morning.obj = new File(RecorderUtils.recordDir(), "早上.wav");
		// One player from the row tap and one from the event, which makes two in players.
		EventBus.getDefault().post(morning, "play");
		tap(a.findViewById(R.id.record));
		screen.pause().stop().destroy();
		// Leaving stops the recorder and releases it, which leaves its state uninitialized.
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, a.audioRecord.getRecordingState());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, a.audioRecord.getState());
		assertEquals(2, players.size());
		// Every player created has been released.
		for (MediaPlayer p : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		}
	}

	@Test
	public void aRefusedUploadSaysWhy() throws Exception {
		MyHostActivity a = open("早上.wav");
		Server.reset(); // the server no longer knows the login
		tap(row(a, 0).findViewById(R.id.record_item_upload));
		answer(R.id.tv_confim2, R.id.et_title, "早上", R.id.et_detailInfo, "早上录的");
		// Polls until a toast other than "开始上传" appears, then expects the refusal message.
		waitFor(() -> !"开始上传".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreadableReplyIsAFailedUpload() throws Exception {
		MyHostActivity a = open("早上.wav");
		// The next reply is HTML, which cannot be read as JSON, so the upload is reported as
		// failed.
		Server.answerNext("<html>502 Bad Gateway</html>");
		tap(row(a, 0).findViewById(R.id.record_item_upload));
		answer(R.id.tv_confim2, R.id.et_title, "早上", R.id.et_detailInfo, "早上录的");
		waitFor(() -> !"开始上传".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传失败,请重试", ShadowToast.getTextOfLatestToast());
	}
}
