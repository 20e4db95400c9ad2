/*
 * A PopupWindow subclass whose constructor only passes the activity to its superclass.
 */
package cn.alrano.m.views;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public class WheelPopupWindow extends PopupWindow{

    public WheelPopupWindow(Activity context, View.OnClickListener itemsOnClick){
        super(context);

    }

}
