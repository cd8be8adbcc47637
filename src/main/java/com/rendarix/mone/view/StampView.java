/*
 * Draws a round stamp: an outlined circle, an optional filled five-pointed star in the middle,
 * text curved along the top arc, one straight line of text under the star, and text curved along
 * the bottom arc. init reads colour, rotation and text settings from XML attributes. onSizeChanged
 * derives the centre and radius from the view size, and onDraw renders every part rotated as a
 * group around that centre. Stroke width and text sizes are scaled by the current radius divided
 * by a density-based reference radius. Each setter stores its value and calls invalidate so the
 * next onDraw uses it.
 */
package com.rendarix.mone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.rendarix.mone.App;
import com.rendarix.mone.R;

/**
 * 功能介绍：印章
 */
public class StampView extends View {

    /**
     * Shared by the top and bottom text, so onDraw resets the path and resets the rectangle before
     * each use.
     */
    private Path mPathString;//文本的路径
    private Paint mPaint;//画笔
    private RectF mRectF;//用于确定path的范围

    /**
     * Applied after setColor in onDraw, because Paint.setColor also replaces the paint's alpha
     * with the colour's own alpha.
     */
    private int mAlpha = 255;//透明度 0-255
    private int mColor = Color.RED; //印章颜色
    private int mRotate = 0; //旋转的角度


    /**
     * The centre and radius stay 0 until onSizeChanged runs, so a draw before layout produces a
     * zero-size stamp.
     */
    private int mCenterX; //中心点坐标
    private int mCenterY; //中心点坐标
    private int mRadius; //圆的半径

    private int mBigOvalWidth = 4; // 外圆线宽
    private String mTextTop; //上面的字
    private String mTextCentre; //中间的字
    private String mTextBottom; //下面的字

    private int mTextSizeTop = 36;
    private int mTextSizeCentre = 24;
    private int mTextSizeBottom = 36;

    private int mTextMarginTop = 0; // 距离大圆边距
    private int mTextMarginCentre = 0; // 距离五角星下方的距离
    private int mTextMarginBottom = 0; // 距离大圆边距

    private int mTextSpanTop = 0; // 字间距
    private int mTextSpanCentre = 0; // 字间距
    private int mTextSpanBottom = 0; // 字间距

    /**
     * Float, so mRadius / mBaseRadius in onDraw is a float division and not an integer one.
     */
    private float mBaseRadius; //基准半径，尺寸按 mRadius / mBaseRadius 缩放

    private boolean mShowTitleTop = true;
    private boolean mShowTitleCentre = true;
    private boolean mShowTitleBottom = true;
    private boolean mShowStar = true;


    public StampView(Context context) {
        super(context);
        init(context, null);
    }

    public StampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Each index is the attribute's position in R.styleable.StampView.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StampView);
            mColor = typedArray.getColor(R.styleable.StampView_color, mColor);
            // An unset rotate attribute gives 0 degrees, the same as the field default.
            mRotate = typedArray.getInt(R.styleable.StampView_rotate, 0);

            // Values set in XML come back in pixels after unit conversion. The fallbacks are the
            // field defaults, which are already pixels at reference scale.
            mTextSizeTop = typedArray.getDimensionPixelSize(R.styleable.StampView_textSizeTop, mTextSizeTop);
            mTextSizeCentre = typedArray.getDimensionPixelSize(R.styleable.StampView_textSizeCentre, mTextSizeCentre);
            mTextSizeBottom = typedArray.getDimensionPixelSize(R.styleable.StampView_textSizeBottom, mTextSizeBottom);

            mTextMarginTop = typedArray.getDimensionPixelSize(R.styleable.StampView_textMarginTop, mTextMarginTop);
            mTextMarginCentre = typedArray.getDimensionPixelSize(R.styleable.StampView_textMarginCentre, mTextMarginCentre);
            mTextMarginBottom = typedArray.getDimensionPixelSize(R.styleable.StampView_textMarginBottom, mTextMarginBottom);

            mTextSpanTop = typedArray.getDimensionPixelSize(R.styleable.StampView_textSpanTop, mTextSpanTop);
            mTextSpanCentre = typedArray.getDimensionPixelSize(R.styleable.StampView_textSpanCentre, mTextSpanCentre);
            mTextSpanBottom = typedArray.getDimensionPixelSize(R.styleable.StampView_textSpanBottom, mTextSpanBottom);

