/*
 * Lets a logged-in user send free-text feedback. The send button first checks for a stored token
 * and then for non-empty text. Only then does send post the text with the user's mobile number as
 * the contact. On success it shows a toast and closes the screen.
 */
package cn.alrano.m.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.alrano.m.R;
import cn.alrano.m.utils.RequesNetUtil;
import cn.alrano.m.utils.UserUtil;

import com.lidroid.xutils.http.RequestParams;

/**
 * Description :反馈意见
 */
public class FeedbackActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle saveInstance) {
    super.onCreate(saveInstance);
    setContentView(R.layout.activity_feedback);
    // Final so the anonymous click listener can read the text.
    final EditText et_feedback = getView(R.id.et_feedback);
    setTitle("反馈意见");
    initGoBack("设置", null);
    initRightText("发送", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String token = UserUtil.getToken(activity);
        String feedback = et_feedback.getText().toString().trim();
        // Login is checked before content, so a user without a token is always asked to log in
        // first.
        if (TextUtils.isEmpty(token)) {
          Toast.makeText(activity, "请登陆！", Toast.LENGTH_SHORT).show();
        } else {
          if (TextUtils.isEmpty(feedback)) {
            Toast.makeText(activity, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
          } else {
            send(feedback);
          }

        }
      }
    });
  }

  /**
   * Description :发送反馈
   */
  private void send(String feedback) {
    RequestParams params = new RequestParams();
    params.addQueryStringParameter("_c", "user");
    params.addQueryStringParameter("_a", "addfeedback");
    // The contact value is the stored mobile number, not anything the user types here.
    params.addQueryStringParameter("contact", UserUtil.getMobile(activity));
    params.addQueryStringParameter("content", feedback);
    RequesNetUtil.submitDataWithPost(this, params, new RequesNetUtil.RequestSuccessCallback() {

      // Only the success callback is given, so a failed request does not close the screen.
      @Override
      public void onSuccess(String data) {
        Toast.makeText(activity, "反馈成功！", Toast.LENGTH_SHORT).show();
        finish();
      }
    });
  }
}
