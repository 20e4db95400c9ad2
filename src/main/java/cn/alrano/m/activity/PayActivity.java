/*
 * Lets the user buy an album with Alipay or WeChat Pay. The album, and optionally its episode
 * count, come from the launching intent; without the album the screen shows only an error toast. A
 * pay button asks the server for order data for the chosen payment id. That data goes to zfbpay
 * for Alipay or wxpay for WeChat. The Alipay outcome returns as message 3 to this class's handler,
 * which shows a toast.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.interfaces.MyHttpRequestCallBack;
import cn.alrano.m.model.AlbumInfo;
import cn.alrano.m.model.MyHttpInfo;
import cn.alrano.m.model.WxPayInfo;
import cn.alrano.m.utils.CommonUtils;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.zfb.PayResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 购买
 */
public class PayActivity extends BasePayActivity implements View.OnClickListener {

	/**
	 * Required for every request: getPayData reads its id. The pay buttons are wired only after
	 * this has been set.
	 */
	private AlbumInfo albumInfo;
	private ImageView pay_image;
	private TextView pay_intro;
	private TextView pay_paybtn_zfb;
	private TextView pay_paybtn_wx;
	private TextView pay_title;
	private TextView pay_num;
	private TextView pay_content;
	private TextView pay_price;

	/**
	 * Episode count as text; when empty the count line stays blank.
	 */
	private String total;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
	}

	/**
	 * Handles only message 3, the Alipay result string; every other message is ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: {// 支付宝支付结果
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();// 同步返回需要验证的信息
				// The toast reports the synchronous status only. 9000 shows success, 8000 shows
				// that the result is still being confirmed, and anything else, including null,
				// shows failure.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void init() {
		// Without the albumInfo extra, no layout is set and no listener is added. The user sees
		// only the toast.
		if (getIntent().hasExtra("albumInfo")) {
			albumInfo = (AlbumInfo) getIntent().getSerializableExtra("albumInfo");
			if (getIntent().hasExtra("total")) {
				total = getIntent().getStringExtra("total");
			}
			// Replaces the base class's handler field with this one before any payment can start.
			super.mHandler = mHandler;
			setContentView(R.layout.pay_layout);
			setTitle("购买专辑");
			initGoBack("返回", null);
			pay_image = (ImageView) getView(R.id.pay_image);
			pay_intro = (TextView) getView(R.id.pay_intro);
			pay_title = (TextView) getView(R.id.pay_title);
			pay_num = (TextView) getView(R.id.pay_num);
			pay_content = (TextView) getView(R.id.pay_content);
			pay_paybtn_zfb = (TextView) getView(R.id.pay_paybtn_zfb);
			pay_paybtn_wx = (TextView) getView(R.id.pay_paybtn_wx);
			pay_price = (TextView) getView(R.id.pay_price);

			pay_paybtn_zfb.setOnClickListener(this);
			pay_paybtn_wx.setOnClickListener(this);
			setData();
		} else {
			ToastUtils.show(activity, "缺少专辑信息,购买失败");
		}
	}

	@Override
	public void getData() {

	}

	private WxPayInfo wxPayInfo;

	/**
	 * Builds a GET request from the payment and getsend action fields, the payment id, the album
	 * id and the shared public parameters.
	 */
	public void getPayData(final int paymentid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("_c", "payment");
		params.addQueryStringParameter("_a", "getsend");
		params.addQueryStringParameter("paymentid", String.valueOf(paymentid));
		params.addQueryStringParameter("albumid", albumInfo.getId() + "");
		params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));

		sendHttpGet("http://api.storyapp.example/?", params, new MyHttpRequestCallBack<MyHttpInfo>() {

			@Override
			public void onSuccess(MyHttpInfo respInfo) {
				// A false status or empty data ends the request silently, with no toast.
				if (respInfo.getStatus()) {
					if (!TextUtils.isEmpty(respInfo.getData())) {
						JSONObject job = JSON.parseObject(respInfo.getData());
						// Id 3 takes only the paydata string from the response. Id 5 maps the
						// whole data object onto WxPayInfo. Any other id does nothing.
						if (3 == paymentid) {// 支付宝

							String paydata = job.getString("paydata");
							zfbpay(paydata);
						} else if (5 == paymentid) {// 微信
							wxPayInfo = JSON.parseObject(job.toString(), WxPayInfo.class);
							logger("wxpayinfo", wxPayInfo.toString());
							wxpay(wxPayInfo);
						}
					}
				}
			}

			@Override
			public void onFailure(Exception error, String msg) {
				// The server message is shown only when it is non-empty; the stack trace is always
				// printed.
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.show(activity, msg);
				}
				error.printStackTrace();
			}
		});
	}

	@Override
	public void setData() {
		ImageLoader.getInstance().displayImage(albumInfo.getLogo(), pay_image, MyApplication.todayItemOption);
		pay_title.setText(albumInfo.getTitle());
		pay_intro.setText(albumInfo.getIntro());
		pay_content.setText(albumInfo.getRecommend());
		// With no total, the episode line keeps its layout text.
		if (!TextUtils.isEmpty(total)) {
			pay_num.setText("共" + total + "集");
		}
		pay_price.setText("￥" + albumInfo.getPrice());

		// Makes a square image two fifths of the first window value minus 20. Integer division
		// runs before the multiply, so a value of 1080 gives (1080-20)/5 = 212, then times 2 = 424
		// pixels per side.
		int width = (CommonUtils.getWindowParams(activity)[0] - 20) / 5 * 2;
		int height = width;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		pay_image.setLayoutParams(lp);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_paybtn_zfb:// 支付宝
			// When isLogin is false, nothing here runs, so no order is requested.
			if (isLogin()) {
				ToastUtils.show(activity, "正在准备支付宝支付...");
				getPayData(3);
			}
			break;
		case R.id.pay_paybtn_wx:// 微信
			if (isLogin()) {
				ToastUtils.show(activity, "正在准备微信支付...");
				getPayData(5);
			}
			break;

		default:
			break;
		}
	}

}
