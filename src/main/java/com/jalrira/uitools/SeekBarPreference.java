/*
 * A dialog preference whose seek bar picks an integer offset from a minimum, and which stores
 * minimum plus offset as a float. Bounds, default, end labels and the current-value line come from
 * XML attributes or setRange. The dialog view is rebuilt on each opening. The value is saved on
 * OK, or on every move once setSetPrefOnChanged(true) was called; in that mode, cancelling keeps
 * what was already saved.
 */
package com.jalrira.uitools;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * シークバーで最小値から整数刻みに選んだ値をfloatで保存する設定
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final String LOG_TAG = SeekBarPreference.class.getSimpleName();

	private float mMinValue;
	/**
	 * This is the seek bar's span, not the top value: min 10 with max 20 allows values from 10 to
	 * 30.
	 */
	private float mMaxValue;
	/**
	 * An offset from mMinValue, not an absolute value.
	 */
	private int mDefaultValue;
	private String mMinString;
	private String mMaxString;
	private boolean mShowCurrentValue;
	private boolean mSetPrefOnChanged = false;
	private SeekBar mSeekBar = null;
	private TextView mCurrentValueView = null;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		mMinValue = a.getFloat(R.styleable.SeekBarPreference_minValue, 0f);
		mMaxValue = a.getFloat(R.styleable.SeekBarPreference_maxValue, 100f);
		mDefaultValue = a.getInt(R.styleable.SeekBarPreference_defaultValue, 0);
		mMinString = a.getString(R.styleable.SeekBarPreference_minString);
		mMaxString = a.getString(R.styleable.SeekBarPreference_maxString);
		mShowCurrentValue = a.getBoolean(R.styleable.SeekBarPreference_showCurrentValue, false);
		a.recycle();
	}

	/**
	 * @param min 最小値
	 * @param max シークバーの最大値(値はmin～min+max)
	 * @param defaultValue 初期値(最小値からの増分)
	 */
	public void setRange(float min, float max, int defaultValue) {
		mMinValue = min;
		mMaxValue = max;
		mDefaultValue = defaultValue;
	}

	/**
	 * @param setPrefOnChanged trueならシークバーを動かすたびに保存する
	 */
	public void setSetPrefOnChanged(boolean setPrefOnChanged) {
		mSetPrefOnChanged = setPrefOnChanged;
	}

	/**
	 * Returns the stored float, or min plus the default offset when nothing is stored. For
	 * example, min 0.5 with default 3 gives 3.5.
	 */
	private float getValue() {
		return getPersistedFloat(mMinValue + mDefaultValue);
	}

	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		TextView minView = new TextView(context);
		minView.setText(mMinString);
		bar.addView(minView);
		mSeekBar = new SeekBar(context);
		// The span is rounded for the integer seek bar, so a max of 20.6 becomes 21 steps.
		mSeekBar.setMax(Math.round(mMaxValue));
		// Progress is the stored value minus min, rounded: 12.4 stored with min 10 gives progress
		// 2.
		mSeekBar.setProgress(Math.round(getValue() - mMinValue));
		// The listener is attached after the initial progress is set, so opening the dialog
		// neither saves a value nor fires a change.
		mSeekBar.setOnSeekBarChangeListener(this);
		// A zero width with weight 1 lets the bar fill the space between the two end labels.
		bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		TextView maxView = new TextView(context);
		maxView.setText(mMaxString);
		bar.addView(maxView);
		layout.addView(bar);
		if(mShowCurrentValue) {
			mCurrentValueView = new TextView(context);
			mCurrentValueView.setText(String.valueOf(getValue()));
			layout.addView(mCurrentValueView);
		}
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Values step by 1 from min, so a fractional min keeps its fraction: min 0.5 with progress
		// 3 gives 3.5.
		float value = mMinValue + progress;
		if(mCurrentValueView != null) mCurrentValueView.setText(String.valueOf(value));
		if(mSetPrefOnChanged) persistFloat(value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Reads the progress from the seek bar of the dialog being closed.
		if(positiveResult) persistFloat(mMinValue + mSeekBar.getProgress());
		// The closed dialog's views are dropped; the next opening builds new ones.
		mSeekBar = null;
		mCurrentValueView = null;
	}
}
