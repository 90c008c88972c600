/*
 * Instances are built only through builder(): withDefaults chooses a RectShape and white text,
 * then build fixes the text and the fill colour. draw paints the shape with the inherited paint
 * and sets the text size from the current bounds on every call. The letter therefore scales with
 * whatever size the drawable is given.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * A coloured shape with a text (usually one letter) drawn in its centre.
 */
public class LetterDrawable extends ShapeDrawable {

	private final String text;
	private final Paint textPaint;

	private LetterDrawable(Shape shape, String text, int color, int textColor) {
		super(shape);
		this.text = text;
		// The fill colour goes on the ShapeDrawable's own paint, which super.draw uses for the
		// shape.
		getPaint().setColor(color);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bounds = getBounds();
		// The text is half the shorter side high, centred on both axes.
		textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
		// Ascent is negative, so subtracting half of descent + ascent moves the baseline below the
		// centre until the glyphs are centred. For example, ascent -46 and descent 12 put the
		// baseline 17 px below the centre.
		float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
	}

	public static class Builder {

		private Shape shape;
		private int textColor;

		/**
		 * A rectangle filling the bounds, with white text.
		 */
		public Builder withDefaults() {
			shape = new RectShape();
			textColor = Color.WHITE;
			return this;
		}

		/**
		 * Every drawable built gets the shape and text colour current in this builder at the time
		 * of the call.
		 */
		public LetterDrawable build(String text, int color) {
			return new LetterDrawable(shape, text, color, textColor);
		}
	}
}
