/*
 * A RecyclerView decoration that paints a divider below each visible child across the list's
 * padded width. It draws in onDrawOver, so the line lies on top of the items after they are drawn.
 */
package com.norriria.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

/**
 * Draws a 1px line in R.color.divider under every row of a RecyclerView.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();

	public SimpleDividerItemDecoration(Context context) {
		paint.setColor(ContextCompat.getColor(context, R.color.divider));
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The line starts below the child's bottom margin: a child ending at y=200 with an 8px
			// bottom margin gets a rectangle from 208 to 209.
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			c.drawRect(left, top, right, top + 1, paint);
		}
	}
}
