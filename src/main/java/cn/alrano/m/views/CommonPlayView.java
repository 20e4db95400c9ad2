/*
 * A mini player bar that inflates a layout holding play and next icons and takes every touch
 * itself through a GestureDetector. A single tap is hit-tested against the icon bounds and calls
 * play, next or gotoPlayerActivity on the ClickCallback. A leftward fling starts a slide
 * animation, and when it ends the bar is hidden and pause, stop and clearplaynotification events
 * are posted on EventBus. Taps do nothing until setClickCallback has supplied a callback.
 */
package cn.alrano.m.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alrano.m.R;
import cn.alrano.m.utils.ScreenUtils;

import org.simple.eventbus.EventBus;

public class CommonPlayView extends LinearLayout {
    private Context context;
    private ImageView player_next;
    private ImageView player_play;
    private Animation translateRightToLeft;
    private GestureDetector mGestureDetector;
    private ClickCallback clickCallback;
    public interface ClickCallback {
        public void play();

        public void next();

        public void gotoPlayerActivity();
    }


    public CommonPlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initAnimation();

        mGestureDetector = new GestureDetector(context, new MyOnGestureListener());
        setLongClickable(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onDown returns true, so the detector's result claims the whole gesture and the
                // later tap or fling events reach it.
                return mGestureDetector.onTouchEvent(event);
            }
        });

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_player_layout, null);
        player_next = (ImageView) view.findViewById(R.id.player_next);
        player_play = (ImageView) view.findViewById(R.id.player_play);
        // The inflated layout is given the full screen width from ScreenUtils.
        this.addView(view, new LayoutParams(ScreenUtils.getScreenWidth(context), LayoutParams.WRAP_CONTENT));
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means the icons never receive touches themselves, which is why
        // onSingleTapUp finds the tapped icon by comparing coordinates.
        return true;
    }
    private void initAnimation() {
        translateRightToLeft = AnimationUtils.loadAnimation(context, R.anim.translate_right_to_left);
        translateRightToLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the bar first, then posts three events whose payload equals their tag, in
                // the order pause, stop, clearplaynotification.
                CommonPlayView.this.setVisibility(View.GONE);
                EventBus.getDefault().post("pause", "pause");
                EventBus.getDefault().post("stop", "stop");
                EventBus.getDefault().post("clearplaynotification", "clearplaynotification");
            }

        });
    }
    public void setClickCallback(ClickCallback clickCallback){
        this.clickCallback=clickCallback;
    }

    private class MyOnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here would make GestureDetector drop the rest of the gesture, so no
            // tap or fling would be reported.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            float left_play =CommonPlayView.this.player_play.getLeft();
            float top_play = CommonPlayView.this.player_play.getTop();
            float width_play = CommonPlayView.this.player_play.getWidth();
            float height_play = CommonPlayView.this.player_play.getHeight();
            float left_next = CommonPlayView.this.player_next.getLeft();
            float top_next = CommonPlayView.this.player_next.getTop();
            float width_next = CommonPlayView.this.player_next.getWidth();
            float height_next = CommonPlayView.this.player_next.getHeight();
            if (CommonPlayView.this.clickCallback != null){
                // Play is tested first and the bounds include their edges, so a tap that matches
                // both boxes goes to play. A tap outside both icons opens the player screen.
                if (x >= left_play && x <= left_play + width_play && y >= top_play && y <= top_play + height_play) {
                    CommonPlayView.this.clickCallback.play();
                }
          else if (x>=left_next&&x<=left_next+width_next&&y>=top_next&&y<=top_next+height_next){
                    CommonPlayView.this.clickCallback.next();
                }else{
                    CommonPlayView.this.clickCallback.gotoPlayerActivity();
                }
            }
            return true;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Needs a leftward travel of at least 150 px with a vertical drift of at most 150. For
            // example, a start x of 500 and an end x of 340 give 160 and trigger the slide. Other
            // flings still return true but do nothing.
            if (e1.getX() - e2.getX() >= 150 && Math.abs(e2.getY() - e1.getY()) <= 150) {
                CommonPlayView.this.startAnimation(translateRightToLeft);
            }
            return true;
        }
    }
}
