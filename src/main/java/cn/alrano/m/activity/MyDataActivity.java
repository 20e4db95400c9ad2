/*
 * Shows and edits the signed-in user's profile: avatar, nickname, baby sex, baby birth date and
 * home area. On creation it fetches the profile and caches the four area levels in preferences
 * under the "location" group. It then posts the User on the "user" event tag and fills the views.
 * Nickname, sex, birthday and avatar edits all go through changeProfile, which sends only the
 * fields supplied and, on success, updates the label, the "user" preference group and the
 * in-memory user. Area edits are picked in ChangeCityActivity, which sends Country objects back on
 * event-bus tags; the district or other-country event triggers the save request.
 */
package cn.alrano.m.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrano.m.MyApplication;
import cn.alrano.m.R;
import cn.alrano.m.model.Country;
import cn.alrano.m.model.User;
import cn.alrano.m.utils.FileUtils;
import cn.alrano.m.utils.NetUtils;
import cn.alrano.m.utils.PhotoUtils;
import cn.alrano.m.utils.RequesNetUtil;
import cn.alrano.m.utils.SpUtils;
import cn.alrano.m.utils.ToastUtils;
import cn.alrano.m.utils.UserUtil;
import cn.alrano.m.views.CircleImageView;
import cn.alrano.m.views.CommonPlayView;
import cn.alrano.m.viewutil.DialogSelectPhoto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gghl.view.wheelview.MyAlertDialog;
import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Handles clicks on the five profile rows itself; user stays null until the first profile request
 * succeeds, so several handlers fall back when it is missing.
 */
