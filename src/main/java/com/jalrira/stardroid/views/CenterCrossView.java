/*
 * Draws a dashed red cross at the centre of the view and controls how long it stays on screen.
 * setTimer picks one of three modes: shown for good, hidden, or shown and then faded out. In the
 * timed mode a daemon Timer fires once on its own thread and posts to the Handler made in init, so
 * the three-second fade and the final hide run on the thread that built the view. Each call to
 * setTimer first tears down any earlier timer, pending post and running fade, so only the latest
 * call decides the visibility.
 */
package com.jalrira.stardroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 画面中央に赤い十字を表示するView
 *
 */
public class CenterCrossView extends View{
	@SuppressWarnings("unused")
    private static final String LOG_TAG 
    	= CenterCrossView.class.getSimpleName();
    private Paint mPaintLine;
    private Timer mDismissTimer = null;
    private Handler mHandler;
    
    public CenterCrossView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CenterCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterCrossView(Context context) {
        super(context);
        init();
    }

    /**
     * @param ms 表示時間 (0:非表示、<0:常時表示
     */
    public void setTimer(int ms){
        // Only one dismiss timer may be pending, and a cancelled Timer cannot be reused, so the
        // timed branch below makes a new one.
        if(mDismissTimer != null){
            mDismissTimer.cancel();
        }
        //実行中・実行待ちのフェードアウトも止める
        mHandler.removeCallbacksAndMessages(null);
        // Detaching the listener before clearAnimation keeps a stopped fade from ending with a
        // hide of a view that this call may be about to make visible.
        if(getAnimation() != null) getAnimation().setAnimationListener(null);
        clearAnimation();
        if(ms < 0){
        	setVisibility(View.VISIBLE);
        }else if(ms == 0){
            setVisibility(View.INVISIBLE);
        }else{
        	// The daemon timer thread only posts back to mHandler, because view methods must run
        	// on the thread that created the view.
        	mDismissTimer = new Timer(true);
        	mDismissTimer.schedule(new DismissTimerTask(), ms);
        	setVisibility(View.VISIBLE);
        }
    }
    /**
     * Painter等の初期化
     */
    private void init(){
        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine.setStyle(Paint.Style.STROKE);
        // Dashes and gaps are each 10 pixels long.
        mPaintLine.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
        mPaintLine.setStrokeWidth(1.0f);
        mPaintLine.setColor(Color.RED);
        mHandler = new Handler();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int hw = getWidth()/2;
        int hh = getHeight()/2;
        // Skips drawing before layout, or while either side is under 2 pixels, since the integer
        // halves are then 0.
        if((hw <= 0)||(hh<=0))return;

        // Each arm reaches a fifth of the shorter half side from the centre. A 400x600 view gives
        // hw 200, hh 300 and sz 40, so the horizontal arm runs from x 160 to 240 at y 300.
        int sz = Math.min(hw, hh)/5;
        canvas.drawLine(hw-sz, hh, hw+sz,hh, mPaintLine);
        canvas.drawLine(hw, hh-sz, hw,hh+sz, mPaintLine);
    }

    private class DismissTimerTask extends TimerTask{

        @Override
        public void run() {
            mHandler.post( new Runnable() {
                public void run() {
                    AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
                    animation.setDuration(3000);
                    animation.setAnimationListener(new Animation.AnimationListener(){
                        public void onAnimationEnd(Animation animation) {
                            setVisibility(View.INVISIBLE);
                        }
                        public void onAnimationRepeat(Animation animation) {}
                        public void onAnimationStart(Animation animation) {}
                        
                    });
                    CenterCrossView.this.startAnimation(animation);
                }
            });
        }        
    }
}
