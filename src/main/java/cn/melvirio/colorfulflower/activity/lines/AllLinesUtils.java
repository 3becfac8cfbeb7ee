/*
 * Renders a growth chart into a bitmap: an age axis from 3 to 6 years down both sides of a box,
 * five score columns with their own scales, one polyline per score set, a marker line for the
 * child's real age, and an inflated detail view pasted near the bottom. getAllLinesBitmap drives
 * everything. It first recomputes the width-based fields, then draws axes, ticks and labels, the
 * column names, the detail view, the score lines, and finally the age line, so later layers sit on
 * top. The vertical geometry fields are fixed when the object is built. Every drawing helper reads
 * them, so all y positions agree.
 */
package cn.melvirio.colorfulflower.activity.lines;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import cn.melvirio.colorfulflower.R;

import java.util.List;

public class AllLinesUtils
{
  /**
   * Both placeholders are replaced in getAllLinesBitmap before any drawing.
   */
  private int width = 1080;
  private int height = 2700;
  private int linecolor = Color.parseColor("#b7b7b7");

  /**
   * One age tick per month; twelve of these make the height of one year band.
   */
  private int ageSpace = MyUtils.dip2px(MyUtils.getContext(), 14);

  /**
   * 37 ticks cover the 36 months from 3 to 6 years, counting both ends.
   */
  private int agecount = 37;

  private int topSpace = MyUtils.dip2px(MyUtils.getContext(), 50);
  /**
   * The box's bottom edge is the 3-year tick; the top edge sits one ageSpace above the 6-year
   * tick.
   */
  private int bottom = this.topSpace + this.agecount * this.ageSpace;

  /**
   * The width is split into nine steps: 1.5 steps of margin on each side and six inside the box,
   * so columns 1 to 5 sit at leftS + k·spaitem.
   */
  private int spaitem = this.width / 9;

  private int leftS = (int)(1.5D * this.spaitem);

  private int rightE = this.width - this.leftS;

  private int halfTextHeight = MyUtils.dip2px(MyUtils.getContext(), 5);

  private int[] colors = { Color.parseColor("#c84478"), Color.parseColor("#b1573f"), Color.parseColor("#c9834f"), Color.parseColor("#e1c663"), Color.parseColor("#9abe64"), Color.parseColor("#63cac4"), Color.parseColor("#7091c4"), Color.parseColor("#a76f95") };
  /**
   * The year-4 and year-5 ticks; score bands 2 and 3 start here.
   */
  private int fourY = this.bottom - this.ageSpace * 12;
  private int fiveY = this.bottom - this.ageSpace * 24;

  private int sixY = this.topSpace + this.ageSpace;

  /**
   * Each row gives one column's tick counts for its three year bands; the first band starts at 1,
   * so health runs 1–55, 56–116 and 117–173.
   */
  private int[] healthFormat = { 55, 61, 57 };
  private int[] languageFormat = { 22, 21, 18 };
  private int[] societyFormat = { 22, 22, 20 };
  private int[] scienceFormat = { 45, 60, 57 };
  private int[] artFormat = { 36, 46, 50 };
  private int[][] allFormat = { this.healthFormat, this.languageFormat, this.societyFormat, this.scienceFormat, this.artFormat };

  private int lightLineLengh = MyUtils.dip2px(MyUtils.getContext(), 8);

  /**
   * Indexed by tick/6 for every sixth age tick; odd indexes are the half-year labels.
   */
  private String[] ages = { "3岁", "3岁半", "4岁", "4岁半", "5岁", "5岁半", "6岁" };

  /**
   * Scales by screen density and adds 0.5 without truncating, so the result stays fractional.
   */
  public static float dip2px(Context context, float dipValue)
  {
    float scale = context.getResources().getDisplayMetrics().density;
    return dipValue * scale + 0.5F;
  }

