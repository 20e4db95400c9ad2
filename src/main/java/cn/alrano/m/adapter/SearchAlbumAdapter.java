package cn.alrano.m.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.model.SearchAlbumInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Album search results: cover, title and intro per row (the album row of frequencylist_item).
 * The list is shared with ContentLayoutUtil, which fills it and refreshes this adapter.
 */
public class SearchAlbumAdapter extends MyBaseAdapter {
	private LayoutInflater inflater;

	public SearchAlbumAdapter(Activity context, List<SearchAlbumInfo> list) {
		setList(list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frequencylist_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.freq_item_title);
			holder.intro = (TextView) convertView.findViewById(R.id.freq_item_intro);
			holder.image = (ImageView) convertView.findViewById(R.id.freq_item_image);
			// Search hits carry no item count (charge tag and check box start hidden).
			convertView.findViewById(R.id.freq_item_num).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list is shared with ContentLayoutUtil, so rows reflect its current contents once the
		// adapter is refreshed.
		SearchAlbumInfo info = (SearchAlbumInfo) getItem(position);
		// Every field is set on each call because a recycled row still holds the previous album.
		holder.title.setText(info.getTitle());
		holder.intro.setText(info.getIntro());
		// categoryItemOption shows the placeholder icon while loading, and when the logo is empty
		// or fails.
		ImageLoader.getInstance().displayImage(info.getLogo(), holder.image,
				MyApplication.categoryItemOption);
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView intro;
		private ImageView image;
	}
}
