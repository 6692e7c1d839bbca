/*
 * Title bar inflated from view_title: a centered title and two buttons that stay hidden until
 * setLeftButton or setRightButton gives them text and a listener. Each setter wraps the caller's
 * listener in a platform click listener that passes on the tapped button, so calling the setter
 * again replaces the earlier action.
 */
package com.belmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmerix.R;

/**
 * 标题栏：中间是标题，左右两个按钮在设置了文字和点击事件后才显示
 */
public class TitleView extends RelativeLayout {
	private Button mLeftButton, mRightButton;
	private TextView mTitle;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with attachToRoot true, so the children belong to this layout and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
		setBackgroundResource(R.color.title_bg);
		mLeftButton = (Button) findViewById(R.id.title_left_bt);
		mRightButton = (Button) findViewById(R.id.title_right_bt);
		mTitle = (TextView) findViewById(R.id.title_tv);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setLeftButton(int resId, final OnLeftButtonClickListener listener) {
		mLeftButton.setText(resId);
		mLeftButton.setVisibility(View.VISIBLE);
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View button) {
				listener.onClick(button);
			}
		});
	}

	public void setRightButton(int resId, final OnRightButtonClickListener listener) {
		mRightButton.setText(resId);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View button) {
				listener.onClick(button);
			}
		});
	}

	public interface OnLeftButtonClickListener {
		void onClick(View button);
	}

	public interface OnRightButtonClickListener {
		void onClick(View button);
	}
}
