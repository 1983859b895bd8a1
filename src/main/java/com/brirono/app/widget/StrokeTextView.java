/*
 * Draws text with an outline by keeping a second TextView, never added to the layout, built from
 * the same attributes and drawn with a stroked paint beneath the normal text. Layout params, text,
 * measurement and layout are mirrored onto it so both render at the same size.
 */
package com.brirono.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.app.StyleableIds;

// 描边文字：底层TextView以描边样式绘制，再在其上绘制正文
public class StrokeTextView extends TextView
{
	private TextView outlineView = null;

	public StrokeTextView(Context context)
	{
		this(context, null);
	}

	public StrokeTextView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		outlineView = new TextView(context, attrs, defStyleAttr);
		applyStrokeStyle(attrs);
	}

	private void applyStrokeStyle(AttributeSet attrs)
	{
		TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableIds.StrokeTextView);

		// Attribute index 0 is the outline color (default opaque white) and index 1 its width
		// (default 2 px).
		final int stroke_color = ta.getColor(0, 0xFFFFFFFF);
		final float stroke_width = ta.getDimension(1, 2);
		ta.recycle();

		TextPaint paint = outlineView.getPaint();
		paint.setStrokeWidth(stroke_width);
		paint.setStyle(Paint.Style.STROKE);

		outlineView.setTextColor(stroke_color);
		// Gravity is copied only here, so later setGravity calls on this view do not reach the
		// outline.
		outlineView.setGravity(getGravity());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
		outlineView.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence outlineText = outlineView.getText();

		// Text is copied during measurement, so the outline follows setText only once the view is
		// measured again.
		if(outlineText == null || !outlineText.equals(getText()))
		{
			outlineView.setText(getText());
			postInvalidate();
		}
		outlineView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		outlineView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Drawing the outline first lets the filled text cover the inner half of the stroke,
		// leaving a border around each glyph.
		outlineView.draw(canvas);
		super.onDraw(canvas);
	}
}
