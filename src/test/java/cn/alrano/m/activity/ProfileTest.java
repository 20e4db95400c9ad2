/*
 * Tests the profile screen MyDataActivity against the test backend, checking both the screen and
 * Server.state("users"). The tests edit nickname, sex and birthday through dialogs, and choose an
 * area through a chain of ChangeCityActivity screens whose results close one another. They also
 * set an avatar from the gallery or the camera and follow it through a crop to the upload. Gallery
 * stands in for the media content provider under the "media" authority, and the tests set its path
 * before picking.
 */
package cn.alrano.m.activity;

import static cn.alrano.m.TestSupport.backend;
import static cn.alrano.m.TestSupport.login;
import static cn.alrano.m.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.alrano.m.R;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** The gallery's media store, answering the picked image's file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so a test sets it before the pick and whichever provider instance answers reads
		 * the same value.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Any query, whatever its Uri, projection or selection, gets one row with a single
			// DATA column holding path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		/** The media scan of a file:// camera output (arg: its path): the file Uri stays. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View button(Dialog d, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains label; the first match is taken,
		// and an IndexOutOfBoundsException is thrown when there is none.
		d.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * Walks the view tree depth first, so pickers come out in layout order, which the birthday
	 * test reads as year, month and day.
	 */
	private static void pickers(View v, ArrayList<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				pickers(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static MyDataActivity openProfile() {
		backend();
		login();
		final MyDataActivity a = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		// A non-empty nickname shows that the profile has loaded from the server.
		waitFor(() -> text(a, R.id.tv_name).length() > 0);
		return a;
	}

	@Test
	public void editsNicknameSexAndBirthday() {
		final MyDataActivity a = openProfile();
		assertEquals("佩奇妈妈", text(a, R.id.tv_name));
		assertEquals("女宝", text(a, R.id.tv_sex));
		assertEquals("2012-03-01", text(a, R.id.tv_birth));
		assertEquals("中国-北京-北京市-朝阳区", text(a, R.id.tv_city));

		a.findViewById(R.id.ll_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming with an empty nickname only toasts; the dialog stays open for another try.
		d.findViewById(R.id.tv_confim).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.et_nickname)).setText(" 小猪妈妈 ");
		// The spaces around the name are dropped before it is saved and shown.
		d.findViewById(R.id.tv_confim).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小猪妈妈", text(a, R.id.tv_name));

		a.findViewById(R.id.ll_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_boy).performClick();
		waitFor(() -> "男宝".equals(text(a, R.id.tv_sex)));

		a.findViewById(R.id.ll_birth).performClick();
		d = ShadowDialog.getLatestDialog();
		ArrayList<NumberPicker> wheels = new ArrayList<NumberPicker>();
		pickers(d.getWindow().getDecorView(), wheels);
		// Year 2014, month 6 and day 9 on the wheels give "2014-06-09".
		wheels.get(0).setValue(2014);
		wheels.get(1).setValue(6);
		wheels.get(2).setValue(9);
		button(d, "确定").performClick();
		waitFor(() -> "2014-06-09".equals(text(a, R.id.tv_birth)));
		String users = Server.state("users");
		// Choosing boy is stored on the server as baby_sex 1.
		assertTrue(users.contains("\"nickname\":\"小猪妈妈\"") && users.contains("\"baby_sex\":1") && users.contains("2014-06-09"));
	}

	/** Picks the row with this name in the picker the intent opens; returns that picker. */
	private static ChangeCityActivity pick(Intent intent, String name) {
		final ChangeCityActivity c = Robolectric.buildActivity(ChangeCityActivity.class, intent).setup().get();
		final ListView lv = (ListView) c.findViewById(R.id.lv);
		// The areas load asynchronously, so the list is searched only once an adapter exists.
		waitFor(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((cn.alrano.m.model.Country) lv.getAdapter().getItem(i)).getArea_name())) {
				lv.performItemClick(null, i, i);
				return c;
			}
		}
		// Fails with the missing name, so a wrong backend list shows up clearly.
		throw new AssertionError(name);
	}

	@Test
	public void choosesTheAreaDownToADistrictOrAnotherCountry() {
		final MyDataActivity a = openProfile();
		a.findViewById(R.id.ll_city).performClick();
		// This top-level intent is kept and reused below to pick a country without deeper levels.
		Intent top = shadowOf(a).getNextStartedActivity();
		ChangeCityActivity country = pick(top, "中国");
		ChangeCityActivity province = pick(shadowOf(country).getNextStartedActivity(), "广东");
		ChangeCityActivity city = pick(shadowOf(province).getNextStartedActivity(), "深圳");
		Intent toDistrict = shadowOf(city).getNextStartedActivity();
		// Picking the district ends the chain: that screen finishes at once.
		assertTrue(pick(toDistrict, "南山区").isFinishing());
		// the district level's result closes the city level, and so on up the chain
		shadowOf(city).receiveResult(toDistrict, 201, null);
		// Receiving result 201 from the district level makes the city level finish.
		assertTrue(city.isFinishing());
		waitFor(() -> "中国-广东-深圳-南山区".equals(text(a, R.id.tv_city)));
		// The server stores the chosen path as the id list [1,3,6,10].
		assertTrue(Server.state("users").contains("[1,3,6,10]"));

		// A country with no deeper levels finishes the picker immediately, and the screen shows
		// the country alone.
		assertTrue(pick(top, "美国").isFinishing());
		waitFor(() -> "美国".equals(text(a, R.id.tv_city)));
		assertEquals("城市修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropsAGalleryPictureAlsoWhenTheProfileDidNotLoad() throws Exception {
		backend();
		login();
		// Clearing the server ends the session, so the profile load fails with the expiry toast;
		// the avatar flow below must still reach the crop.
		Server.reset(); // the session has ended on the server
		final MyDataActivity a = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.path = File.createTempFile("picked", ".jpg").getPath();
		a.findViewById(R.id.ll_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_local_pic).performClick();
		// The content Uri is resolved through Gallery to a file path, and the activity then
		// launches a crop.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("com.android.camera.action.CROP", shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void takesTheAvatarFromTheGalleryOrTheCameraCropsAndUploadsIt() throws Exception {
		final MyDataActivity a = openProfile();
		Robolectric.setupContentProvider(Gallery.class, "media");
		File picked = File.createTempFile("picked", ".jpg");
		Gallery.path = picked.getPath();
		a.findViewById(R.id.ll_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_local_pic).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop works on the file Uri of the path that Gallery returned, not on the content
		// Uri.
		assertEquals(Uri.fromFile(picked), crop.getData());

		a.findViewById(R.id.ll_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes bytes to the camera's EXTRA_OUTPUT so a real file exists when the capture result
		// arrives.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { 1, 2 });
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadowOf(a).getNextStartedActivity();
		// The crop's output file is filled in before the OK result, and that cropped file is what
		// gets uploaded.
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { 9, 8, 7 });
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps the uploaded avatar under a path starting /upload/avatar/1-.
		assertTrue(Server.state("users").contains("/upload/avatar/1-"));
	}
}
