/*
 * Draws a vertical column of strings, by default the digits 0 to 9. The selected entry sits at the
 * centre, and its neighbours shrink and fade with distance. The column can also spin like a reel
 * until a requested value lands in the centre. Each selection rotates the list itself so the
 * selected entry sits at index size/2, and mMoveLen shifts every drawn row by the same amount.
 * startPickerAnimation starts a chain in which startRunning reposts itself every 50 ms.
 * setSelectedStr or the elapsed-time check ends the chain through stopRunning, which selects the
 * value, notifies the listener and resets the state.
 */
package com.calbenia.vpn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 自动滚动的数字选择器
 */
public class AutoPickerView extends View {
    public static final String TAG = "PickerView";
    /**
     * Rows are spaced by this factor times the minimum text size; with a 400 px tall view that is
     * 2.8 × 50 = 140 px.
     */
    public static final float MARGIN_ALPHA = 2.8f;

    /**
     * Step in pixels by which each handler message pulls the offset back toward zero; it also
     * scales the random acceleration in initSpeed.
     */
    private static final float SPEED = 6;

    /**
     * Animation states: running keeps rescheduling, stopping ends on the next tick, and stopped
     * means no spin is in progress.
     */
    private static final int AUTO_STATUS_RUNING = 1;
    private static final int AUTO_STATUS_STOPING = 2;
    private static final int AUTO_STATUS_STOPPED = 3;
    /**
     * Phase lengths in milliseconds, compared against mCount × 50: speed-up ends at 500, slow-down
     * runs from 2500 to 3000, and a stop is allowed from 4000 on.
     */
    private static final int SPEED_UP_DURATION_TIME = 500;
    private static final int SPEED_LOW_DURATION_TIME = 1000;
    private static final int SPEED_NORMAL_DURATION_TIME = 2000;
    private static final int SPEED_DOWN_DURATION_TIME = 500;
    /**
     * Tick interval of the spin loop in milliseconds.
     */
    private static final int INVALIDATE_DURATION_TIME = 50;


    /**
     * Per-tick speed change; initSpeed raises it once to a random value above 5 and up to 8.
     */
    private float mAddSpeed = 2;
    private Paint mPaint;
    private int mColorText = Color.parseColor("#FFFFFF");
    /**
     * Overwritten in onMeasure to a quarter and an eighth of the view height.
     */
    private float mMaxTextSize = 80;
    private float mMinTextSize = 40;

    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 120;

    // y轴偏移
    private float mMoveLen = 0;

    private int mViewHeight;
    private int mViewWidth;

    private OnSelectListener mSelectListener;

    /**
     * Index in mDataList of the entry drawn at the centre.
     */
    private int mCurrentSelectedPosition;

    private int mCurrentStatus = AUTO_STATUS_STOPPED;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    /**
     * Pixels added to mMoveLen per tick; resetStatus puts it back to 20.
     */
    private float mSpeed = 20;
    /**
     * Ticks since the current spin started; it drives the speed phases.
     */
    private int mCount;

    /**
     * Target value the spin stops on, compared as its decimal string against the centre entry.
     */
    private int mDisplayNum;

    public AutoPickerView(Context context) {
        super(context);
        init();
    }