  /**
   * Each score list is plotted on columns in order, so a list may hold at most five values
   * (allFormat has five rows). Each project name is paired with the art name at the same index.
   */
  public Bitmap getAllLinesBitmap(int ageyear, double agemonth, List<List<Double>> scores, String[] projectListArr, String[] artListArr, String descript) {
    this.width = MyUtils.dip2px(MyUtils.getContext(), 400.0F);
    this.spaitem = (this.width / 9);
    this.leftS = ((int)(1.5D * this.spaitem));
    this.rightE = (this.width - this.leftS);
    // A 10dp text size above 35px (density above 3.5) gets 30dp more height.
    if (MyUtils.dip2px(MyUtils.getContext(), 10.0F) <= 35)
      this.height = MyUtils.dip2px(MyUtils.getContext(), 774.0F);
    else if (MyUtils.dip2px(MyUtils.getContext(), 10.0F) > 35) {
      this.height = MyUtils.dip2px(MyUtils.getContext(), 804.0F);
    }
    Bitmap bmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    canvas.drawColor(Color.WHITE);

    Paint paint = new Paint();
    paint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 10.0F));
    paint.setStrokeWidth(3.0F);
    paint.setColor(this.linecolor);

    canvas.drawLine(this.leftS, this.topSpace, this.leftS, this.bottom, paint);
    canvas.drawLine(this.rightE, this.topSpace, this.rightE, this.bottom, paint);

    canvas.drawLine(this.leftS, this.topSpace, this.rightE, this.topSpace, paint);

    canvas.drawLine(this.leftS, this.bottom, this.rightE, this.bottom, paint);

    drawAgeLightLine(canvas, paint);

    float[] verlinesPts = getAllVerLine();
    canvas.drawLines(verlinesPts, paint);

    // 8dp applies to the score tick labels; drawAgeLightLine above used 10dp.
    paint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 8.0F));

    for (int i = 0; i < this.allFormat.length; i++) {
      drawHealthLines(this.allFormat[i], this.leftS + (i + 1) * this.spaitem, canvas, paint);
    }

    drawOrtherText(canvas, paint, projectListArr, artListArr);

    View bottomView = View.inflate(MyUtils.getContext(), R.layout.view_alllines_detail, null);
    Bitmap viewBitmap = getViewBitmap(bottomView, this.width, MyUtils.dip2px(MyUtils.getContext(), 100.0F));
    // Pasted 624dp down, below the column names, which sit at most 40dp under the box.
    canvas.drawBitmap(viewBitmap, 0.0F, MyUtils.dip2px(MyUtils.getContext(), 624.0F), paint);

    // List i takes colors[i+1], because colors[0] is kept for the real-age line, so at most seven
    // score lists get a colour.
    for (int i = 0; i < scores.size(); i++) {
      List<Double> itemScoreList = scores.get(i);

      drawColorLines(i, itemScoreList, canvas);
    }

    drawActrullyAge(canvas, ageyear, agemonth, descript);
    return bmp;
  }

  /**
   * Maps each score to a y coordinate in three linear bands. Example for health {55,61,57}: 30
   * lands 30/55 of a year above bottom; 80 falls in band 2, at fourY − (80−55)·12·ageSpace/61.
   */
  private void drawColorLines(int currentPos, List<Double> itemScoreList, Canvas canvas) {
    int color = this.colors[(currentPos + 1)];

    float[] points = new float[itemScoreList.size() * 2];

    for (int j = 0; j < itemScoreList.size(); j++) {
      double value = itemScoreList.get(j).doubleValue();
      float verSpacing;
      int[] currentArr = this.allFormat[j];
      if (value < currentArr[0]) {
        verSpacing = (0.0F + this.ageSpace * 12) / currentArr[0];
        float valuey = (float)(this.bottom - verSpacing * value);
        points[(j * 2)] = (this.leftS + (j + 1) * this.spaitem);
        points[(j * 2 + 1)] = valuey;
      } else if (value < currentArr[1] + currentArr[0]) {
        verSpacing = (0.0F + this.ageSpace * 12) / currentArr[1];
        float valuey = (float)(this.fourY - verSpacing * (value - currentArr[0]));
        points[(j * 2)] = (this.leftS + (j + 1) * this.spaitem);
        points[(j * 2 + 1)] = valuey;
      } else {
        verSpacing = (0.0F + this.ageSpace * 12) / currentArr[2];
        float valuey = (float)(this.fiveY - verSpacing * (value - currentArr[0] - currentArr[1]));
        points[(j * 2)] = (this.leftS + (j + 1) * this.spaitem);
        points[(j * 2 + 1)] = valuey;
      }
    }
    Paint linePaint = new Paint();
    linePaint.setStrokeWidth(MyUtils.dip2px(MyUtils.getContext(), 1.0F));
    linePaint.setColor(color);
    linePaint.setAntiAlias(true);

    // 56 floats hold five x-marks of 8 floats (indexes 0–39) plus four joining segments of 4
    // floats (40–55). Slots that fewer scores leave unfilled stay zero.
    float[] linePoints = new float[56];

    // small "x" mark around each score point
    for (int j = 0; j < points.length / 2; j++)
    {
      // Each x-mark arm reaches lightLineLengh/4 (integer division) from the point along both
      // axes.
      linePoints[(j * 8)] = (points[(j * 2)] - this.lightLineLengh / 4);
      linePoints[(j * 8 + 1)] = (points[(j * 2 + 1)] - this.lightLineLengh / 4);
      linePoints[(j * 8 + 2)] = (points[(j * 2)] + this.lightLineLengh / 4);
      linePoints[(j * 8 + 3)] = (points[(j * 2 + 1)] + this.lightLineLengh / 4);

      linePoints[(j * 8 + 4)] = (points[(j * 2)] + this.lightLineLengh / 4);
      linePoints[(j * 8 + 5)] = (points[(j * 2 + 1)] - this.lightLineLengh / 4);
      linePoints[(j * 8 + 6)] = (points[(j * 2)] - this.lightLineLengh / 4);
      linePoints[(j * 8 + 7)] = (points[(j * 2 + 1)] + this.lightLineLengh / 4);
    }

    // segments joining consecutive score points
    for (int j = 1; j < points.length / 2; j++) {
      // Segment j starts at index 36 + 4j, just past the x-mark block, and joins point j−1 to
      // point j.
      linePoints[(j * 4 + 36)] = points[(2 * (j - 1))];
      linePoints[(j * 4 + 36 + 1)] = points[(2 * (j - 1) + 1)];
      linePoints[(j * 4 + 36 + 2)] = points[(j * 2)];
      linePoints[(j * 4 + 36 + 3)] = points[(j * 2 + 1)];
    }

    canvas.drawLines(linePoints, linePaint);
  }

  private void drawActrullyAge(Canvas canvas, int ageyear, double agemonth, String descript)
  {
    Paint linePaint = new Paint();
    linePaint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 12.0F));
    linePaint.setStrokeWidth(MyUtils.dip2px(MyUtils.getContext(), 1));
    linePaint.setColor(this.colors[0]);

    // Zero years and zero months together mean no age, so nothing is drawn.
    if ((ageyear == 0) && (agemonth == 0.0D)) {
      return;
    }

    // Counts months above 3 years. Example: 4 years 6 months gives 18 months, so y = bottom −
    // 18·ageSpace.
    int y = (int)(this.bottom - ((ageyear - 3) * 12 + agemonth) * this.ageSpace);

    String text = "实龄线";
    // Ages past 6 years are pinned to the top edge, and the description is written 15dp above it
    // on the left.
    if (ageyear > 6) {
      y = this.topSpace;
      canvas.drawText(descript, this.leftS - this.lightLineLengh * 2 - 10 - linePaint.measureText(text), y - dip2px(MyUtils.getContext(), 15.0F), linePaint);
    }
    else if ((ageyear == 6) && (agemonth > 0.0D)) {
      y = this.topSpace;
      canvas.drawText(descript, this.leftS - this.lightLineLengh * 2 - 10 - linePaint.measureText(text), y - dip2px(MyUtils.getContext(), 15.0F), linePaint);
    }
    else if (ageyear < 3) {
      y = this.bottom;
    }

    canvas.drawLine(this.leftS - this.lightLineLengh * 2, y, this.rightE + this.lightLineLengh * 2, y, linePaint);

    // The label is right-aligned to end 10px left of where the line starts.
    canvas.drawText(text, this.leftS - this.lightLineLengh * 2 - 10 - linePaint.measureText(text), this.halfTextHeight + y, linePaint);
  }

  /**
   * Changes the shared paint's text size to 11dp. Names are centred under each column, project
   * names 20dp and art names 40dp below the box; artListArr needs at least projectListArr's
   * length.
   */
  private void drawOrtherText(Canvas canvas, Paint paint, String[] projectListArr, String[] artListArr)
  {
    paint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 11.0F));

    for (int i = 0; i < projectListArr.length; i++) {
      float textleft = this.leftS + (i + 1) * this.spaitem - paint.measureText(projectListArr[i]) / 2.0F;
      float texty = this.bottom + MyUtils.dip2px(MyUtils.getContext(), 20.0F);
      canvas.drawText(projectListArr[i], textleft, texty, paint);

      float textleft2 = this.leftS + (i + 1) * this.spaitem - paint.measureText(artListArr[i]) / 2.0F;
      float texty2 = this.bottom + MyUtils.dip2px(MyUtils.getContext(), 40.0F);
      canvas.drawText(artListArr[i], textleft2, texty2, paint);
    }
  }

  /**
   * Band k spans twelve months of height split into format[k] ticks. Bands 2 and 3 start numbering
   * after the earlier bands' counts and rise from fourY and fiveY.
   */
  private void drawHealthLines(int[] format, int left, Canvas canvas, Paint paint)
  {
    for (int i = 0; i < format.length; i++) {
      float verSpacing = (0.0F + this.ageSpace * 12) / format[i];
      if (i == 0) {
        drawLittle(0, verSpacing, left, this.bottom, format[i], canvas, paint);
      } else if (i == 1) {
        drawLittle(format[0], verSpacing, left, this.fourY, format[i], canvas, paint);
      } else {
        drawLittle(format[0] + format[1], verSpacing, left, this.fiveY, format[i], canvas, paint);
      }
    }
  }

  /**
   * Tick i sits (i+1) spacings above bot, so the band's base itself gets no tick.
   */
  private void drawLittle(int start, float iSpacing, int left, int bot, int count, Canvas canvas, Paint paint)
  {
    float[] ponits = new float[count * 4];
    for (int i = 0; i < count; i++) {
      // every tenth tick and the last one are long and labelled
      if (((start + i + 1) % 10 == 0) || (i == count - 1)) {
        ponits[(i * 4)] = (left - this.lightLineLengh);

        String s;
        // Labels 10–99 get a leading zero so they line up with three-digit ones, e.g. 55 becomes
        // "055".
        if (start + i + 1 < 100)
          s = "0" + (start + i + 1);
        else {
          s = start + i + 1 + "";
        }
        // Right-aligned 10px left of the long tick.
        canvas.drawText(s, left - this.lightLineLengh - 10 - paint.measureText(s), bot - (i + 1) * iSpacing + this.halfTextHeight / 2, paint);
      } else {
        ponits[(i * 4)] = (left - this.lightLineLengh / 2);
      }
      ponits[(i * 4 + 1)] = (bot - (i + 1) * iSpacing);
      ponits[(i * 4 + 2)] = left;
      ponits[(i * 4 + 3)] = (bot - (i + 1) * iSpacing);
    }
    canvas.drawLines(ponits, paint);
  }

  /**
   * Five internal column lines (k = 1..5), each 4 floats, spanning the full box height.
   */
  private float[] getAllVerLine()
  {
    float[] pts = new float[20];

    for (int i = 1; i < 6; i++) {
      pts[(i * 4 - 4)] = (this.leftS + this.spaitem * i);
      pts[(i * 4 + 1 - 4)] = this.topSpace;
      pts[(i * 4 + 2 - 4)] = (this.leftS + this.spaitem * i);
      pts[(i * 4 + 3 - 4)] = this.bottom;
    }

    return pts;
  }

  private void drawAgeLightLine(Canvas canvas, Paint paint)
  {
    float[] pts = getLinesPonit(true, canvas, paint);

    canvas.drawLines(pts, paint);

    float[] pts2 = getLinesPonit(false, canvas, paint);

    canvas.drawLines(pts2, paint);
  }

  /**
   * Returns the 37 tick segments for one side and, as a side effect, draws that side's age labels.
   * Every sixth tick is twice as long.
   */
  private float[] getLinesPonit(boolean left, Canvas canvas, Paint paint)
  {
    int needCount = this.agecount * 4;
    float[] pts = new float[needCount];

    for (int i = 0; i < this.agecount; i++) {
      if (left) {
        pts[(i * 4)] = (i % 6 == 0 ? this.leftS - this.lightLineLengh * 2 : this.leftS - this.lightLineLengh);
        pts[(i * 4 + 1)] = (this.bottom - this.ageSpace * i);
        pts[(i * 4 + 2)] = this.leftS;
        pts[(i * 4 + 3)] = (this.bottom - this.ageSpace * i);
        if (i % 6 == 0) {
          // Placement uses the full label's width, but only its first character (the digit) is
          // drawn, followed by a separately drawn unit character.
          int textleft = (int)(this.leftS - 10 - this.lightLineLengh * 2 - paint.measureText(this.ages[(i / 6)]));

          canvas.drawText(this.ages[(i / 6)].substring(0, 1), textleft, this.bottom - this.ageSpace * i + this.halfTextHeight * 0.8F, paint);
          if (i / 6 % 2 == 1) {
            // A half-year gets the drawn 1-over-2 fraction between the digit and the unit;
            // drawHalf returns its right edge so the unit follows it.
            float drawHalfRight = drawHalf(textleft + paint.measureText("岁") * 0.7F, this.bottom - this.ageSpace * i, canvas);
            canvas.drawText("岁", drawHalfRight, this.bottom - this.ageSpace * i + this.halfTextHeight * 0.8F, paint);
          } else {
            canvas.drawText("岁", this.halfTextHeight + textleft, this.bottom - this.ageSpace * i + this.halfTextHeight * 0.8F, paint);
          }
        }
      } else {
        pts[(i * 4)] = this.rightE;
        pts[(i * 4 + 1)] = (this.bottom - this.ageSpace * i);
        pts[(i * 4 + 2)] = (i % 6 == 0 ? this.rightE + this.lightLineLengh * 2 : this.rightE + this.lightLineLengh);
        pts[(i * 4 + 3)] = (this.bottom - this.ageSpace * i);

        if (i % 6 == 0) {
          int textleft = this.rightE + this.lightLineLengh * 2 + 10;

          canvas.drawText(this.ages[(i / 6)].substring(0, 1), textleft, this.bottom - this.ageSpace * i + this.halfTextHeight * 0.8F, paint);
          if (i / 6 % 2 == 1) {
            float drawHalfRight = drawHalf(textleft + paint.measureText("岁") * 0.7F, this.bottom - this.ageSpace * i, canvas);
            canvas.drawText("岁", drawHalfRight, this.bottom - this.ageSpace * i + this.halfTextHeight * 0.8F, paint);
          } else {
            canvas.drawText("岁", this.halfTextHeight + textleft, this.bottom - this.ageSpace * i + this.halfTextHeight * 0.8F, paint);
          }
        }
      }
    }

    return pts;
  }

  /**
   * Draws a bar 1.75·halfTextHeight long, with "1" above and "2" below it, and returns the bar's
   * right end.
   */
  private float drawHalf(float x, int y, Canvas canvas) {
    Paint paint = new Paint();
    paint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 10.0F));
    paint.setColor(this.linecolor);
    paint.setStrokeWidth(2.0F);
    canvas.drawLine(x, y, x + this.halfTextHeight * 1.75F, y, paint);
    canvas.drawText("1", x + this.halfTextHeight / 3, y - this.halfTextHeight / 2, paint);
    canvas.drawText("2", x + this.halfTextHeight / 3, y + this.halfTextHeight * 2 - 5, paint);
    return x + this.halfTextHeight * 1.75F;
  }

  /**
   * Renders a detached view off-screen at exactly width×height through its drawing cache. Focus,
   * press state, caching, background colour and alpha are forced for the capture. The cache is
   * copied with createBitmap, so destroying it afterwards leaves the result intact. The saved
   * settings are restored after the copy.
   */
  public Bitmap getViewBitmap(View view, int width, int height)
  {
    Bitmap bitmap = null;
    if (view != null)
    {
      view.clearFocus();
      view.setPressed(false);

      boolean willNotCache = view.willNotCacheDrawing();
      view.setWillNotCacheDrawing(false);

      int color = view.getDrawingCacheBackgroundColor();
      view.setDrawingCacheBackgroundColor(0);

      float alpha = view.getAlpha();
      view.setAlpha(1.0F);

      // A non-zero cache background could leave a stale cache, so it is rebuilt.
      if (color != 0)
      {
        view.destroyDrawingCache();
      }

      // MeasureSpec.EXACTLY forces the view to exactly width × height.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

      view.measure(widthSpec, heightSpec);
      view.layout(0, 0, width, height);

      view.buildDrawingCache();
      Bitmap cacheBitmap = view.getDrawingCache();
      if (cacheBitmap == null) {
        Log.e("view.ProcessImageToBlur", "failed getViewBitmap(" + view + ")", new RuntimeException());

        bitmap = null;
      }
      else {
        bitmap = Bitmap.createBitmap(cacheBitmap);

        view.setAlpha(alpha);
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
      }
    }
    return bitmap;
  }
}
