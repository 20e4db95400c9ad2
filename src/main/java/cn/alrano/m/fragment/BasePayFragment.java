/*
 * Adds two payment paths on top of BaseFragment. onCreate creates the WeChat API object and a
 * reusable PayReq; wxpay checks the installed WeChat support level, fills the request from a
 * WxPayInfo and sends it. zfbpay runs the Alipay PayTask on a new thread and posts the result
 * string to mHandler as a Message whose what is SDK_PAY_FLAG_ZFB.
 */
package cn.alrano.m.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.alrano.m.model.WxPayInfo;
import cn.alrano.m.utils.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BasePayFragment extends BaseFragment {
    private IWXAPI api;
    PayReq req;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One PayReq is reused, and each wxpay call overwrites all eight fields before sending it.
        req = new PayReq();
        api = WXAPIFactory.createWXAPI(activity,"YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    protected static final int SDK_PAY_FLAG_ZFB = 1;

    /**
     * An empty payInfo shows a failure toast and starts no thread.
     */
    public void zfbpay(final String payInfo) {
        if (TextUtils.isEmpty(payInfo)) {
            ToastUtils.show(activity, "支付失败");
            return;
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // pay blocks until the payment flow returns, which is why it runs off the calling
                // thread.
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG_ZFB;
                msg.obj = result;
                // The Message goes back to the looper that mHandler was bound to when the fragment
                // was constructed.
                mHandler.sendMessage(msg);
            }
        };
        // 在新线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public Handler mHandler = new Handler();

    protected static final int SDK_PAY_FLAG_WX = 2;

    public void wxpay(WxPayInfo wxPayInfo) {
        if(wxPayInfo == null){
            ToastUtils.show(activity, "订单获取信息失败");
            return;
        }
        // A support level of 0 is checked first, so a missing app gets the "not installed" toast
        // instead of the "version too low" one, even though 0 also fails the version test.
        boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
        if (api.getWXAppSupportAPI() == 0) {
            ToastUtils.show(activity, "没有安装微信");
        } else if (!isPaySupported) {
            ToastUtils.show(activity, "本地微信版本过低，请更新后再试");
        } else {
            req.appId = wxPayInfo.getAppId();
            req.partnerId = wxPayInfo.getPartnerId();
            req.prepayId = wxPayInfo.getPrepayId();
            req.nonceStr = wxPayInfo.getNonceStr();
            req.timeStamp = wxPayInfo.getTimeStamp();
            req.packageValue = wxPayInfo.getPackageValue();
            req.sign = wxPayInfo.getSign();
            req.extData = wxPayInfo.getExtData();
            api.sendReq(req);
        }

    }
}
