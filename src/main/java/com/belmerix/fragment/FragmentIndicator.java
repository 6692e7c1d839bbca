/*
 * Builds one equal-width text tab per entry of the tabs string array and keeps exactly one of them
 * marked selected. A tap reselects by the tapped tab's index and passes that index to the
 * listener, which MainActivity uses to choose a fragment. The tab views live in a static array, so
 * setIndicator needs no instance and always acts on the bar built most recently.
 */
package com.belmerix.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmerix.R;

/**
 * 底部标签栏：每个标签对应MainActivity.mFragments中的一个Fragment，选中的标签以颜色标出
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {
	private static View[] mIndicators;
	private OnIndicateListener mOnIndicateListener;

	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] tabs = context.getResources().getStringArray(R.array.tabs);
		mIndicators = new View[tabs.length];
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = new TextView(context);
			tab.setText(tabs[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setBackgroundResource(R.drawable.tab_bg);
			tab.setTextColor(context.getResources().getColorStateList(R.color.tab_text));
			// The tag holds the tab's position, which onClick reads back as an Integer.
			tab.setTag(i);
			tab.setOnClickListener(this);
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mIndicators[i] = tab;
		}
		setIndicator(0);
	}

	// 标出显示的标签
	public static void setIndicator(int which) {
		// Selects the tab at which and clears every other one, so an index outside the range
		// leaves no tab selected.
		for (int i = 0; i < mIndicators.length; i++) {
			mIndicators[i].setSelected(i == which);
		}
	}

	@Override
	public void onClick(View v) {
		int which = (Integer) v.getTag();
		setIndicator(which);
		if (mOnIndicateListener != null)
			mOnIndicateListener.onIndicate(v, which);
	}

	public void setOnIndicateListener(OnIndicateListener listener) {
		mOnIndicateListener = listener;
	}

	public interface OnIndicateListener {
		void onIndicate(View v, int which);
	}
}
