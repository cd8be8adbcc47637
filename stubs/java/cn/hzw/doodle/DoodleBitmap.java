// Stand-in for Doodle's DoodleBitmap (not served): a picture item; its size is its width in the
// background bitmap's space, the height follows the picture's aspect ratio.
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import cn.hzw.doodle.core.IDoodle;

public class DoodleBitmap extends DoodleSelectableItemBase {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DoodleBitmap(IDoodle doodle, Bitmap bitmap, float size, float x, float y) {
        super(doodle, size, x, y);
        mBitmap = bitmap;
    }

    @Override
    public RectF getBounds() {
        PointF location = getLocation();
        float width = getSize();
        return new RectF(location.x, location.y, location.x + width,
                location.y + width * mBitmap.getHeight() / mBitmap.getWidth());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
    }
}
