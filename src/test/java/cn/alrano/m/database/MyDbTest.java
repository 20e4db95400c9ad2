/*
 * Checks MyDb's tables one at a time: play records, downloaded stories, albums of downloads,
 * subscriptions and the reply cache under a tag. Each test inserts, reads back, updates and
 * deletes, and checks the boolean or row count each call returns.
 */
package cn.alrano.m.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.FileInfo;
import cn.alrano.m.model.StoryInfo;

@RunWith(RobolectricTestRunner.class)
public class MyDbTest {

	private static StoryInfo story(int id, int albumId) {
		StoryInfo info = new StoryInfo();
		info.setFileId(id);
		info.setFileName("故事" + id);
		info.setFileAlbumId(albumId);
		info.setMedia("http://res.service.example/audio/" + id + ".mp3");
		return info;
	}

	@Test
	public void playRecordKeepsWhereTheStoryWasLeft() {
		StoryInfo record = new StoryInfo();
		record.setId(7);
		record.setTotalTime(300);
		record.setCurrentTime(120);
		assertTrue(MyDb.insertPlayRecord(record));
		assertEquals(120, MyDb.selectPlayRecord(7).getCurrentTime());

		assertTrue(MyDb.updatePlayRecord(7, "current_time", 200));
		assertEquals(200, MyDb.selectPlayRecord(7).getCurrentTime());
		// Updating a record that doesn't exist returns false instead of adding one.
		assertFalse(MyDb.updatePlayRecord(8, "current_time", 1));

		// Deleting returns the number of rows removed.
		assertEquals(1, MyDb.deletePlayRecord("7"));
		assertNull(MyDb.selectPlayRecord(7));
	}

	@Test
	public void onlyFinishedStoriesCountAsDownloaded() {
		assertTrue(MyDb.insertStoryInfo(story(1, 10)));
		assertTrue(MyDb.insertStoryInfo(story(2, 10)));
		// A second insert with the same file id returns false.
		assertFalse("the same story is not inserted twice", MyDb.insertStoryInfo(story(1, 10)));
		assertTrue(MyDb.selectDownloadedStory().isEmpty());
		assertNull(MyDb.selectDownloadedStory(1));

		// Only story 1's progress update makes it count as downloaded; story 2 is set to 1 in
		// download_statues but is still left out of the list.
		assertTrue(MyDb.updateStoryProgress(1, 5000, 100, 5000));
		assertTrue(MyDb.updateStoryInfo(2, "download_statues", 1));
		List<FileInfo> done = MyDb.selectDownloadedStory();
		assertEquals(1, done.size());
		assertEquals(1, done.get(0).getFileId());
		// The stored file path ends in the story's file id, "/1.mp3".
		assertTrue(done.get(0).getFilePath().endsWith("/1.mp3"));
		assertEquals(1, MyDb.SelectDownloadStory("1").size());
		// The album count includes both stories, whether downloaded or not.
		assertEquals(2, MyDb.SelectStoryNumInAlbum("10"));

		assertEquals(1, MyDb.deleteStory("1"));
		assertNull(MyDb.selectStory(1));
		assertEquals(1, MyDb.SelectStoryNumInAlbum("10"));
		assertFalse("a story without audio is refused", MyDb.insertStoryInfo(new StoryInfo()));
	}

	@Test
	public void albumsOfDownloadsAreKeptOnce() {
		AlbumInfo album = new AlbumInfo();
		album.setId(10);
		album.setTitle("专辑");
		album.setItem_num(3);
		assertTrue(MyDb.insertAlbumInfo(album));
		// An album with the same id is inserted only once.
		assertFalse(MyDb.insertAlbumInfo(album));
		assertEquals("专辑", MyDb.selectInsertAlbum(10).getTitle());
		assertTrue(MyDb.updateAlbumInfo(10, "story_count", 5));
		assertEquals(5, MyDb.SelectAllAlbum().get(0).getItem_num());
		assertEquals(1, MyDb.deleteAlbum("10"));
		assertTrue(MyDb.SelectAllAlbum().isEmpty());
	}

	@Test
	public void subscriptionsKeepTheirTimeAndClicks() {
		AlbumInfo album = new AlbumInfo();
		album.setId(3);
		assertTrue(MyDb.insertSubInfo(album, "2026-12-01 10:00:00", 0));
		assertEquals("2026-12-01 10:00:00", MyDb.selectSubTime(3));
		assertTrue(MyDb.updateSubInfo(3, "2026-12-02 10:00:00"));
		assertTrue(MyDb.updateSubClick(3, 1));
		assertEquals(1, MyDb.selectSubClick(3));
		assertEquals("2026-12-02 10:00:00", MyDb.SelectSubscrib().get(0).getItem_last_update());
		// Deleting the same subscription twice gives true, then false.
		assertTrue(MyDb.deleteSubInfo("3"));
		assertFalse(MyDb.deleteSubInfo("3"));
		assertNull(MyDb.selectSubTime(3));
	}

	@Test
	public void replyCacheIsReplacedUnderItsTag() {
		assertNull(MyDb.select("hot"));
		MyDb.insertOrUpdate("hot", "[1]", null);
		// A second insertOrUpdate under "hot" replaces the stored reply instead of adding a row.
		MyDb.insertOrUpdate("hot", "[1,2]", "r");
		assertEquals("[1,2]", MyDb.select("hot"));
		// Updating a tag that was never stored changes 0 rows.
		assertEquals(0, MyDb.update("other", "x", null));
		assertEquals(1, MyDb.delete("hot"));
		assertNull(MyDb.select("hot"));
	}
}
