/*
 * TextView that draws its own text when setJustifiedText enables it. Each paragraph is split into
 * rows by TextJustifier.justifyLine, and words are spread out to fill the width. Drawing stops
 * after getMaxLines rows, and the last row ends with an ellipsis. The rendered result can be kept
 * in a bitmap and reused on later draws.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView extends TextView {
	private Paint textPaint = new Paint();
	private float spaceWidth = 0;
	private float xPosition = 0, yPosition = 0;
	private float lineHeightStep = 0;
	private float availableWidth = 0;
	private boolean justifyEnabled = false;
	private Paint.Align textAlign = Paint.Align.LEFT;

	private String[] words;
	private String[] lines;
	private String currentLine;
	private String lineText;
	private Object[] lineLayout;
	private float extraSpace;
	private float wordSpacing;

	private Bitmap cacheBitmap = null;
	private boolean cacheEnabled = false;
	int lineCounter;
	int cursor;
	int segmentIndex;

	int pageOffset = 0;

	public JustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The overridden setPadding adds another 10, so each side ends up with 20 pixels.
		setPadding(10, 0, 10, 0);
	}

	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(10, 0, 10, 0);
	}

	public JustifiedTextView(Context context) {
		super(context);
		setPadding(10, 0, 10, 0);
	}

	// Text is only justified when set through this method with
	// "justifyText" enabled
	public void setJustifiedText(String textToSet, boolean justifyText) {
		justifyEnabled = justifyText;
		super.setText(textToSet);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (justifyEnabled == false) {
			super.onDraw(canvas);
			return;
		}

		Canvas canvasOrig = canvas;

		// With caching on, the first justified draw renders into a bitmap, and every later draw
		// only copies that bitmap.
		if (this.cacheEnabled) {
			if (this.cacheBitmap != null) {
				canvas.drawBitmap(this.cacheBitmap, 0, 0, this.textPaint);
				return;
			}

			this.cacheBitmap = Bitmap.createBitmap(this.getWidth(),
					this.getHeight(), Bitmap.Config.ARGB_4444);

			canvas = new Canvas(this.cacheBitmap);
		}

		textPaint.setColor(getCurrentTextColor());
		textPaint.setTypeface(getTypeface());
		textPaint.setTextSize(getTextSize());
		textPaint.setTextAlign(textAlign);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();

		int numIter = getMaxLines();

		// The lookaround split keeps each newline as its own element: "a\nb" becomes "a", "\n",
		// "b".
		lines = getText().toString().split("((?<=\n)|(?=\n))");
		yPosition = lineHeightStep = getLineHeight() - 0.5f;
		spaceWidth = textPaint.measureText(" ");

		for (lineCounter = 0, segmentIndex = 1; lineCounter < lines.length
				&& segmentIndex <= numIter; lineCounter++) {

			currentLine = lines[lineCounter];
			xPosition = 0f;

			if (currentLine.length() == 0) {
				continue;
			}

			if (currentLine.equals("\n")) {
				yPosition += lineHeightStep;
				continue;
			}

			currentLine = lines[lineCounter] = currentLine.trim();

			if (currentLine.length() == 0) {
				continue;
			}

			// Element 0 is the prefix of the line drawn on this row and element 1 is the extra
			// width to spread out; Float.MIN_VALUE leaves the word spacing at zero.
			lineLayout = TextJustifier.justifyLine(currentLine, textPaint,
					spaceWidth, availableWidth);

			lineText = (String) lineLayout[0];
			extraSpace = (Float) lineLayout[1];

			words = lineText.split(" ");

			wordSpacing = 0;
			if (extraSpace != Float.MIN_VALUE) {
				// The extra space is shared among the gaps between words: 3 words with 12 extra
				// pixels get 6 per gap.
				wordSpacing = extraSpace / (words.length - 1);
			}

			for (cursor = 0; cursor < words.length; cursor++) {
				String word = words[cursor];

				// On the last allowed row, the final word is replaced by an ellipsis.
				if (segmentIndex == numIter && cursor == words.length - 1) {
					canvas.drawText("...", xPosition, yPosition, textPaint);
				} else if (cursor == 0) {
					// Right alignment anchors the first word at the right padding edge and moves
					// the cursor leftwards for the remaining words.
					if (textAlign == Paint.Align.RIGHT) {
						canvas.drawText(word, getWidth() - getPaddingRight(),
								yPosition, textPaint);
						xPosition += (getWidth() - getPaddingRight());
					} else {
						canvas.drawText(word, getPaddingLeft(), yPosition,
								textPaint);
						xPosition += getPaddingLeft();
					}
				} else {
					canvas.drawText(word, xPosition, yPosition, textPaint);
				}

				if (textAlign == Paint.Align.RIGHT) {
					xPosition -= (textPaint.measureText(word) + spaceWidth + wordSpacing);
				} else {
					xPosition += (textPaint.measureText(word) + spaceWidth + wordSpacing);
				}
			}

			segmentIndex++;

			// Strips the drawn prefix and steps lineCounter back, so the rest of this paragraph is
			// laid out on the next row. Once nothing is left, the repeat reaches the empty check
			// and moves on, without an extra line advance.
			if (lines[lineCounter].length() > 0) {
				lines[lineCounter] = lines[lineCounter]
						.substring(lineText.length());
				yPosition += (lines[lineCounter].length() > 0) ? lineHeightStep
						: 0;
				lineCounter--;
			}
		}

		if (this.cacheEnabled) {
			canvasOrig.drawBitmap(this.cacheBitmap, 0, 0, this.textPaint);
		}
	}

	@Override
	public void setDrawingCacheEnabled(boolean enabled) {
		// Only toggles this view's own bitmap cache and does not touch the platform drawing cache.
		this.cacheEnabled = enabled;
	}

	// This view adds its own horizontal padding on top of the requested one
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		left += 10;
		right += 10;
		super.setPadding(left, top, right, bottom);
	}

	public void setTextAlign(Paint.Align textAlign) {
		this.textAlign = textAlign;
	}
}
