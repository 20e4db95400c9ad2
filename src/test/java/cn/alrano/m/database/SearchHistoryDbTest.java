/*
 * Checks SearchHistoryDb's per-user lists. Keywords and categories are each kept newest first,
 * capped at LIMIT_COUNT per user. A repeat moves the item to the top without adding a copy.
 */
package cn.alrano.m.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.alrano.m.model.SearchCategoryInfo;
import cn.alrano.m.model.SearchHistoryInfo;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDbTest {

	/**
	 * Each test gets its own instance.
	 */
	private final SearchHistoryDb db = new SearchHistoryDb();

	private void search(String user, String keyword) {
		SearchHistoryInfo info = new SearchHistoryInfo();
		info.setUser_id(user);
		info.setKeyword(keyword);
		db.updateSearchHistoryInfo(user, info);
	}

	@Test
	public void historyKeepsTheNewestTenPerUser() {
		// Twelve searches leave the ten newest, k12 down to k3; k1 and k2 are dropped.
		for (int i = 1; i <= 12; i++) {
			search("u1", "k" + i);
		}
		search("u2", "other");
		List<SearchHistoryInfo> list = db.querySearchHistoryList(true, "u1");
		assertEquals(SearchHistoryDb.LIMIT_COUNT, list.size());
		assertEquals("k12", list.get(0).getKeyword());
		assertEquals("k3", list.get(9).getKeyword());
		assertEquals(1, db.querySearchHistoryList(true, "u2").size());
		// An empty user id gives null, not an empty list.
		assertNull(db.querySearchHistoryList(true, ""));
	}

	@Test
	public void searchingAgainMovesTheKeywordToTheTop() {
		search("u1", "a");
		search("u1", "b");
		// Searching "a" again moves it to the top, and the list still holds two entries.
		search("u1", "a");
		List<SearchHistoryInfo> list = db.querySearchHistoryList(true, "u1");
		assertEquals(2, list.size());
		assertEquals("a", list.get(0).getKeyword());
	}

	@Test
	public void categoriesAreKeptPerUserWithoutRepeats() {
		// Eleven categories and then id 5 again: 5 moves to the top, 11 follows, the list holds
		// ten, and each row keeps its user id.
		for (int i = 1; i <= 11; i++) {
			SearchCategoryInfo info = new SearchCategoryInfo();
			info.setId(i);
			info.setName("类" + i);
			db.updateSearchCategoryInfo("u1", info);
		}
		SearchCategoryInfo again = new SearchCategoryInfo();
		again.setId(5);
		again.setName("类5");
		db.updateSearchCategoryInfo("u1", again);
		List<SearchCategoryInfo> list = db.querySearchCategoryList(true, "u1");
		assertEquals(SearchHistoryDb.LIMIT_COUNT, list.size());
		assertEquals(5, list.get(0).getId());
		assertEquals(11, list.get(1).getId());
		assertEquals("u1", list.get(0).getUser_id());
		assertEquals(0, db.querySearchCategoryCount(true, "u2"));
	}
}
