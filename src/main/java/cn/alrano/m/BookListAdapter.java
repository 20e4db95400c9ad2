/*
 * Shows the book catalogue as list rows, each with a cover, title, author and one button that
 * either starts a download through the bound LocalService or opens a downloaded book in a reader
 * activity. The selector map records which list positions match a book already in app.bis, and the
 * constructor and deleteBookByBookCode rebuild it. Download progress arrives as a broadcast in
 * SkyReceiver, goes through a Handler to refreshPieView and setValue, and is shown by getView
 * after notifyDataSetChanged. The constructor registers a receiver and binds the service, so the
 * owner must call unbindService to release both.
 */
package cn.alrano.m;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrano.m.adapter.MyBaseAdapter;
import cn.alrano.m.ebook.LocalService;
import cn.alrano.m.ebook.SkySetting;
import cn.alrano.m.model.BookInfo;
import cn.alrano.m.utils.CommonUtils;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.skytree.epub.BookInformation;
import com.skytree.epub.Setting;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class BookListAdapter extends MyBaseAdapter{

	MyApplication app;
	SkyUtility st;
	private Context context;
	private LayoutInflater inflater;
	private TextView download_read;
	private int width;
	private int height;
	SkyGridView gridView;
	/**
	 * Position and fraction from the latest progress update. getView shows a percentage only on
	 * this row, and only while the fraction is strictly between 0 and 1.
	 */
	private int pos;
	private boolean isClickEdit=false;

	LocalService ls=null;
	boolean isBound=false;

	/**
	 * Keyed by list position. A value is true when that item's file URL equals the url of some
	 * entry in app.bis. getView, the click handler and refreshPieView all read it by position, so
	 * it must be rebuilt whenever items in list shift.
	 */
	public HashMap<Integer, Boolean> selector;

	private static final DecimalFormat DF =new DecimalFormat("0.00");

	SkyReceiver progressReceiver;

	final String RELOAD_ACTION="com.skytree.android.intent.action.RELOAD";
	final String RELOADBOOK_ACTION="com.skytree.android.intent.action.RELOADBOOK";
	final String PROGRESS_ACTION="com.skytree.android.intent.action.PROGRESS";

	private List<BookInfo> list;

	private double percent=0.0;
	/**
	 * Fraction shown in the percentage label. setValue keeps it from dropping below oldValue, the
	 * fraction from the previous update.
	 */
	public double value=0.0;
	public double oldValue = 0.0;

	/**
	 * Set by setValue to [done, remaining] whole percents that add up to 100. For example, 0.37
	 * gives {37, 63}.
	 */
	int[] data_values = {0,0};

	public BookListAdapter(Activity context, List<BookInfo> list) {

		selector=new HashMap<Integer,Boolean>();

		this.list = list;
		this.context=context;
		setList(list);
		int[] params = CommonUtils.getWindowParams(context);
		// Integer arithmetic. With params[0] = 1080 and px(30) = 90: (1080 - 90) / 5 * 2 = 396,
		// and height = 396 * 4 / 3 = 528.
		width = (params[0] - px(30)) / 5 * 2;
		height = width * 4 / 3;
		inflater = LayoutInflater.from(context);
		app=(MyApplication)context.getApplication();

		// Every position gets a key first, because getView unboxes selector.get(position), and a
		// missing key would throw a NullPointerException.
		for(int i=0;i<list.size();i++) {
			selector.put(i, false);
		}
		// Marks a row as downloaded when its file URL equals any app.bis url. The inner loop stops
		// at the first match.
		for(int j=0;j<list.size();j++){
			if(app.bis.size()>0){
				LogUtils.e(app.bis.size()+"");
				for(int i=0;i<app.bis.size();i++){
					if(list.get(j).getFileUrl().equals(app.bis.get(i).url)){
						LogUtils.e(list.get(j).getFileUrl());
						LogUtils.e(app.bis.get(i).url);
						selector.put(j, true);
						break;
					}
				}
			}
		}

		String appName=getApplicationName();

		// The storage directory is set only once, under the app's files directory and named after
		// the app label.
		if(SkySetting.getStorageDirectory()==null) SkySetting.setStorageDirectory(context.getFilesDir().getAbsolutePath(),appName);

		// Binding completes asynchronously, so ls stays null until mConnection receives the
		// service. Callers therefore check ls before using it.
		doBindService();

		st=new SkyUtility(context);
		st.makeSetup();
		registerFonts();

		Setting.prepare();

		IntentFilter filter1=new IntentFilter(PROGRESS_ACTION);

		progressReceiver = new SkyReceiver();
		// Only PROGRESS_ACTION is in the filter. This registration stays active until
		// unbindService unregisters it.
		context.registerReceiver(progressReceiver, filter1);

	}



	public void openBookViewer(BookInformation bi,boolean b){
		openBookViewe(bi,true);
	}

	/**
	 * A book that is not downloaded returns without starting anything. When fromBeginning is true,
	 * the second "POSITION" extra replaces bi.position with 0, because an Intent keeps one value
	 * per key.
	 */
	public void openBookViewe(BookInformation bi,boolean fromBeginning) {
		if(bi.isDownloaded==false) return ;

		Intent intent;
		// Fixed-layout books open in MagazineActivity and reflowable ones in BookViewActivity.
		if(bi.isFixedLayout==false){
				intent = new Intent(context,BookViewActivity.class);
		} else {
				intent = new Intent(context,MagazineActivity.class);
		}

		intent.putExtra("BOOKCODE", bi.bookCode);
		intent.putExtra("TITLE", bi.title);
		intent.putExtra("AUTHOR", bi.creator);
		intent.putExtra("BOOKNAME", bi.fileName);
		intent.putExtra("POSITION", bi.position);
		if(fromBeginning)  intent.putExtra("POSITION",0);
		intent.putExtra("THEMEINDEX", app.setting.theme);
		intent.putExtra("DOUBLEPAGED", app.setting.doublePaged);
		intent.putExtra("transitionType", app.setting.transitionType);
		intent.putExtra("GLOBALPAGINATION", app.setting.globalPagination);


		intent.putExtra("RTL", bi.isRTL);
		intent.putExtra("VERTICALWRITING", bi.isVerticalWriting);
		intent.putExtra("SPREAD",bi.spread);
		intent.putExtra("ORIENTATION", bi.orientation);

		context.startActivity(intent);

	}

	public void deleteBookByBookCode(BookInformation bi){
		// ls is null until the service connection callback has run.
		if(ls==null) return;
		ls.deleteBookByBookCode(bi.bookCode);
		// The row is found by mapping the book code to its url through app.bis, and this lookup
		// runs before app.bis is reloaded.
		list.remove(getPositionByUrl(getUrlByBookCode(bi.bookCode)));
		app.reloadBookInformations();
		LogUtils.e("removePosition"+getPositionByUrl(getUrlByBookCode(bi.bookCode)));
		for(int i=0;i<list.size();i++) {
			LogUtils.e("list"+list.get(i).toString());
		}
		// Removing an item shifts the later positions down: deleting position 1 of 3 moves item 2
		// to position 1. The whole map is therefore rebuilt from scratch.
		selector.clear();
		for(int i=0;i<list.size();i++) {
			selector.put(i, false);
		}
		for(int j=0;j<list.size();j++){
			if(app.bis.size()>0){
				LogUtils.e(app.bis.size()+"");
				for(int i=0;i<app.bis.size();i++){
					if(list.get(j).getFileUrl().equals(app.bis.get(i).url)){
						LogUtils.e(list.get(j).getFileUrl());
						LogUtils.e(app.bis.get(i).url);
						selector.put(j, true);
						break;
					}
				}
			}
		}
		for(int i=0;i<selector.size();i++) {
			LogUtils.e("select"+String.valueOf(selector.get(i)));
		}
		notifyDataSetChanged();
	}

	/**
	 * Undoes the registerReceiver and bindService calls made in the constructor. It should run
	 * once, when the owning screen is finished with the adapter.
	 */
	public void unbindService(){
		if(progressReceiver!=null) context.unregisterReceiver(progressReceiver);
		if (isBound) {
			context.unbindService(mConnection);
		}
	}

	public void refreshPieView(int bookCode,double percent){

		// A book code not found in app.bis gives an empty url, which matches no row. The result is
		// then -1 and the update is ignored.
		int pos=getPositionByUrl(getUrlByBookCode(bookCode));
		if(pos!=-1){
			LogUtils.e(pos+":"+percent);
			setValue(percent);
			this.pos=pos;
			this.percent=percent;
			// Only an exact 1.0 marks the row downloaded. That row then shows the read label
			// instead of a percentage.
			if(percent==1.0){
				selector.put(pos, true);
				// The next download starts its own progress from zero.
				oldValue=0.0;
			}

			notifyDataSetChanged();
		}

	}

	/**
	 * Clamps the displayed fraction so it does not move backwards. For example, with oldValue 0.4
	 * and an update of 0.3, value stays 0.4.
	 */
	public void setValue(double value){
		this.value=value;
		if(value<oldValue){
			this.value=oldValue;
		}
		int percent=(int)(value * 100);
		data_values[0] = percent;
		data_values[1] = 100-data_values[0];
		oldValue=value;
	}

	/**
	 * Returns an empty string when no entry in app.bis has this book code.
	 */
	public String getUrlByBookCode(int bookCode){
		String url=new String();
		for(int i=0;i<app.bis.size();i++){
			BookInformation bi=app.bis.get(i);
			if(bi.bookCode==bookCode){
				url=bi.url;
				break;
			}
		}
		LogUtils.e(url);
		return url;
	}

	/**
	 * Returns the first matching index, or -1. url must be non-null because equals is called on
	 * it.
	 */
	public int getPositionByUrl(String url){
		int position=-1;

		for(int i=0;i<list.size();i++){
			LogUtils.e(position+list.get(i).getFileUrl());
			if(url.equals(list.get(i).getFileUrl())){
				LogUtils.e("有想等的"+i);
				position=i;
				break;
			}
		}
		return position;
	}

	/**
	 * Returns a new, empty BookInformation instead of null when no url matches, so callers can
	 * read its fields without a null check.
	 */
	public BookInformation getBIByUrl(String url){
		BookInformation bookInfo=new BookInformation();
		for(int i=0;i<app.bis.size();i++){
			BookInformation bi=app.bis.get(i);
			if(url.equals(bi.url)){
				bookInfo=bi;
				break;
			}
		}
		return bookInfo;
	}

	public int px(int dp) {
		return SkyUtility.getPX(context, dp);
	}


	public void registerFonts(){
		registerCustomFont("Underwood","uwch.ttf");
		registerCustomFont("Mayflower","Mayflower Antique.ttf");
	}


	/**
	 * Copies the font file through SkyUtility and records the face-to-file pair in
	 * app.customFonts.
	 */
	public void registerCustomFont(String fontFaceName,String fontFileName){
		st.copyFontToDevice(fontFileName);
		app.customFonts.add(new CustomFont(fontFaceName,fontFileName));
	}


	public String getApplicationName() {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }


	/**
	 * Only PROGRESS_ACTION is registered in the constructor, so this receiver does not get the
	 * other two actions through that registration.
	 */
	public class SkyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(PROGRESS_ACTION)){
				int bookCode=intent.getIntExtra("BOOKCODE", -1);
				int bytes_downloaded=intent.getIntExtra("BYTES_DOWNLOADED", -1);
				int bytes_total=intent.getIntExtra("BYTES_TOTAL", -1);
				double percent=intent.getDoubleExtra("PERCENT", 0);


				Message msg=new Message();
				Bundle b=new Bundle();
				b.putInt("BOOKCODE", bookCode);
				b.putInt("BYTES_DOWNLOADED",bytes_downloaded);
				b.putInt("BYTES_TOTAL", bytes_total);
				b.putDouble("PERCENT", percent);
				msg.setData(b);
				// A Handler created without a Looper uses the current thread's Looper. onReceive
				// for a receiver registered this way runs on the main thread, so refreshPieView
				// and notifyDataSetChanged run on the UI thread.
				Handler handler=new Handler(){
					public void handleMessage(android.os.Message msg) {
						int bookCode=msg.getData().getInt("BOOKCODE");
						int bytes_downloaded=msg.getData().getInt("BYTES_DOWNLOADED");
						int bytes_total=msg.getData().getInt("BYTES_TOTAL");
						double percent=msg.getData().getDouble("PERCENT");
						refreshPieView(bookCode, percent);
					}
				};
				handler.sendMessage(msg);
			} else if(intent.getAction().equals(RELOAD_ACTION)){	//not use
			} else if(intent.getAction().equals(RELOADBOOK_ACTION)){
			}
		}
	}

	/**
	 * Stores the service once it is connected. On disconnect, isBound is cleared but ls keeps its
	 * last reference.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			LocalService.LocalBinder localbinder = (LocalService.LocalBinder) binder;
			ls = localbinder.getService();
			isBound = true;
		}
		public void onServiceDisconnected(ComponentName className) {
			isBound = false;
		}
	};

	/**
	 * isBound is set right away, not in the callback, so unbindService unbinds even if the
	 * connection never completed.
	 */
	void doBindService() {
		Intent i=new Intent(context,LocalService.class);
		context.bindService(i, mConnection,Context.BIND_AUTO_CREATE);
		isBound = true;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BookInfo info = list.get(position);
		convertView = inflater.inflate(R.layout.book_list_item, null);
		ImageView book_img=CommonUtils.initHolder(R.id.hist_lesson_item_img, convertView);
		TextView book_name=CommonUtils.initHolder(R.id.hist_lesson_item_name, convertView);
		TextView book_author=CommonUtils.initHolder(R.id.hist_lesson_item_teacher, convertView);
		TextView read_time=CommonUtils.initHolder(R.id.hist_lesson_item_time, convertView);
		TextView read_time1=CommonUtils.initHolder(R.id.hist_lesson_item_time1, convertView);
		// The field is overwritten for every row, so it holds the button of the row built most
		// recently.
		download_read=CommonUtils.initHolder(R.id.hist_lesson_look, convertView);
		ImageLoader.getInstance().displayImage(info.getCoverUrl(), book_img, MyApplication.todayItemOption);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		book_img.setLayoutParams(lp);
		book_name.setText(info.getTitle());
		book_author.setText(info.getAuthor());
		// For a downloaded row, characters 5 through 9 of lastRead are shown. An empty lastRead
		// shows a fixed prompt in read_time1 instead.
		if(selector.get(position)){
			BookInformation bi=getBIByUrl(info.getFileUrl());
			LogUtils.e(bi.title+bi.lastRead);
			if(bi.lastRead.length()>0){
				read_time.setText(bi.lastRead.substring(5, 10));
			}else{
				read_time1.setText("尽情阅读吧");
			}

		}else{
			read_time1.setText("请下载后阅读");
		}
		download_read.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// selector is read at click time, so a row whose download completed after it was
				// built opens the book instead of downloading it again.
				if(selector.get(position)){
					LogUtils.e(String.valueOf(selector.get(position))+position+"");
					BookInformation bi=getBIByUrl(info.getFileUrl());
					openBookViewer(bi);
				}else{
					LogUtils.e(info.getFileUrl());
					// ls is null until the service connection callback has run.
					if(ls!=null) ls.startDownload(info.getFileUrl(),"","","");
				}
			}
		});

		// For example, pos 2, percent 0.456 and value 0.456 give row 2 the label "45%". Other rows
		// show either the read label or the download label with the file size.
		if(pos==position&&0.0<percent&&percent<1.0){
			LogUtils.e(pos+":"+percent);
			download_read.setText(String.format("%d%%",(int)(value*100)));
		}else{
			if(selector.get(position)){
				LogUtils.e(pos+":"+percent+String.valueOf(selector.get(position)));
				download_read.setText("阅读");
			}else{
				download_read.setText("下载("+getDownloadPerSize(info.getFileSize())+")");
			}
		}
		return convertView;
	}

	/**
	 * Same as openBookViewe with fromBeginning false: the reader resumes at bi.position.
	 */
	public void openBookViewer(BookInformation bi) {
		if(bi.isDownloaded==false) return ;

		Intent intent;
		if(bi.isFixedLayout==false){
				intent = new Intent(context,BookViewActivity.class);
		} else {
				intent = new Intent(context,MagazineActivity.class);
		}

		intent.putExtra("BOOKCODE", bi.bookCode);
		intent.putExtra("TITLE", bi.title);
		intent.putExtra("AUTHOR", bi.creator);
		intent.putExtra("BOOKNAME", bi.fileName);
		intent.putExtra("POSITION", bi.position);
		intent.putExtra("THEMEINDEX", app.setting.theme);
		intent.putExtra("DOUBLEPAGED", app.setting.doublePaged);
		intent.putExtra("transitionType", app.setting.transitionType);
		intent.putExtra("GLOBALPAGINATION", app.setting.globalPagination);


		intent.putExtra("RTL", bi.isRTL);
		intent.putExtra("VERTICALWRITING", bi.isVerticalWriting);
		intent.putExtra("SPREAD",bi.spread);
		intent.putExtra("ORIENTATION", bi.orientation);

		context.startActivity(intent);

	}

	/**
	 * Divides bytes by 1024 × 1024 and keeps two decimals. For example, 3,145,728 bytes gives
	 * "3.00M".
	 */
	private String getDownloadPerSize(long size) {
		// 转换成M
		return DF.format(size/(1024f*1024f))+"M";

	}


}
