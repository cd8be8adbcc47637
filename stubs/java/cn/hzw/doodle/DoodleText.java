// Stand-in for Doodle's DoodleText (not served), in the form the app's build had: with a Typeface.
// Its size is the text size; its location is the top-left of the text line.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;

public class DoodleText extends DoodleSelectableItemBase {
    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodleText(IDoodle doodle, String text, float size, IDoodleColor color, Typeface typeface, float x, float y) {
        super(doodle, size, x, y);
        mText = text;
        color.config(this, mPaint);
        mPaint.setTypeface(typeface);
    }

    @Override
    public RectF getBounds() {
        mPaint.setTextSize(getSize());
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        PointF location = getLocation();
        return new RectF(location.x, location.y, location.x + mPaint.measureText(mText),
                location.y + metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setTextSize(getSize());
        PointF location = getLocation();
        canvas.drawText(mText, location.x, location.y - mPaint.ascent(), mPaint);
    }
}
