/*
 * Lists the user's subscribed albums and marks rows whose album has new content with a badge. The
 * constructor registers the adapter on EventBus so it receives "badgeGone" events. Each inflated
 * row gets one BadgeView on its avatar, and every badge is collected in badgeViews. On bind, a
 * row's badge is shown only when its album id matches an entry in newSubs whose click count stored
 * in MyDb is 0. A "badgeGone" event stores a click for the album, hides all badges, then rebinds.
 * Cancel sends an unsubscribe request; on success the adapter deletes the local record and removes
 * the row.
 */
package cn.alrano.m.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.activity.BaseActivity;
import cn.alrano.m.database.MyDb;
import cn.alrano.m.model.MyMessage;
import cn.alrano.m.model.SubInfo;
import cn.alrano.m.model.SubInfoItem;
import cn.alrano.m.model.SubscribInfo;
import cn.alrano.m.utils.RequesNetUtil;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.utils.UserUtil;
import cn.alrano.m.views.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SubAdapter extends BaseAdapter {
	private BaseActivity context;
	private List<SubInfo> list;
	private LayoutInflater inflater;

	/**
	 * Grows by one for each inflated row, not for each position, because recycled rows keep their
	 * holder's badge.
	 */
	private ArrayList<BadgeView> badgeViews;
	private ArrayList<SubscribInfo> newSubs;

	public SubAdapter(BaseActivity context, List<SubInfo> list,
			ArrayList<SubscribInfo> newSubs) {
		this.context = context;
		this.list = list;
		this.newSubs = newSubs;
		badgeViews = new ArrayList<BadgeView>();
		EventBus.getDefault().register(this);
		// newSubs must be non-null here; the loop only logs each entry's id and last update time.
		for (int i = 0; i < newSubs.size(); i++) {
			LogUtils.e(newSubs.get(i).getId() + ":"
					+ newSubs.get(i).getItem_last_update());
		}
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * @see 设置视图数据
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_sub_item, null);
			holder = new ViewHolder();
			holder.civ_head = (CircleImageView) convertView
					.findViewById(R.id.civ_head);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_cancel = (TextView) convertView
					.findViewById(R.id.tv_cancel);
			// The badge is attached to the avatar once per inflated row and reused through the
			// holder.
			holder.badge = new BadgeView(context, holder.civ_head);
			badgeViews.add(holder.badge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SubInfo sub = list.get(position);
		// getAlbum() must return non-null, since its title, intro and image are read without a
		// check.
		SubInfoItem album = sub.getAlbum();

		holder.tv_title.setText(album.getTitle());
		holder.tv_content.setText(album.getIntro());
		// The listener is set again on each bind so it cancels this position's sub, not the one
		// the recycled row held before.
		holder.tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelSub(sub);
			}
		});

		ImageLoader.getInstance().displayImage(album.getImage(),
				holder.civ_head, MyApplication.userImgOption);

		// The row's one badge (tracked for badgeGone) is hidden, then shown when a new
		// subscription matches this row's album and its stored click count is 0.
		holder.badge.hide();
		for (int i = 0; i < newSubs.size(); i++) {
			LogUtils.e(newSubs.get(i).getId() + ":"
					+ newSubs.get(i).getItem_last_update() + ","
					+ MyDb.selectSubClick(newSubs.get(i).getId()));
			if (sub.getAlbum_id() == (newSubs.get(i).getId())) {

				BadgeView badge = holder.badge;
				// The text is set before the click check. Count 0 shows the badge with "1". Any
				// other count sets "2" while the badge stays hidden from the hide() call above.
				badge.setText("1");
				if (MyDb.selectSubClick(newSubs.get(i).getId()) == 0) {
					LogUtils.e(newSubs.get(i).getId() + ":"
							+ MyDb.selectSubClick(newSubs.get(i).getId()));
					badge.show();
				} else {
					LogUtils.e(newSubs.get(i).getId() + ":"
							+ MyDb.selectSubClick(newSubs.get(i).getId()));
					badge.setText("2");

				}
			}
		}


		return convertView;
	}

	private void cancelSub(final SubInfo sub) {
		String token = UserUtil.getToken(context);
		// Without a token, no request is sent and nothing changes.
		if (TextUtils.isEmpty(token)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", token);
		// The query sends "_c"=user, "_a"=dosubscribe and the album id as "aid"; the response's
		// "msg" field is shown as a toast.
		params.addQueryStringParameter("_c", "user");
		params.addQueryStringParameter("_a", "dosubscribe");
		params.addQueryStringParameter("aid", String.valueOf(sub.getAlbum_id()));
		RequesNetUtil.getDataWithGet(context, params,
				new RequesNetUtil.RequestSuccessCallback() {

					@Override
					public void onSuccess(String data) {
						JSONObject json = JSON.parseObject(data);
						ToastUtils.show(context, json.getString("msg"));
						// The local record is removed before the in-memory row, then the list
						// rebinds without it.
						MyDb.deleteSubInfo(String.valueOf(sub.getAlbum_id()));
						list.remove(sub);
						notifyDataSetChanged();
					}
				});
	}

	private class ViewHolder {
		private CircleImageView civ_head;
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_date;
		private TextView tv_cancel;
		private BadgeView badge;
	}

	/**
	 * argInt1 carries the album id. Its click count is set to 1, so later binds leave that album's
	 * badge hidden. Every tracked badge is then hidden, and the rebind shows again only albums
	 * whose count is still 0.
	 */
	@Subscriber(tag = "badgeGone")
	public void badgeGone(MyMessage msg) {
		int albumId = msg.argInt1;
		LogUtils.e("badgeGoneId" + albumId);
		MyDb.updateSubClick(albumId, 1);
		BadgeView badge;
		for (int i = 0; i < badgeViews.size(); i++) {
			LogUtils.e("" + String.valueOf(badgeViews.get(i)));
			badge = badgeViews.get(i);
			badge.hide();
		}
		notifyDataSetChanged();
	}

}