public class MyDataActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_birth, ll_sex, ll_city, ll_name, ll_head;
    private TextView tv_birth, tv_sex, tv_city, tv_name, tv_sex_boy, tv_sex_girl;
    private CircleImageView civ_head;
    private User user;
    /**
     * The four temp area fields hold one pending selection level each, filled by the tag
     * subscribers below and reset to null after a successful save.
     */
    private Country tempCountry;
    private Country tempProvice;
    private Country tempCity;
    private Country tempDistrict;
    /**
     * Single-level area picked outside the country/province/city/district chain; it is saved on
     * its own with ctype 2.
     */
    private Country tempOtherCountry;
    private DialogSelectPhoto dialogSelectPhoto;
    private Dialog sexDialog;
    private Dialog nicknameDialog;
    private WheelMain wheelMain;
    /**
     * Path of the source image to crop: set from the gallery query, or by takePicture before the
     * camera opens so it is ready when request code 1 returns.
     */
    private String backPicPath;
    /**
     * Crop output path, computed in tailorPic and read when the crop result (request code 2) comes
     * back.
     */
    private String tailorPicPath;
    @ViewInject(R.id.playerView)
    private CommonPlayView playerView;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.mydata_layout);
        // Must run after setContentView so the @ViewInject field playerView resolves before
        // initPlayerBar uses it.
        ViewUtils.inject(activity);
        dialogSelectPhoto = new DialogSelectPhoto(this);
        init();
        setTitle("个人资料");
        initGoBack(getResources().getString(R.string.boya_fm), null);
        // 初始化播放器
        initPlayerBar(playerView);
        playerView.setClickCallback(new MyClickCallback());
        // Called last so every view found in init exists when the success callback runs setData.
        getData();
    }

    private void init() {
        ll_birth = (LinearLayout) findViewById(R.id.ll_birth);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        civ_head = (CircleImageView) findViewById(R.id.civ_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birth = (TextView) findViewById(R.id.tv_birth);
        ll_birth.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_name.setOnClickListener(this);
        ll_head.setOnClickListener(this);
    }

    //获取用户个人资料
    private void getData() {
        // The _c/_a pair selects the profile endpoint; the callback's data string is parsed by
        // fastjson straight into a User.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "user");
        params.addQueryStringParameter("_a", "index");
        RequesNetUtil.getDataWithGet(this, params, new RequesNetUtil.RequestSuccessCallback() {
            @Override
            public void onSuccess(String data) {
                user = JSON.parseObject(data, User.class);
                // Each level is stored as is, so a missing level in the response is written as
                // null.
                SpUtils.put(MyDataActivity.this, "country", user.getCountry_data(), "location");
                SpUtils.put(MyDataActivity.this, "provice", user.getProvince_data(), "location");
                SpUtils.put(MyDataActivity.this, "city", user.getCity_data(), "location");
                SpUtils.put(MyDataActivity.this, "district", user.getDistrict_data(), "location");
                // Posted before the views are filled, so subscribers to "user" get the fresh
                // object even if setData fails.
                EventBus.getDefault().post(user, "user");
                setData();
            }
        });
    }

    private void setData() {
        ImageLoader.getInstance().displayImage(user.getHeadimgurl(), civ_head, MyApplication.userImgOption);
        tv_name.setText(user.getNickname());
        // Only 1 shows 男宝; 2, 0 or any other value shows 女宝.
        tv_sex.setText(user.getBaby_sex() == 1 ? "男宝" : "女宝");
        tv_birth.setText(user.getBaby_born());
        setCity();
    }

    /**
     * Joins the present levels with "-", skipping null ones. Example: country A, province null,
     * city C, district null gives "A-C"; with country null and province P the text starts with
     * "-", as "-P"; all null gives an empty label.
     */
    private void setCity() {
        String citys = "";
        if (user.getCountry_data() != null) {
            citys += user.getCountry_data().getArea_name();
        }
        if (user.getProvince_data() != null) {
            citys += "-" + user.getProvince_data().getArea_name();
        }
        if (user.getCity_data() != null) {
            citys += "-" + user.getCity_data().getArea_name();
        }
        if (user.getDistrict_data() != null) {
            citys += "-" + user.getDistrict_data().getArea_name();
        }
        tv_city.setText(citys);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head://修改头像
                selectPhoto();
                break;
            case R.id.ll_name://修改昵称
                changeName();
                break;
            case R.id.ll_sex://修改性别
                changeSex();
                break;
            case R.id.ll_city://常驻城市
                changeCity();//从另一个页面更改保存，页面刷新后进行调用。
                break;
            case R.id.ll_birth://修改生日
                changeBirthday();
                break;
        }
    }

    /***************************************************************************************************
     *                                 修改头像部分
     ***************************************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and crops are ignored. Code 0 returns a
        // content Uri, code 1 returns a camera capture and code 2 returns a finished crop.
        if (RESULT_OK == resultCode) {
            if (requestCode == 0) {
                // Gallery result: looks up the MediaStore DATA column to turn the content Uri into
                // a file path for cropping. An empty cursor or a null Uri leaves the pick ignored,
                // and a missing column makes getColumnIndexOrThrow throw.
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    if (cursor != null) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if (cursor.getCount() > 0
                                && cursor.moveToFirst()) {
                            backPicPath = cursor.getString(column_index);
                            tailorPic();
                        }
                    }
                }
            } else if (1 == requestCode) {
                // The camera result carries no path; the one stored in backPicPath when the camera
                // was launched is used, and nothing happens if that field is null.
                if (backPicPath != null) {
                    tailorPic();
                }
            } else if (2 == requestCode) {//裁剪后代码
                // Uploads only the cropped file; null name and birthday and sex 0 keep the other
                // fields out of the request.
                changeProfile(null, 0, null, new File(tailorPicPath));
            }
        }
    }

    /**
     * The crop target is named from the loaded user's uid, or the stored uid if the profile has
     * not arrived. The output file is created first, and the crop activity is launched with
     * request code 2 so its result is routed to the upload.
     */
    private void tailorPic() {
        if (user != null) {
            tailorPicPath = UserUtil.getHeadTailorImage(user.getUid());
        } else {
            tailorPicPath = UserUtil.getHeadTailorImage(UserUtil.getUid(activity));
        }
        startActivityForResult(
                PhotoUtils.getZoomIntent(Uri.fromFile(new File(backPicPath)),
                        Uri.fromFile(FileUtils.createNewFile(tailorPicPath))),
                2);
    }
    //选择拍照或相册
    private void selectPhoto() {
        dialogSelectPhoto.showDialog(new DialogSelectPhoto.SelectWhich() {
            @Override
            public void selectWhich(int which) {
                // Choice 0 opens the camera only when user is loaded; any other choice, or 0
                // before the profile arrives, opens the gallery instead.
                if (user != null && which == 0) {
                    backPicPath = PhotoUtils.takePicture(activity, user.getUid());
                } else {
                    PhotoUtils.selectPhoto(activity);
                }
            }
        });
    }

    /***************************************************************************************************
     *                                 修改常住城市部分
     ***************************************************************************************************/
    //修改常住城市 第一步
    private void changeCity() {
        Intent intent = new Intent(activity, ChangeCityActivity.class);
        // parentid "0" makes the area picker start at its top level.
        intent.putExtra("parentid", "0");
        startActivity(intent);
    }

    /**
     * Unlike the chained tags, this event alone triggers a save, using only this one Country.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "tempOtherCountry")
    public void setTempOtherCountry(Country country) {
        tempOtherCountry = country;
        changeOtherCountry();//修改常住城市第3步 国外或港澳台
    }

    /**
     * Country, province and city events only store their value; they must arrive before the
     * district event, because that event saves whatever is stored at that moment.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "tempCountry")
    public void setTempCountry(Country country) {
        tempCountry = country;
    }

    @Subscriber(mode = ThreadMode.POST, tag = "tempProvice")
    public void setTempProvice(Country country) {
        tempProvice = country;
    }

    @Subscriber(mode = ThreadMode.POST, tag = "tempCity")
    public void setTempCity(Country country) {
        tempCity = country;
    }

    /**
     * Receiving the district ends the chain and sends the save request.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "tempDistrict")
    public void setTempDistrict(Country country) {
        tempDistrict = country;
        changeCountry();//修改常住城市,第二步，保存数据，并返回刷新界面。
    }

    //只更改国家 港澳台
    private void changeOtherCountry() {
        // If tempOtherCountry is null the request carries only _c and _a.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "user");
        params.addQueryStringParameter("_a", "setarea");
        if (tempOtherCountry != null) {
            params.addQueryStringParameter("cid", tempOtherCountry.getId() + "");
            params.addQueryStringParameter("ctype", 2 + "");
        }
        RequesNetUtil.submitDataWithGet(this, params, new RequesNetUtil.RequestSuccessCallback() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.show(activity, "城市修改成功");
                // Records just the country level, which clears province, city and district in both
                // user and preferences.
                changeCountrySuccess(tempOtherCountry, null, null, null);
            }
        });
    }

    //国家，州（省），城市，地区 城市修改
    private void changeCountry() {
        // ctype 1 goes with the country id; each lower level id is added only when that level was
        // received, so a pick without a city sends no cityid.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "user");
        params.addQueryStringParameter("_a", "setarea");
        if (tempCountry != null) {
            params.addQueryStringParameter("cid", tempCountry.getId() + "");
            params.addQueryStringParameter("ctype", 1 + "");
        }
        if (tempProvice != null) {
            params.addQueryStringParameter("provinceid", tempProvice.getId() + "");
        }
        if (tempCity != null) {
            params.addQueryStringParameter("cityid", tempCity.getId() + "");
        }
        if (tempDistrict != null) {
            params.addQueryStringParameter("districtid", tempDistrict.getId() + "");
        }
        RequesNetUtil.submitDataWithGet(this, params, new RequesNetUtil.RequestSuccessCallback() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.show(activity, "城市修改成功");
                changeCountrySuccess(tempCountry, tempProvice, tempCity, tempDistrict);
            }
        });
    }

    /**
     * Writes all four levels into the in-memory user and the "location" preferences, including
     * nulls. It clears every temp field so the next pick starts empty, then redraws the area
     * label.
     */
    private void changeCountrySuccess(Country currentCountry, Country currentProvice, Country currentCity, Country currentDistrict) {
        user.setCountry_data(currentCountry);
        user.setProvince_data(currentProvice);
        user.setCity_data(currentCity);
        user.setDistrict_data(currentDistrict);
        SpUtils.put(activity, "country", currentCountry, "location");
        SpUtils.put(activity, "provice", currentProvice, "location");
        SpUtils.put(activity, "city", currentCity, "location");
        SpUtils.put(activity, "district", currentDistrict, "location");
        tempCountry = null;
        tempProvice = null;
        tempCity = null;
        tempDistrict = null;
        tempOtherCountry = null;
        setCity();
    }

    /***************************************************************************************************
     *                                  更改生日
     ***************************************************************************************************/
    //更改生日
    private void changeBirthday() {
        // The picker opens on today's date, not the stored birthday; screenheight is set before
        // initDateTimePicker so the wheel can size itself.
        View timepickerview = LayoutInflater.from(activity).inflate(R.layout.common_timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(activity);
        wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        // java.sql.Date extends java.util.Date, so setTime accepts it; the Calendar simply holds
        // the current time.
        calendar.setTime(new Date(System.currentTimeMillis()));
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        wheelMain.initDateTimePicker(year, month, day);
        MyAlertDialog dialog = new MyAlertDialog(activity).builder().setTitle("修改生日").setView(timepickerview)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker's time string is sent as baby_born, with no name, sex or
                        // file.
                        changeProfile(null, 0, wheelMain.getTime(), null);
                    }
                });
        dialog.show();
    }
    /***************************************************************************************************
     *                                 更改性别
     ***************************************************************************************************/

    private void changeSex() {
        // The dialog and its two option views are built once and reused; later calls only refresh
        // the icons and show it.
        if (sexDialog == null) {
            sexDialog = new Dialog(activity, R.style.alertdialog);
            View view = LayoutInflater.from(activity).inflate(R.layout.mydata_alert_sex_layout, null);
            tv_sex_boy = (TextView) view.findViewById(R.id.tv_sex_boy);
            tv_sex_girl = (TextView) view.findViewById(R.id.tv_sex_girl);

            //男宝
            tv_sex_boy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sex codes match setData's mapping: 1 is 男宝, 2 is 女宝.
                    changeProfile(null, 1, null, null);
                    sexDialog.dismiss();
                }
            });
            //女宝
            tv_sex_girl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeProfile(null, 2, null, null);
                    sexDialog.dismiss();
                }
            });
            // Dialog width is 9/11 of windowWidth using integer division, e.g. 1080 * 9 / 11 = 883
            // pixels.
            sexDialog.setContentView(view, new LinearLayout.LayoutParams(windowWidth * 9 / 11, LinearLayout.LayoutParams.WRAP_CONTENT));
            sexDialog.setCanceledOnTouchOutside(true);
        }

        // Picks the icon pair by current sex: 2 uses the underscore-suffixed girl icon, any other
        // value or an unloaded user uses the underscore-suffixed boy icon.
        if (user != null && user.getBaby_sex() == 2) {
            Drawable drawable_boy = getResources().getDrawable(R.drawable.mydata_boy);
            Drawable drawable_girl = getResources().getDrawable(R.drawable.mydata_girl_);
            // setCompoundDrawables draws with the drawable's own bounds, so bounds are set to the
            // minimum size first or the icons would not appear.
            drawable_boy.setBounds(0, 0, drawable_boy.getMinimumWidth(), drawable_boy.getMinimumHeight());
            drawable_girl.setBounds(0, 0, drawable_girl.getMinimumWidth(), drawable_girl.getMinimumHeight());
            tv_sex_boy.setCompoundDrawables(null, drawable_boy, null, null);
            tv_sex_girl.setCompoundDrawables(null, drawable_girl, null, null);
        } else {
            Drawable drawable_boy = getResources().getDrawable(R.drawable.mydata_boy_);
            Drawable drawable_girl = getResources().getDrawable(R.drawable.mydata_girl);
            drawable_boy.setBounds(0, 0, drawable_boy.getMinimumWidth(), drawable_boy.getMinimumHeight());
            drawable_girl.setBounds(0, 0, drawable_girl.getMinimumWidth(), drawable_girl.getMinimumHeight());
            tv_sex_boy.setCompoundDrawables(null, drawable_boy, null, null);
            tv_sex_girl.setCompoundDrawables(null, drawable_girl, null, null);
        }
        sexDialog.show();
    }
    /***************************************************************************************************
     *                                 更改昵称
     ***************************************************************************************************/
    //更改昵称
    private void changeName() {
        // Built once; since the EditText is reused, text typed earlier is still there when the
        // dialog reopens.
        if (nicknameDialog == null) {
            nicknameDialog = new Dialog(activity, R.style.alertdialog);
            View view = LayoutInflater.from(activity).inflate(R.layout.mydata_alert_name_layout, null);
            final EditText  et_nickname = (EditText) view.findViewById(R.id.et_nickname);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_confim = (TextView) view.findViewById(R.id.tv_confim);
            tv_confim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input is trimmed, so whitespace-only input is treated as empty, shows a
                    // toast and keeps the dialog open.
                    String nickname = et_nickname.getText().toString().trim();
                    if (TextUtils.isEmpty(nickname)) {
                        Toast.makeText(activity, "请输入昵称", Toast.LENGTH_SHORT).show();
                    } else {
                        changeProfile(nickname, 0, null, null);
                        nicknameDialog.dismiss();
                    }
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nicknameDialog.dismiss();
                }
            });
            nicknameDialog.setContentView(view, new LinearLayout.LayoutParams(windowWidth * 9 / 11, LinearLayout.LayoutParams.WRAP_CONTENT));
            nicknameDialog.setCanceledOnTouchOutside(true);
        }
        nicknameDialog.show();
    }

    //修改数据
    protected void changeProfile(String name, int baby_sex, String baby_born, File head_img) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("_c", "user");
        params.addQueryStringParameter("_a", "profile");
        params.addQueryStringParameter(NetUtils.getPostPublicParameter(activity));
        if (!TextUtils.isEmpty(name)) {
            params.addBodyParameter("nickname", name);
        }
        if (baby_sex != 0) {
            params.addBodyParameter("baby_sex", baby_sex + "");
        }
        if (!TextUtils.isEmpty(baby_born)) {
            params.addBodyParameter("baby_born", baby_born);
        }
        if (head_img != null) {
            params.addHeader("enctype","multipart/form-data");
            params.addBodyParameter("head_img", head_img);
        }
        // The constructor argument is the connection timeout in milliseconds, 30 seconds here.
        HttpUtils http = new HttpUtils(30000);
        http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/?",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        logger("error code", " error code  " + error.getExceptionCode());
                        // Code 0 means there was no HTTP status, so a generic request-error string
                        // replaces msg; otherwise the given msg is shown, or a fallback if it is
                        // empty.
                        if (error.getExceptionCode() == 0) {
                            msg = getResources().getString(R.string.request_error);
                        }
                        ToastUtils.show(activity, TextUtils.isEmpty(msg) ? "修改失败,请重试" : msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // getBooleanValue returns false when "status" is absent, so a response
                        // without it counts as a failure.
                        JSONObject job = JSON.parseObject(response.result);
                        if (job.getBooleanValue("status")) {
                            // Each changed field updates its label, its key in the "user"
                            // preference group and the in-memory user, in that order.
                            if (!TextUtils.isEmpty(name)) {
                                tv_name.setText(name);
                                SpUtils.put(activity, "nickname", name, "user");
                                user.setNickname(name);
                            }
                            if (baby_sex != 0) {
                                tv_sex.setText(baby_sex == 1 ? "男宝" : "女宝");
                                SpUtils.put(activity, "baby_sex", baby_sex, "user");
                                user.setBaby_sex(baby_sex);
                            }
                            if (!TextUtils.isEmpty(baby_born)) {
                                tv_birth.setText(baby_born);
                                SpUtils.put(activity, "baby_born", baby_born, "user");
                                user.setBaby_born(baby_born);
                            }
                            if (head_img != null) {
                                String headPath = "file://" + head_img.getAbsolutePath();
                                ImageLoader.getInstance().displayImage(headPath, civ_head, MyApplication.userImgOption);
                                SpUtils.put(activity, "headimgurl", headPath, "user");
                                user.setHeadimgurl(headPath);
                            }
                            // An empty string on the "user1" tag tells other listeners the profile
                            // changed.
                            EventBus.getDefault().post("", "user1");
                            ToastUtils.show(activity, "修改成功");
                        } else {
                            // Shows the server's msg, or the fallback text when none is given.
                            String msg = job.getString("msg");
                            ToastUtils.show(activity, TextUtils.isEmpty(msg) ? "修改失败,请重试" : msg);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing open dialogs before the window goes away keeps Android from reporting a
        // leaked window.
        if (sexDialog != null && sexDialog.isShowing()) {
            sexDialog.dismiss();
        }
        if (nicknameDialog != null && nicknameDialog.isShowing()) {
            nicknameDialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are closed whenever the screen leaves the foreground, so any unsent nickname
        // edit stays only in the reused EditText.
        if (sexDialog != null && sexDialog.isShowing()) {
            sexDialog.dismiss();
        }
        if (nicknameDialog != null && nicknameDialog.isShowing()) {
            nicknameDialog.dismiss();
        }
    }
}
