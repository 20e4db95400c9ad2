/*
 * Application singleton that holds state for the whole process: static image-loading options, the
 * list of downloaded e-books, the reader settings and the custom fonts. onCreate publishes the
 * instance, sets up the database manager, loads the saved book list from the files directory and
 * then configures the shared image loader. reloadBookInformations refreshes the book list in
 * place, so code holding a reference to bis keeps seeing the current contents.
 */
package cn.alrano.m;

import android.app.Application;

import cn.alrano.m.database.DatabaseManager;
import cn.alrano.m.ebook.LocalService;
import cn.alrano.m.ebook.SkySetting;

import com.alibaba.fastjson.JSON;
import com.skytree.epub.BookInformation;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口（manifest 中的 android:name）
 */
public class MyApplication extends Application {

	/** 渠道名，作为接口公共参数 channel 发送；与构建的 flavor 一致 */
	public static String CHANNELID = BuildConfig.FLAVOR;

	/** 开发调试模式：为 true 时"我的"页的头像可点击 */
	public static boolean DEVELOPER_DEBUG_MODE = false;

	/** 图片加载选项：专辑横幅/头图、播放页背景 */
	public static DisplayImageOptions albumDetailOption = imageOptions(R.drawable.boyaicon);
	/** 分类/频道宫格 */
	public static DisplayImageOptions categoryItemOption = imageOptions(R.drawable.boyaicon);
	/** 故事封面、图标 */
	public static DisplayImageOptions todayItemOption = imageOptions(R.drawable.boyaicon);
	/** 用户头像 */
	public static DisplayImageOptions userImgOption = imageOptions(R.drawable.mydata_boy);

	/** 已下载（及正在下载）的电子书，见 reloadBookInformations() */
	public List<BookInformation> bis = new ArrayList<BookInformation>();
	/** 电子书阅读用的设置 */
	public SkySetting setting = new SkySetting();
	/** 电子书阅读用的自定义字体 */
	public List<CustomFont> customFonts = new ArrayList<CustomFont>();

	/**
	 * Set in onCreate; getInstance returns null until the application object has been created.
	 */
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// This must run before any database access, because DatabaseManager.getinstance throws
		// until it has been initialized.
		DatabaseManager.initializeInstance(this);
		reloadBookInformations();
		// 内存缓存 + 应用内部缓存目录下的磁盘缓存
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "images")))
				.build());
	}

	/** 加载中、地址为空和加载失败时都显示 placeholder */
	private static DisplayImageOptions imageOptions(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 从 LocalService 存盘的记录重新读出已下载的书；正在下载（尚未存盘）的仍保留 */
	public void reloadBookInformations() {
		List<BookInformation> list = new ArrayList<BookInformation>();
		File file = new File(getFilesDir(), LocalService.BOOKS_FILE);
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				// The whole file is read into one buffer sized from its length. The loop repeats
				// because a single read may return fewer bytes than asked, and off counts what
				// actually arrived, so the string ends there. For example, a 10-byte file read as
				// 6 and then 4 bytes leaves off at 10.
				byte[] data = new byte[(int) file.length()];
				int off = 0, n;
				while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
					off += n;
				}
				List<BookInformation> saved = JSON.parseArray(new String(data, 0, off, "UTF-8"), BookInformation.class);
				// A null parse result adds nothing, which leaves only the unfinished entries
				// below.
				if (saved != null) list.addAll(saved);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// LocalService saves only finished books, so entries still downloading are not in the file
		// and are carried over from the current list. On the first call from onCreate bis is
		// empty, so only saved books remain.
		for (BookInformation bi : bis) {
			if (!bi.isDownloaded) list.add(bi);
		}
		// Clearing and refilling keeps the same list object, which other code such as LocalService
		// reads as app.bis.
		bis.clear();
		bis.addAll(list);
	}
}
