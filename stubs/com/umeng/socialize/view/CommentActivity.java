// Stand-in for the old Umeng social SDK's comment screen (CommentActivity): a plain, empty Activity.
package com.umeng.socialize.view;

import android.app.Activity;

public class CommentActivity extends Activity {
}