            // getString returns null when the attribute is absent, and onDraw skips each null or
            // empty text.
            mTextTop = typedArray.getString(R.styleable.StampView_textTop);
            mTextCentre = typedArray.getString(R.styleable.StampView_textCentre);
            mTextBottom = typedArray.getString(R.styleable.StampView_textBottom);
            typedArray.recycle();
        }

        mPathString = new Path();
        mRectF = new RectF();
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);

        // Reference radius is 300dp / 3, the radius a 300dp-wide view gets. Stroke and text sizes
        // scale by mRadius / mBaseRadius. At density 2, mBaseRadius is 200px, so a 600px-wide view draws at
        // scale 1.0.
        mBaseRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()) / 3;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2;
        mCenterY = h / 2;
        // The radius uses only the width, a third of it, so the circle spans two thirds of the
        // width. A 600x600 view gives centre (300, 300) and radius 200, and a view shorter than
        // two thirds of its width clips the circle.
        mRadius = w / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // The canvas is rotated around the centre so that the circle, star and all three texts
        // turn together. The restore at the end of onDraw undoes it.
        canvas.rotate(mRotate, mCenterX, mCenterY);


        mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);

        //1.先画外面的大圆
        mPaint.setStyle(Paint.Style.STROKE);
        // With the default width 4, radius 200 and mBaseRadius 200, the stroke is 4 * 1.0 = 4px.
        mPaint.setStrokeWidth(mBigOvalWidth * (mRadius/mBaseRadius));
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);

        //2.画五角星
        float outerRadius = mRadius * 3 / 2.0f / 5.0f;
        if (mShowStar){
            // By the law of sines, the inner vertices sit at sin 18 / sin 126, about 0.382, of the
            // outer radius. Outer radius 60 gives about 22.9.
            float innerRadius = sin(18) * outerRadius / sin(126);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            Path path = getStarPath(outerRadius, innerRadius);
            canvas.save();
            canvas.translate(mCenterX, mCenterY);
            // The path's outer points sit at 0, 72, 144, 216 and 288 degrees. Turning by -18 moves
            // the 288-degree point to 270, which is straight up because canvas y grows downward.
            canvas.rotate(-18);
            canvas.drawPath(path, mPaint);
            canvas.restore();
        }



        //3.画上面的字
        mPaint.setStyle(Paint.Style.FILL);
        // The one typeface set here is used by all three texts.
        mPaint.setTypeface(App.getContext().getSongTypeface());
        if (mShowTitleTop && !TextUtils.isEmpty(mTextTop)) {
            mPaint.setTextSize(mTextSizeTop * (mRadius/mBaseRadius));
            // The span is in pixels; letter spacing takes ems of the text size.
            mPaint.setLetterSpacing(mTextSpanTop / Math.max(mPaint.getTextSize(), 1f));
            //文本宽度
            float sweepLength = mPaint.measureText(mTextTop);
            //根据字体大小计算得到所占圆心角度数(净角度)
            int arcRadius = (int) ((mRadius - mTextMarginTop / 2) * 0.8);
            // Converts the text's arc length to degrees on that radius. Text 300px wide on radius
            // 160 gives 180 * 300 / 502.6, about 107.4 degrees.
            float sweepAngle = 180 * sweepLength / (3.1415f * arcRadius);
            //根据圆心和半径，以及起始角和结束角，截取出的圆弧路径
            mRectF.set(mCenterX - arcRadius, mCenterY - arcRadius, mCenterX + arcRadius, mCenterY + arcRadius);
            mPathString.reset();
            // The start angle of 270 - sweep/2 centres the arc on 270 degrees, the top. A sweep of
            // 107.4 runs clockwise from about 216.3 to 323.7 degrees, so the text reads left to
            // right with upright glyphs. Passing true starts a new contour instead of joining the
            // previous one.
            mPathString.arcTo(mRectF, 90.0f - sweepAngle / 2.0f + 180.0f, sweepAngle, true);
            //根据圆弧路径，把文本一字排开，放置到路径指定位置上；对指定路径区间进行水平偏移与垂直偏移
            canvas.drawTextOnPath(mTextTop, mPathString, 0, 0, mPaint);
        }

        //4.中间的字
        if (mShowTitleCentre && !TextUtils.isEmpty(mTextCentre)) {
            mPaint.setTextSize(mTextSizeCentre * (mRadius/mBaseRadius));
            mPaint.setLetterSpacing(mTextSpanCentre / Math.max(mPaint.getTextSize(), 1f));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // The line height in whole pixels, rounded up from the font's ascent to descent.
            int h = (int) Math.ceil(fm.descent - fm.ascent);
            float sweepLength = mPaint.measureText(mTextCentre);
            float y = sin(72) * outerRadius;

            canvas.save();
            canvas.translate(mCenterX, mCenterY);
            // Coordinates are relative to the centre. x = -width/2 centres the line, and the
            // baseline sits y + h + margin below the centre. outerRadius 60 gives y of about 57.1.
            canvas.drawText(mTextCentre, -sweepLength / 2, y + h + mTextMarginCentre, mPaint);
            canvas.restore();
        }

        //5.画下面的字
        if (mShowTitleBottom && !TextUtils.isEmpty(mTextBottom)) {
            mPaint.setTextSize(mTextSizeBottom * (mRadius/mBaseRadius));
            mPaint.setLetterSpacing(mTextSpanBottom / Math.max(mPaint.getTextSize(), 1f));
            //文本宽度
            float sweepLength = mPaint.measureText(mTextBottom);
            //根据字体大小计算得到所占圆心角度数(净角度)
            int arcRadius = (int) ((mRadius - mTextMarginBottom / 2) * 0.9);
            float sweepAngle = 180 * sweepLength / (3.1415f * arcRadius);
            //根据圆心和半径，以及起始角和结束角，截取出的圆弧路径
            mRectF.set(mCenterX - arcRadius, mCenterY - arcRadius + mTextMarginBottom, mCenterX + arcRadius, mCenterY + arcRadius - mTextMarginBottom);
            mPathString.reset();
            // The arc is centred on 90 degrees, the bottom, and its negative sweep runs toward
            // smaller angles, from left to right. This keeps the bottom text left to right, with
            // glyph tops facing the centre.
            mPathString.arcTo(mRectF, sweepAngle / 2.0f + 90.0f, -sweepAngle, true);
            //根据圆弧路径，把文本一字排开，放置到路径指定位置上；对指定路径区间进行水平偏移与垂直偏移
            canvas.drawTextOnPath(mTextBottom, mPathString, 0, 0, mPaint);
        }

        canvas.restore();
    }

    /**
     * The path has ten points around the origin, 36° apart, alternating outer (outerRadius, even)
     * and inner (innerRadius, odd) vertices. The caller translates it to the centre.
     */
    private Path getStarPath(float outerRadius, float innerRadius) {
        Path path = new Path();
        //  从正东(0°)开始，每隔36°交替取外顶点和内顶点
        path.moveTo(cos(0) * outerRadius, sin(0) * outerRadius);       //point 0
        path.lineTo(cos(36) * innerRadius, sin(36) * innerRadius);         //point 1
        path.lineTo(cos(72) * outerRadius, sin(72) * outerRadius);     //point 2
        path.lineTo(cos(108) * innerRadius, sin(108) * innerRadius);        //point 3
        path.lineTo(cos(144) * outerRadius, sin(144) * outerRadius);      //point 4
        path.lineTo(cos(180) * innerRadius, sin(180) * innerRadius);        //point 5
        path.lineTo(cos(216) * outerRadius, sin(216) * outerRadius);     //point 6
        path.lineTo(cos(252) * innerRadius, sin(252) * innerRadius);         //point 7
        path.lineTo(cos(288) * outerRadius, sin(288) * outerRadius);      //point 8
        path.lineTo(cos(324) * innerRadius, sin(324) * innerRadius);         //point 9
        // close joins point 9 back to point 0, so the outline is closed and the fill covers the
        // whole star.
        path.close();
        return path;
    }

    /**
     * 角度转为弧度(角度 * PI / 180)后求余弦
     */
    private static float cos(int angle) {
        // The angle is an int, so only whole degrees can be passed.
        return (float) Math.cos(angle * Math.PI / 180);
    }

    /**
     * 角度转为弧度(角度 * PI / 180)后求正弦
     */
    private static float sin(int angle) {
        return (float) Math.sin(angle * Math.PI / 180);
    }

    /**
     * @param newColor
     * 印章颜色
     */
    public void setColor(int newColor) {
        mColor = newColor;
        invalidate();
    }

    /**
     * @param newAlpha
     * 透明度
     */
    public void setStampAlpha(int newAlpha) {
        // The value goes to Paint.setAlpha, in the range 0-255. It fades only the stamp's paint,
        // unlike View.setAlpha, which fades the whole view.
        mAlpha = newAlpha;
        invalidate();
    }

    /**
     * @param newWidth
     * 外环宽度
     */
    public void setBigOvalWidth(int newWidth) {
        // The width is in reference units. onDraw multiplies it by mRadius / mBaseRadius.
        mBigOvalWidth = newWidth;
        invalidate();
    }

    /**
     * @param newFlag
     * 是否显示五角星
     */
    public void setShowStar(boolean newFlag) {
        // The star is drawn only when this is true. The show flags come only from setters, never
        // from XML attributes.
        mShowStar = newFlag;
        invalidate();
    }

    /**
     * 顶部字
     */
    public String getTextTop() {
        return mTextTop;
    }

    /**
     * 顶部字
     */
    public void setTextTop(String textTop) {
        // A null or empty value hides the top text at draw time.
        mTextTop = textTop;
        invalidate();
    }

    /**
     * 中间字
     */
    public String getTextCentre() {
        return mTextCentre;
    }

    /**
     * 中间字
     */
    public void setTextCentre(String textCentre) {
        mTextCentre = textCentre;
        invalidate();
    }

    /**
     * 底部字
     */
    public String getTextBottom() {
        return mTextBottom;
    }

    /**
     * 底部字
     */
    public void setTextBottom(String textBottom) {
        mTextBottom = textBottom;
        invalidate();
    }

    /**
     * 顶部字大小
     */
    public int getTextSizeTop() {
        return mTextSizeTop;
    }

    /**
     * The size is in reference pixels and is scaled at draw time by mRadius / mBaseRadius. The other
     * text sizes work the same way.
     */
    public void setTextSizeTop(int textSizeTop) {
        mTextSizeTop = textSizeTop;
        invalidate();
    }

    /**
     * 中间字大小
     */
    public int getTextSizeCentre() {
        return mTextSizeCentre;
    }

    public void setTextSizeCentre(int textSizeCentre) {
        mTextSizeCentre = textSizeCentre;
        invalidate();
    }

    /**
     * 底部字大小
     */
    public int getTextSizeBottom() {
        return mTextSizeBottom;
    }

    public void setTextSizeBottom(int textSizeBottom) {
        mTextSizeBottom = textSizeBottom;
        invalidate();
    }

    /**
     * 顶部字距离大圆边距
     */
    public int getTextMarginTop() {
        return mTextMarginTop;
    }

    public void setTextMarginTop(int textMarginTop) {
        // onDraw subtracts half of this value from the radius before applying the 0.8 factor.
        mTextMarginTop = textMarginTop;
        invalidate();
    }

    /**
     * 中间字与五角星的距离
     */
    public int getTextMarginCentre() {
        return mTextMarginCentre;
    }

    public void setTextMarginCentre(int textMarginCentre) {
        mTextMarginCentre = textMarginCentre;
        invalidate();
    }

    /**
     * 底部字距离大圆边距
     */
    public int getTextMarginBottom() {
        return mTextMarginBottom;
    }

    public void setTextMarginBottom(int textMarginBottom) {
        // onDraw uses this value twice: half of it reduces the arc radius, and the whole value is
        // inset from the arc rectangle's top and bottom.
        mTextMarginBottom = textMarginBottom;
        invalidate();
    }

    /**
     * 顶部字间距
     */
    public int getTextSpanTop() {
        return mTextSpanTop;
    }

    public void setTextSpanTop(int textSpanTop) {
        // A pixel amount that onDraw turns into letter spacing in ems of the scaled text size.
        mTextSpanTop = textSpanTop;
        invalidate();
    }

    /**
     * 中间字间距
     */
    public int getTextSpanCentre() {
        return mTextSpanCentre;
    }

    public void setTextSpanCentre(int textSpanCentre) {
        mTextSpanCentre = textSpanCentre;
        invalidate();
    }

    /**
     * 底部字间距
     */
    public int getTextSpanBottom() {
        return mTextSpanBottom;
    }

    public void setTextSpanBottom(int textSpanBottom) {
        mTextSpanBottom = textSpanBottom;
        invalidate();
    }

    /**
     * 顶部是否显示
     */
    public boolean isShowTitleTop() {
        return mShowTitleTop;
    }

    public void setShowTitleTop(boolean showTitleTop) {
        mShowTitleTop = showTitleTop;
        invalidate();
    }

    /**
     * 中间是否显示
     */
    public boolean isShowTitleCentre() {
        return mShowTitleCentre;
    }

    public void setShowTitleCentre(boolean showTitleCentre) {
        mShowTitleCentre = showTitleCentre;
        invalidate();
    }

    /**
     * 底部是否显示
     */
    public boolean isShowTitleBottom() {
        return mShowTitleBottom;
    }

    public void setShowTitleBottom(boolean showTitleBottom) {
        mShowTitleBottom = showTitleBottom;
        invalidate();
    }
}