    public AutoPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Bound to the looper of the thread that builds the view. Each message it handles moves the
     * offset 6 px toward zero, and once the offset is within 6 px it resets the state; an offset
     * of -20 goes -14, -8, -2, then reset.
     */
    Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(mMoveLen) < SPEED) {
                resetStatus();
            } else {
                // 偏移量逐步回到零
                mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
            }
            invalidate();
        }
    };

    private List<String> mDataList;

    private boolean isInit = false;

    private void init() {
        mDataList = new ArrayList<>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mColorText);
        if (mDataList == null || mDataList.isEmpty()) {
            initDataList();
        }
        initSpeed();
    }

    private void initDataList() {
        List<String> initData = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            initData.add("" + i);
        }
        setData(initData);
        // Selecting position 0 rotates the list so that "0" moves to the middle index.
        setSelectedPosition(0);
    }

    /**
     * 初始化速度
     */
    private void initSpeed() {
        Random random = new Random();
        // nextFloat is in [0,1), so this adds more than 3 and at most 6.
        mAddSpeed += SPEED - random.nextFloat() * SPEED / 2;
    }

    /**
     * 将data向下滚动一位
     */
    private void moveHeadToTail() {
        // Rotates the stored list in place, so the selected index now shows the next entry.
        String head = mDataList.get(0);
        mDataList.remove(0);
        mDataList.add(head);

    }

    /**
     * 将data向上滚动一位
     */
    private void moveTailToHead() {
        // Inverse of moveHeadToTail: the centre index now shows the previous entry.
        String tail = mDataList.get(mDataList.size() - 1);
        mDataList.remove(mDataList.size() - 1);
        mDataList.add(0, tail);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
        // With a 400 px height the centre text is 100 px and rows far from the centre are 50 px.
        mMaxTextSize = mViewHeight / 4.0f;
        mMinTextSize = mMaxTextSize / 2;

        // Drawing waits for this so that text sizes come from the measured height.
        isInit = true;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInit) {
            drawData(canvas);
        }
    }

    private void drawData(Canvas canvas) {
        // A selection past the middle falls back to the default digits and resets the selection.
        if (mDataList == null || mCurrentSelectedPosition > mDataList.size() / 2) {
            initDataList();
        }
        // Scale is 1 at zero offset and 0 at a quarter of the height; with height 400 and offset
        // 50 it is 0.75, giving size 87.5 and alpha 221.
        float scale = parabola(mViewHeight / 4.0f, mMoveLen);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        float x = (float) (mViewWidth / 2.0);
        float y = (float) (mViewHeight / 2.0 + mMoveLen);
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // FontMetrics top is negative, so subtracting the mean of top and bottom centres the
        // glyphs vertically on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(mDataList.get(mCurrentSelectedPosition), x, baseline, mPaint);
        // 画出中间文字上方的
        for (int i = 1; (mCurrentSelectedPosition - i) >= 0; i++) {
            drawOtherText(canvas, i, -1);
        }
        // 画出中间文字下方的
        for (int i = 1;
             (mCurrentSelectedPosition + i) < mDataList.size(); i++) {
            drawOtherText(canvas, i, 1);
        }
    }

    /**
     * @param gap 与中间项相隔几项
     */
    private void drawOtherText(Canvas canvas, int gap, int flag) {
        // Distance of this row from the centre line: for the row just above, with 140 px spacing
        // and offset 30, d = 140 - 30 = 110, so it is drawn at h/2 - 110, shifted down by the
        // offset like the centre row.
        float d = MARGIN_ALPHA * mMinTextSize * gap + flag * mMoveLen;
        // Rows a quarter of the height or more from the centre get scale 0, hence minimum size and
        // alpha.
        float scale = parabola(mViewHeight / 4.0f, d);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));

        float y = (float) (mViewHeight / 2.0 + flag * d);
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(mDataList.get(mCurrentSelectedPosition + flag * gap), (float) (mViewWidth / 2.0), baseline,
                mPaint);
    }

    /**
     * @param a 抛物线的零点，超出后结果取0
     */
    private float parabola(float a, float x) {
        // Squaring makes the curve symmetric, so negative distances scale the same as positive
        // ones.
        float y = (float) (1 - Math.pow(x / a, 2));
        y = y < 0 ? 0 : y;
        return y;
    }

    private void performSelect() {
        // Reports the centre entry, whether or not stopRunning found its target.
        if (mSelectListener != null)
            mSelectListener.onSelect(mDataList.get(mCurrentSelectedPosition));
    }

    /**
     * 恢复初始化的状态值
     */
    private void resetStatus() {
        mCurrentStatus = AUTO_STATUS_STOPPED;
        mDisplayNum = 0;
        mMoveLen = 0;
        mCount = 0;
        mSpeed = 20;
    }


    /**
     * 选中显示指定的数据项
     */

    private void setSelectedPosition(int position) {
        mCurrentSelectedPosition = position;
        // Rotates so the selection lands on index size/2: with 10 items and position 0, changeNum
        // is 5. Five tail-to-head moves give 5,6,7,8,9,0,1,2,3,4, and the index becomes 5, still
        // pointing at "0".
        int changeNum = mDataList.size() / 2 - mCurrentSelectedPosition;
        if (changeNum < 0) {
            for (int i = 0; i < -changeNum; i++) {
                moveHeadToTail();
                mCurrentSelectedPosition--;
            }

        }
        if (changeNum > 0) {
            for (int i = 0; i < changeNum; i++) {
                moveTailToHead();
                mCurrentSelectedPosition++;
            }
        }
        invalidate();
    }

    public void setSelectedStr(String select) {
        // Integer.valueOf throws NumberFormatException for a non-integer string.
        mDisplayNum = Integer.valueOf(select);
        if (mCurrentStatus == AUTO_STATUS_RUNING) {
            // The pending tick sees this state and calls stopRunning within 50 ms, without waiting
            // for the 4000 ms mark.
            mCurrentStatus = AUTO_STATUS_STOPING;
        }
        if (mCurrentStatus == AUTO_STATUS_STOPPED) {
            // No tick is pending, so the selection happens at once.
            stopRunning(select);
        }
    }

    public void setDisplayNum(int displayNum){
        // Only sets the target; the running loop reads it on each tick.
        mDisplayNum = displayNum;
    }

    public void startPickerAnimation() {
        mCurrentStatus = AUTO_STATUS_RUNING;
        // The target drops to 0 until setSelectedStr or setDisplayNum changes it.
        mDisplayNum = 0;
        startRunning();
    }

    private void startRunning() {
        mCount++;
        // Ticks 1 to 9 accelerate, ticks 50 to 59 decelerate while speed stays above 50, and speed
        // holds otherwise; with mAddSpeed 6.5 the speed peaks at 20 + 9 × 6.5 = 78.5.
        if (mCount * INVALIDATE_DURATION_TIME < SPEED_UP_DURATION_TIME) {
            mSpeed += mAddSpeed;
        } else if (mCount * INVALIDATE_DURATION_TIME >= SPEED_UP_DURATION_TIME + SPEED_NORMAL_DURATION_TIME
                && mCount * INVALIDATE_DURATION_TIME < SPEED_UP_DURATION_TIME + SPEED_NORMAL_DURATION_TIME + SPEED_DOWN_DURATION_TIME
                && mSpeed > 50) {
            mSpeed -= mAddSpeed;
        }
        // From tick 80 on, the spin stops the first time the centre entry equals the target.
        if (mCount * INVALIDATE_DURATION_TIME >= SPEED_UP_DURATION_TIME + SPEED_LOW_DURATION_TIME + SPEED_NORMAL_DURATION_TIME + SPEED_DOWN_DURATION_TIME
                && mDataList.get(mCurrentSelectedPosition).equals(String.valueOf(mDisplayNum))) {
            stopRunning("" + mDisplayNum);
        } else {
            mMoveLen += mSpeed;
            // Beyond half a row spacing (70 px for a 140 px spacing), the list steps back one
            // entry and the offset drops by a full spacing; otherwise the list steps forward and
            // the offset grows by one spacing.
            if (mMoveLen > MARGIN_ALPHA * mMinTextSize / 2) {
                moveTailToHead();
                mMoveLen = mMoveLen - MARGIN_ALPHA * mMinTextSize;
            } else {
                moveHeadToTail();
                mMoveLen = mMoveLen + MARGIN_ALPHA * mMinTextSize;
            }
            // The handler is null after detachment, which ends the chain.
            if (mUpdateHandler != null) {
                mUpdateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The state is checked when the tick fires, so a stop requested in the
                        // meantime takes effect here.
                        if (mCurrentStatus == AUTO_STATUS_RUNING) {
                            startRunning();
                        }
                        if (mCurrentStatus == AUTO_STATUS_STOPING) {
                            stopRunning("" + mDisplayNum);
                        }
                    }
                }, INVALIDATE_DURATION_TIME);
            }
        }
        invalidate();

    }

    private void stopRunning(String displayNum) {
        // Every matching entry is selected in turn; when none match, the selection is left
        // unchanged but the listener is still called.
        for(int i = 0; i < mDataList.size(); i++){
            if(mDataList.get(i).equals(displayNum)){
                setSelectedPosition(i);
            }
        }
        performSelect();
        // Clearing mCount and mSpeed lets the next startPickerAnimation run all phases again.
        resetStatus();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> dataList) {
        // The list is kept by reference and rotated in place, so it must allow remove and add, and
        // the caller sees the rotation.
        mDataList = dataList;
        mCurrentSelectedPosition = dataList.size() / 2;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUpdateHandler != null) {
            // Drops pending ticks; with the handler nulled, startRunning never reschedules again
            // for this view.
            mUpdateHandler.removeCallbacksAndMessages(null);
            mUpdateHandler = null;
        }
    }
}
