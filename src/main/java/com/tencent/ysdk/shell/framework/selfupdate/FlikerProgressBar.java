/*
 * Custom view that draws a rounded download bar with a two-tone status label. Everything is
 * painted into one offscreen bitmap, created at the first measured size. Each onDraw fills that
 * bitmap with the background color, paints the progress portion in the current color, and overlays
 * a shine bitmap while not paused. It then draws the bitmap through a shader into a rounded
 * rectangle. The label is drawn in the bar color, then redrawn in white, clipped to the part
 * covered by progress.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.ResUtil;

public class FlikerProgressBar extends View {

  /**
   * Recomputed each frame by drawStatusText and read afterwards by drawProgressText.
   */
  private String statusText;

  private Paint strokePaint;
  private Paint fillPaint;
  private Paint textPaint;

  private int defaultHeight = 48;
  private int padding = 0;

  private int normalColor; //下载中的颜色
  private int pausedColor;//手动暂停的颜色
  private int currentColor;

  /**
   * Filled by drawStatusText each frame and reused by drawProgressText, so both passes place the
   * label at the same point.
   */
  private Rect textBounds;
  private int textSize;

  /**
   * Offscreen frame buffer; progressCanvas and clearCanvas both draw into it.
   */
  private Bitmap progressBitmap;
  BitmapShader shader;
  private Canvas progressCanvas;
  private Canvas clearCanvas;
  private RectF progressRect;
  private int radius;//圆角半径

  private float maxProgress = 100;
  /**
   * Kept between 0 and maxProgress; setProgress stores any value at or above 100 as exactly 100.
   */
  private float progress;
  private boolean paused;
  private boolean finished;

  private Bitmap flickerBitmap;
  private float flickerX;

  /**
   * SRC_ATOP keeps the bitmap's existing alpha, so the shine blends over painted pixels without
   * changing their transparency.
   */
  private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

  // ============================= 构造 ===========================================

  public FlikerProgressBar(Context context) {
    this(context, null);
  }

  public FlikerProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initAttributes(attrs);
  }

  // 数据初始化
  private void initAttributes(AttributeSet attrs) {
    textSize = (int) spToPx(16);
    normalColor = 0xFF0080FF;
    pausedColor = 0xFF0080FF;
    radius = (int) dipToPx(24f);
    padding = 0;
    Logger2.log("FlikerProgressBar",
        "initAttrs textSize:" + textSize + ", radius:" + radius);
  }

  // 绘制前准备
  private void initPaints() {
    // 画进度条边框的paint
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    if (padding > 0) {
      strokePaint.setStrokeWidth(padding);
    }

    // 画进度/背景的paint
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);

    // 画文字的paint
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(textSize);
    textBounds = new Rect();

    // Needs the measured size, so it runs from onMeasure after setMeasuredDimension, and only
    // while progressBitmap is null.
    progressRect = new RectF(padding, padding, getMeasuredWidth() - padding,
        getMeasuredHeight() - padding);

    //变量初始化
    currentColor = paused ? pausedColor : normalColor;
    flickerBitmap = BitmapFactory.decodeResource(getResources(), ResUtil.getDrawableId("flicker"));
    flickerX = -flickerBitmap.getWidth();

    createBitmaps();
  }

  /**
   * For example, progress 25 on a 400 px view fills a 100 px strip from the left edge of the
   * bitmap.
   */
  private void drawProgress(Canvas canvas) {
    fillPaint.setColor(currentColor);
    float progressWidth = (progress / maxProgress) * getMeasuredWidth();

    progressCanvas.save();

    progressCanvas.clipRect(0, 0, progressWidth, getMeasuredHeight());
    progressCanvas.drawColor(currentColor);
    progressCanvas.restore();

    if (!paused) {
      fillPaint.setXfermode(xfermode);
      progressCanvas.drawBitmap(flickerBitmap, flickerX, 0, fillPaint);
      fillPaint.setXfermode(null);
    }

    // The shader maps the square bitmap onto the round rect, which is how the bar gets its rounded
    // corners; a new shader is built every frame.
    shader = new BitmapShader(progressBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    fillPaint.setShader(shader);

    canvas.drawRoundRect(progressRect, radius, radius, fillPaint);
  }

  /**
   * Example: width 600 and text width 200 give textX 200; at 50% the progress edge is at 300, so
   * the clip spans 200 to min(300, 420) and the left half of the label turns white.
   */
  private void drawProgressText(Canvas canvas) {
    textPaint.setColor(0xFFFFFFFF);

    int textW = textBounds.width();
    int textH = textBounds.height();
    float textX = (getMeasuredWidth() - textW) / 2;
    float textY = (getMeasuredHeight() + textH) / 2;
    float progressWidth = (progress / maxProgress) * getMeasuredWidth();
    if (progressWidth > textX) {
      canvas.save();
      canvas.clipRect(textX, 0, Math.min(progressWidth, textX + textW * 1.1f), getMeasuredHeight());
      canvas.drawText(statusText, textX, textY, textPaint);
      canvas.restore();
    }
  }

  /**
   * Requires a non-zero measured width and height, since Bitmap.createBitmap rejects zero
   * dimensions.
   */
  private void createBitmaps() {
    progressBitmap = Bitmap.createBitmap(getMeasuredWidth() - padding,
        getMeasuredHeight() - padding,
        Bitmap.Config.ARGB_8888);
    progressCanvas = new Canvas(progressBitmap);
    clearCanvas = new Canvas(progressBitmap);
  }

  /**
   * Repaints the whole bitmap with the background color, erasing the previous frame's progress and
   * shine.
   */
  private void drawBackground(Canvas canvas) {
    //清空以下canvas之前遗留的东西
    clearCanvas.save();
    clearCanvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    clearCanvas.drawColor(0xFFEAF5FF);
    clearCanvas.restore();
  }

  private void drawStatusText(Canvas canvas) {
    textPaint.setColor(currentColor);
    statusText = getStatusText();

    textPaint.getTextBounds(statusText, 0, statusText.length(), textBounds);
    int textW = textBounds.width();
    int textH = textBounds.height();
    float textX = (getMeasuredWidth() - textW) / 2;
    float textY = (getMeasuredHeight() + textH) / 2;
    canvas.drawText(statusText, textX, textY, textPaint);
  }

  /**
   * Finished is checked first because markFinished also sets paused; while running, the text has
   * one decimal, e.g. 42.57 gives 下载中42.6%.
   */
  private String getStatusText() {
    String text;
    if (finished) {
      text = "下载完成";
    } else if (paused) {
      text = "继续";
    } else {
      text = "下载中" + String.format("%.1f", progress) + "%";
    }
    return text;
  }

  // ============================== 逻辑 ===========================================

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    //背景
    drawBackground(canvas);

    //进度
    drawProgress(canvas);

    // Must come before drawProgressText, which reuses the statusText and textBounds computed here.
    drawStatusText(canvas);

    drawProgressText(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int measuredWidth, measuredHeight;

    int widthSize, heightSize;

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    widthSize = MeasureSpec.getSize(widthMeasureSpec);
    heightSize = MeasureSpec.getSize(heightMeasureSpec);

    measuredWidth = widthSize;

    // Exact or positive unspecified heights are used as given; AT_MOST or a zero unspecified
    // height falls back to 48 dp, e.g. 96 px at density 2.0.
    if (heightMode == MeasureSpec.EXACTLY
        || (heightMode == MeasureSpec.UNSPECIFIED && heightSize > 0)) {
      measuredHeight = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
      measuredHeight = dipToPxInt(defaultHeight);
    } else {
      measuredHeight = 0;
    }

    setMeasuredDimension(measuredWidth, measuredHeight);
    // Setup happens only on the first measure; later measures with other sizes keep the first
    // bitmap and rectangle.
    if (progressBitmap == null) {
      initPaints();
    }
  }

  // ========================================== 公共接口

  public void setPaused(boolean paused) {
    this.paused = paused;
    currentColor = paused ? pausedColor : normalColor;
    invalidate();
  }

  /**
   * Set the progress of the progressBar
   *
   * @param progress The progress it should represent.
   */
  public void setProgress(float progress) {
    // Calls while paused, including after finishing, are ignored.
    if (!paused) {
      if (progress < maxProgress) {
        this.progress = progress;
      } else {
        this.progress = maxProgress;
        markFinished();
      }
      invalidate();
    }
  }

  /**
   * Also sets paused, which stops the shine, locks out setProgress and switches to the paused
   * color.
   */
  public void markFinished() {
    finished = true;
    setPaused(true);
  }

  private float dipToPx(float dip) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
        getContext().getResources().getDisplayMetrics());
  }

  /**
   * Truncates toward zero, e.g. 48 dp at density 1.5 gives 72 px.
   */
  private int dipToPxInt(int dip) {
    float density = getContext().getResources().getDisplayMetrics().density;
    return (int) (dip * density);
  }

  private float spToPx(float sp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
        getContext().getResources().getDisplayMetrics());
  }
}
