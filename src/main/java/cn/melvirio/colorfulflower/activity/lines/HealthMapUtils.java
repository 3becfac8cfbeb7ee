/*
 * Renders an age chart into a white ARGB bitmap. It draws a vertical scale from 3 to 6 years in
 * monthly ticks, and one column per project whose numbered points spread evenly over each year
 * band, with score markers on them. Labels go under the columns, followed by an inflated detail
 * layout and a red actual-age line. getAllLinesBitmap stores size, ratio and count, calls init to
 * derive the column grid, then draws each layer using the shared geometry fields. calculate2 picks
 * the project and score that the green indicator lines mark, and isdraw lets drawLittle draw that
 * pair once per bitmap.
 */
package cn.melvirio.colorfulflower.activity.lines;

import an.melvirio.appoaframework.utils.MyUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.View;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import java.util.List;

/**
 * Vertical positions (topSpace, bottom, fourY, fiveY) are fixed when the instance is built, while
 * the horizontal grid is rewritten by each getAllLinesBitmap call, so calls on one instance must
 * not overlap.
 */
public class HealthMapUtils {

	/** 控件的宽度 */
	private int width;

	/** 控件的高度 */
	private int height;

	/** 普通线的颜色 */
	private int linecolor = Color.parseColor("#b7b7b7");

	/** 年龄与年龄的垂直,竖直间距 */
	private int ageSpace = MyUtils.dip2px(MyUtils.getContext(), 15);

	/** 月龄刻度总数,3岁到6岁 */
	private int agecount = 37;

	/** 推算的 top位置,指示线的位置 */
	private int topSpace = MyUtils.dip2px(MyUtils.getContext(), 50);

	/** 推算 bottom位置，指示线的起应位置y */
	private int bottom = topSpace + agecount * ageSpace;

	/** 折算的十小部分 */
	private int spaitem = width / 10;

	/** 左边开始的点 */
	private int leftS = (int) (spaitem * 1.5);

	/** 右边结束的地方 */
	private int rightE = width - leftS;

	/** 文字的半高 */
	private int halfTextHeight = MyUtils.dip2px(MyUtils.getContext(), 6);
	/** 存储的颜色 分别为：特殊提示线的颜色、检测点的颜色（动） */
	private int[] colors = { Color.parseColor("#c84478"),
			Color.parseColor("#2ab09d") };
	/** 宽度等分的份数 */
	private int count = 10;
	/** 左边起点占等分宽度的比例 */
	private float ratio = 1.5f;

	public HealthMapUtils() {

	}

	/**
	 * Splits the width into count equal slices and starts the frame ratio slices in from each
	 * side. Example: width 1000, count 10, ratio 1.5 gives spaitem 100, leftS 150, rightE 850, and
	 * zero-based project i sits at x = 250 + 100*i. It must run before drawing, because the field
	 * initialisers computed these from a width of 0.
	 */
	private void init() {
		spaitem = width / count;
		leftS = (int) (spaitem * ratio);
		rightE = width - leftS;
	}

	/***
	 * 
	 * @param width
	 *            控件的宽度
	 * @param height
	 *            控件的高度
	 */
	public Bitmap getAllLinesBitmap(int width, int height, float ratio,
			int count, int ageyear, double agemonth, List<List<Integer>> scores,
			String[] projectListArr, String[] artListArr, int[][] allFormat,boolean needLeftRight,String descript) {
		// These overwrite the fields init reads, so they are stored before init runs.
		this.width = width;
		this.height = height;
		this.ratio = ratio;
		this.count = count;
		init();

		// ---------------------------------1----------------------------
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Reset for each new bitmap so drawLittle can draw the green indicator pair on it again.
		isdraw = false;
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 12));
		paint.setStrokeWidth(3);
		paint.setColor(linecolor);

		// 画垂直的3岁和6岁，杠
		canvas.drawLine(leftS, topSpace, leftS, bottom, paint);
		canvas.drawLine(rightE, topSpace, rightE, bottom, paint);

		// 画水平的两条杠
		canvas.drawLine(leftS, topSpace, rightE, topSpace, paint);
		canvas.drawLine(leftS, bottom, rightE, bottom, paint);

		// --------------------------------------2--------------------
		// 画3岁到6岁36份月份层，以及左右两边的文字
		drawAgeLightLine(canvas, paint);

		// --------------------------------------3------------------------
		// 画各项目的竖线
		float[] verlinesPts = getAllVerLine(allFormat);
		// One line per allFormat row, at the same x values drawHealthLines uses below.
		canvas.drawLines(verlinesPts, paint);

		// -------------------------------------4------------------------
		// 画各项目的检测线以及分数
		paint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 8));
		// result[0] is the project index to mark and result[1] the score value to look for.
		int[] result = calculate2(scores, allFormat);
		MyHttpUtils.log("当前分数targetScore:" + result[1]);
		MyHttpUtils.log("最低刻度lesspointBottom:" + result[0]);
		// 遍历，绘制分区间线以及分数
		for (int i = 0; i < allFormat.length; i++) {
			// Only the last column, and only with needLeftRight, moves its even-numbered ticks and
			// numbers to the right side.
			if (i == allFormat.length - 1 && needLeftRight) {
				drawHealthLines(allFormat[i], leftS + ((i + 1) * spaitem),
				canvas, paint, true, scores.get(i), result[0] == i, result[1]);
			} else {
				drawHealthLines(allFormat[i], leftS + ((i + 1) * spaitem),
				canvas, paint, false, scores.get(i), result[0] == i, result[1]);
			}

		}
		// 找到最大的那个长度
		int maxLen = 0;
		// maxLen is the largest number of comma-separated label lines in any project, and it sets
		// how far down the art row and detail view go.
		for (int j = 0; j < projectListArr.length; j++) {
			String[] textLines = projectListArr[j].split(",");
			if (maxLen < textLines.length) {
				maxLen = textLines.length;
			}
		}
		// 绘制底下文字
		drawOrtherText(canvas, paint, projectListArr, artListArr, maxLen);

		// --------------------------最后---------------------
		View bottomView = View.inflate(MyUtils.getContext(),
				R.layout.view_healthline_detail, null);
		// The layout is rendered 2000 px wide and 80dp tall at x 0, with its top about (18 +
		// (maxLen + 2) * 15) dp below bottom, two rows under the art row. Example: maxLen 3 puts
		// the art row at 63dp and the view at 93dp.
		Bitmap viewBitmap = getViewBitmap(bottomView, 2000,
				MyUtils.dip2px(MyUtils.getContext(), 80));
		canvas.drawBitmap(
				viewBitmap,
				0,
				bottom
						+ MyUtils.dip2px(MyUtils.getContext(), 18)
						+ (maxLen - 2 + 4)
						* MyUtils.dip2px(MyUtils.getContext(), 15), paint);
		// -----------------------实际年龄---------------------
		drawActrullyAge(canvas,ageyear,agemonth,descript);
		return bmp;
	}

	/***
	 * 绘制第一张图的实际年龄的
	 * @param canvas
	 * @param ageyear
	 * @param agemonth
	 */
	private void drawActrullyAge(Canvas canvas, int ageyear, double agemonth,String descript) {
		// 绘制
		Paint linePaint = new Paint();
		linePaint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 12));
		linePaint.setStrokeWidth(MyUtils.dip2px(MyUtils.getContext(), 1));
		linePaint.setColor(colors[0]);
		//计算高度
		float y = (float) (bottom - (12 * (ageyear - 3) + agemonth) * ageSpace);
		String text = "实龄线";
		// Ages past 6 years are pinned to topSpace, one tick above the 6岁 tick, with descript
		// drawn 15dp above and left-aligned with the 实龄线 label. Ages under 3 are pinned to bottom,
		// and exactly 6 years 0 months lands on the 6岁 tick.
		if(ageyear > 6){
			y = topSpace;
			canvas.drawText(descript, leftS - lightLineLengh * 2-10-linePaint.measureText(text) , y-MyUtils.dip2px(MyUtils.getContext(), 15), linePaint);
		}else if(ageyear == 6 && agemonth > 0){
			y = topSpace;
			canvas.drawText(descript, leftS - lightLineLengh * 2-10-linePaint.measureText(text) , y-MyUtils.dip2px(MyUtils.getContext(), 15), linePaint);
		}else if(ageyear < 3){
			y = bottom;
		}
		
		// The line reaches the long tick ends on both sides, and its label sits left of the left
		// long ticks with its baseline halfTextHeight below the line.
		canvas.drawLine(leftS - lightLineLengh * 2, y, rightE + lightLineLengh
				* 2, y, linePaint);
		
		canvas.drawText(text, leftS - lightLineLengh * 2-10-linePaint.measureText(text) ,
				halfTextHeight + y, linePaint);
	}

	/***
	 * 底下学科和艺术科
	 * @param canvas
	 * @param paint
	 * @param projectListArr
	 * @param artListArr
	 * @param maxLen
	 */
	private void drawOrtherText(Canvas canvas, Paint paint,
			String[] projectListArr, String[] artListArr, int maxLen) {
		// 遍历，绘制分区间线以及分数
		paint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 10));
		for (int i = 0; i < projectListArr.length; i++) {
			// rowOffset restarts per project, so each column's lines begin 18dp under bottom and
			// step down 15dp.
			int rowOffset = 18;
			String[] textLines = projectListArr[i].split(",");
			for (int j = 0; j < textLines.length; j++) {
				float textleft = leftS + (i + 1) * spaitem
						- paint.measureText(textLines[j]) / 2;
				float texty = bottom + MyUtils.dip2px(MyUtils.getContext(), rowOffset);
				canvas.drawText(textLines[j], textleft, texty, paint);
				// 每一行往下移
				rowOffset += 15;
			}

			// 绘制最后一行的ART，ACHIEVEMENT,....
			float textleft3 = leftS + (i + 1) * spaitem
					- paint.measureText(artListArr[i]) / 2;
			// Every art label uses maxLen instead of its own line count, so all of them align one
			// row below the tallest block. artListArr needs at least projectListArr.length
			// entries.
			float texty3 = bottom + MyUtils.dip2px(MyUtils.getContext(), maxLen
					* 15 + 18);
			canvas.drawText(artListArr[i], textleft3, texty3, paint);
		}
	}

	/** 画分数的画笔 */
	private Paint scorePaint;
	/** 特殊指示线是否已经画完 */
	private boolean isdraw;
	/** 4岁和5岁刻度的y坐标 */
	private int fourY = bottom - ageSpace * 12;
	/**
	 * The 5-year tick, 24 ticks above bottom, while fourY is 12 above; format bands start at
	 * bottom, fourY and fiveY.
	 */
	private int fiveY = bottom - ageSpace * 24;
	/**
	 * Top tick, 36 ticks above bottom, which is one ageSpace under topSpace.
	 */
	private int sixY = topSpace + ageSpace;
	/**
	 * Short tick length; long ticks are twice this, and score markers use a quarter of it.
	 */
	private int lightLineLengh = MyUtils.dip2px(MyUtils.getContext(), 8);

	/***
	 * 
	 * @param format
	 *            第一块,第二小块，第三小块的点数，如{2,3,3}
	 * @param left
	 *            x 坐标
	 * @param canvas
	 * @param paint
	 * @param last
	 * @param scoreList
	 *            该项目的score列表
	 */
	private void drawHealthLines(int[] format, int left, Canvas canvas,
			Paint paint, boolean last, List<Integer> scoreList,
			boolean isLowestProject, int targetScore) {

		// Each band covers one year (12 ticks) with its points spaced evenly, so a band's last
		// point lands on the next year tick. Example {2,3,3}: band 0 steps 6*ageSpace up to fourY,
		// and band 1 steps 4*ageSpace up from fourY.
		for (int i = 0; i < format.length; i++) {
			if (format[i] == 0) {
				continue;
			}
			float iSpacing = (12 * ageSpace + 0.0f) / format[i];
			if (i == 0) {
				drawLittle(0, iSpacing, left, bottom, format[i], canvas, paint,
						last, scoreList, isLowestProject, targetScore);
			} else if (i == 1) {
				drawLittle(format[0], iSpacing, left, fourY, format[i], canvas,
						paint, last, scoreList, isLowestProject, targetScore);
			} else {
				// Any index from 2 upward starts at fiveY and numbers after the first two bands.
				drawLittle(format[0] + format[1], iSpacing, left, fiveY, format[i],
						canvas, paint, last, scoreList, isLowestProject, targetScore);
			}
		}

	}

	/***
	 * 
	 * @param start
	 *            分数的开始位置
	 * @param iSpacing
	 *            间隔
	 * @param left
	 *            左边的起点
	 * @param bot
	 *            竖直位置
	 * @param count
	 *            个数
	 * @param canvas
	 * @param paint
	 * @param last
	 * @param scoreList
	 * @param isLowestProject
	 * @param targetScore
	 */
	private void drawLittle(int start, float iSpacing, int left, int bot,
			int count, Canvas canvas, Paint paint, boolean last,
			List<Integer> scoreList, boolean isLowestProject, int targetScore) {
		// Four floats (x0, y0, x1, y1) per tick, all drawn in one drawLines call.
		float[] ponits = new float[count * 4];
		// 画刻度短线和序号
		for (int i = 0; i < count; i++) {
			// start is the count of earlier bands' points, so labels run across bands as start + i
			// + 1, and in the last column even numbers go right of the line while odd stay left.
			if (last && (start + i + 1) % 2 == 0) {
				ponits[i * 4] = left;
				ponits[i * 4 + 1] = bot - (i + 1) * iSpacing;
				ponits[i * 4 + 2] = left + lightLineLengh / 2;
				ponits[i * 4 + 3] = bot - (i + 1) * iSpacing;
				canvas.drawText(start + i + 1 + "", left + lightLineLengh / 2
						+ 10, bot - (i + 1) * iSpacing + halfTextHeight / 2,
						paint);
			} else {
				ponits[i * 4] = left - lightLineLengh/2;
				ponits[i * 4 + 1] = bot - (i + 1) * iSpacing;
				ponits[i * 4 + 2] = left ;
				ponits[i * 4 + 3] = bot - (i + 1) * iSpacing;
				// Right-aligned: the number ends 10 px left of the tick's left end.
				canvas.drawText(start + i + 1 + "", left - lightLineLengh / 2
						- 10 - paint.measureText((start + i + 1) + ""), bot
						- (i + 1) * iSpacing + halfTextHeight / 2, paint);
			}

		}
		canvas.drawLines(ponits, paint);
		// 画分数
		for (int i = 0; i < count; i++) {
			// Indexed by the global point number minus one, so scoreList needs at least as many
			// entries as the format has points.
			int curScore = scoreList.get(start + i);
			drawScore(curScore, left, bot - (i + 1) * iSpacing, canvas);
			// Only calculate2's project draws the indicator, at its first point scanning bands
			// bottom up whose score equals targetScore, and isdraw blocks later matches.
			if (isLowestProject && !isdraw) {
				if (curScore == targetScore) {
					// 绘制
					Paint linePaint = new Paint();
					linePaint.setTextSize(MyUtils.dip2px(MyUtils.getContext(),
							12));
					linePaint.setStrokeWidth(MyUtils.dip2px(
							MyUtils.getContext(), 1));
					linePaint.setColor(colors[1]);
					float y = bot - (i + 1) * iSpacing;
					canvas.drawLine(leftS - lightLineLengh * 2, y, rightE
							+ lightLineLengh * 2, y, linePaint);
					// The second line sits half a year (6 ticks) above the match, clamped so it
					// never rises above the 6岁 tick.
					float y2 = y - 6*ageSpace;
					if(y2 < topSpace + ageSpace){
						y2 = topSpace + ageSpace;
					}
					canvas.drawLine(leftS - lightLineLengh * 2, y2, rightE
							+ lightLineLengh * 2, y2, linePaint);
					isdraw = true;
				}
			}
		}
	}

	/***
	 * 画分数
	 * 
	 * @param curScore
	 * @param left
	 * @param y
	 * @param canvas
	 */
	private void drawScore(int curScore, int left, float y, Canvas canvas) {
		if (scorePaint == null) {
			scorePaint = new Paint();
			scorePaint.setStrokeWidth(3);
			scorePaint.setAntiAlias(true);
			scorePaint.setStyle(Paint.Style.FILL);
		}
		// Reset on every call because the ring branch leaves the colour white.
		scorePaint.setColor(colors[1]);
		// 一个圆1
		if (curScore == 0) {
			return;
		}
		if (curScore == 1) {
			canvas.drawCircle(left, y, lightLineLengh / 4, scorePaint);
			return;
		}
		// 一个空心的圆---------------3
		if (curScore == 3) {
			canvas.drawCircle(left, y, lightLineLengh / 4, scorePaint);
			scorePaint.setColor(Color.WHITE);
			// A white disc 3 px smaller inside the filled one leaves a ring.
			canvas.drawCircle(left, y, lightLineLengh / 4 - 3, scorePaint);
			return;
		}

		// 两条相交的文字+
		if (curScore == 2) {
			canvas.drawLine(left, y - lightLineLengh / 4, left, y
					+ lightLineLengh / 4, scorePaint);
			canvas.drawLine(left - lightLineLengh / 4, y, left + lightLineLengh
					/ 4, y, scorePaint);
		}
		// 一个三角
		if (curScore == 4) {
			Path path = new Path();
			path.moveTo(left, y - lightLineLengh / 4);
			path.lineTo(left + lightLineLengh / 4, y + lightLineLengh / 4);
			path.lineTo(left - lightLineLengh / 4, y + lightLineLengh / 4);
			path.close();
			canvas.drawPath(path, scorePaint);
		}
	}

	/***
	 * 各项目的垂直线
	 * 
	 * @param allFormat
	 * @return
	 */
	private float[] getAllVerLine(int[][] allFormat) {
		float[] pts = new float[allFormat.length * 4];
		// i runs 1..n, matching drawHealthLines' (i + 1) for a zero-based index.
		for (int i = 1; i < allFormat.length + 1; i++) {
			pts[i * 4 - 4] = leftS + spaitem * i;
			pts[i * 4 + 1 - 4] = topSpace;
			pts[i * 4 + 2 - 4] = leftS + spaitem * i;
			pts[i * 4 + 3 - 4] = bottom;
		}
		return pts;
	}

	/***
	 * 从1分开始依次查找，得到分数最低点所在的项目和目标分数
	 * 
	 * @param scores
	 * @param allFormat
	 * @return
	 */
	public int[] calculate2(List<List<Integer>> scores, int[][] allFormat) {
		int[] result = new int[2];
		int lesLispos = -1;
		float curBom = 0f;
		int allLestPos = -1;
		int targetScore = 0;
		// Tries score values 1, 2, 3 and up, stopping at the first value found in any project or
		// at 5. Each project reports the index of its first matching point, and the smallest index
		// wins.
		while (lesLispos == -1 && targetScore < 5) {
			targetScore++;
			// 先找到最低刻度的点
			for (int i = 0; i < scores.size(); i++) {
				List<Integer> scoreitem = scores.get(i);
				int curLesPos = -1;
				for (int j = 0; j < scoreitem.size(); j++) {

					int sc = scoreitem.get(j);
					// 找到第一个这个值的，记录，然后垮出遍历
					if (sc == targetScore) {
						curLesPos = j;
						break;
					}
				}
				MyHttpUtils.log("当前分数targetScore:" + targetScore);
				MyHttpUtils.log("记录的最低点:" + allLestPos);
				MyHttpUtils.log("当前最低点的值:" + curLesPos);
				if (curLesPos == -1) {
					continue;
				} else {
					// The point's y breaks ties between equal indexes, with the strictly larger y,
					// lower on screen, winning. Example: formats {2,...} and {4,...} both matching
					// at index 0 give bottom - 6*ageSpace and bottom - 3*ageSpace, so the second
					// project wins.
					float newBom = getPosLineHeightVerLine(allFormat, i,
							curLesPos + 1);
					if (curLesPos == -1) {
						continue;
					} else {
						// 分数最低点更低
						if (allLestPos == -1) {
							allLestPos = curLesPos;
							curBom = newBom;
							lesLispos = i;
						} else if (allLestPos > curLesPos) {
							allLestPos = curLesPos;
							curBom = newBom;
							lesLispos = i;
						} else {
							// 如果最低点相同，计算谁的顶部更低
							if (allLestPos == curLesPos) {
								if (curBom < newBom) {
									allLestPos = curLesPos;
									curBom = newBom;
									lesLispos = i;
								}
							}

						}
					}
				}
			}
		}

		result[0] = lesLispos;
		result[1] = targetScore;
		// Once the search reaches 5, the project index is forced to 0 whether or not a 5 was
		// found, so with no match at all the result is {0, 5}.
		if (targetScore == 5) {
			result[0] = 0;
			result[1] = targetScore;
		}
		return result;
	}

	/***
	 * 获取柱状图的顶部高度
	 * 
	 * @param allFormat
	 * @param which
	 *            第几个垂直的线
	 * @param pointPos
	 *            从下到上第几个点，从1开始
	 * @return
	 */
	private float getPosLineHeightVerLine(int[][] allFormat, int which,
			int pointPos) {
		float linePos = 0;
		// 获取到是哪一个竖直tiao
		int[] curList = allFormat[which];
		// 超过总点数就按总点数算
		if (pointPos > (curList[0] + curList[1] + curList[2])) {
			pointPos = curList[0] + curList[1] + curList[2];
		}
		// 小于第一块的坐标
		if (pointPos <= curList[0]) {
			float verSpacing = (12 * ageSpace + 0.0f) / curList[0];
			linePos = bottom - (pointPos * verSpacing);
		} else if (pointPos <= (curList[1] + curList[0])) {
			float verSpacing = (12 * ageSpace + 0.0f) / curList[1];
			linePos = fourY - ((pointPos - curList[0]) * verSpacing);
		} else {
			float verSpacing = (12 * ageSpace + 0.0f) / curList[2];
			linePos = fiveY - ((pointPos - curList[1] - curList[0]) * verSpacing);
		}
		return linePos;
	}

	/***
	 * 柱状图上面的月龄线
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawAgeLightLine(Canvas canvas, Paint paint) {
		// -----------------------------------2----------------------------
		// 画左边线
		float[] pts = getLinesPonit(true, canvas, paint);
		canvas.drawLines(pts, paint);
		// 右边线
		float[] pts2 = getLinesPonit(false, canvas, paint);
		canvas.drawLines(pts2, paint);

	}

	/***
	 * 计算左边以及右边灰色线的点位置
	 * 
	 * @param left
	 * @return
	 */
	private float[] getLinesPonit(boolean left, Canvas canvas, Paint paint) {
		// Ticks 0..36 rise from bottom, and every sixth is long, giving seven labelled half-year
		// ticks that match ages[i / 6].
		int needCount = agecount * 4;
		float[] pts = new float[needCount];
		// 每边画37个刻度，每6个一个长刻度
		for (int i = 0; i < agecount; i++) {
			if (left) {
				pts[i * 4] = i % 6 == 0 ? (leftS - lightLineLengh * 2)
						: (leftS - lightLineLengh);
				pts[i * 4 + 1] = bottom - ageSpace * i;
				pts[i * 4 + 2] = leftS;
				pts[i * 4 + 3] = bottom - ageSpace * i;
				// 添加一行文字
				if (i % 6 == 0) {
					// Right-aligned by the width of the full label, though only its first
					// character, the digit, is drawn here.
					int textleft = (int) (leftS - 10 - lightLineLengh * 2 - paint
							.measureText(ages[i / 6]));
					canvas.drawText(ages[i / 6].substring(0, 1), textleft,
							bottom - ageSpace * i + halfTextHeight*0.8f, paint);
					// Odd i / 6 are half years, so a 1-over-2 fraction follows the digit and 岁
					// starts at the fraction's right edge; whole years put 岁 halfTextHeight after
					// the digit.
					if (((i / 6) % 2) == 1) {
						float drawHalfRight = drawHalf(textleft + paint
								.measureText("岁") * 0.7f, bottom - ageSpace
								* i, canvas);
						canvas.drawText("岁", drawHalfRight,
								bottom - ageSpace*i + halfTextHeight*0.8f, paint);
					} else {
						canvas.drawText("岁", halfTextHeight + textleft,
								bottom - ageSpace*i + halfTextHeight*0.8f, paint);

					}
				}
			} else {
				pts[i * 4] = rightE;
				pts[i * 4 + 1] = bottom - ageSpace * i;
				pts[i * 4 + 2] = i % 6 == 0 ? (rightE + lightLineLengh * 2)
						: (rightE + lightLineLengh);
				pts[i * 4 + 3] = bottom - ageSpace * i;
				// 添加一行文字
				if (i % 6 == 0) {
					// Right-side labels start 10 px past the long tick end and are left-aligned.
					int textleft = rightE + lightLineLengh * 2 + 10;
					canvas.drawText(ages[i / 6].substring(0, 1), textleft,
							bottom - ageSpace * i + halfTextHeight*0.8f, paint);
					if (((i / 6) % 2) == 1) {
						float drawHalfRight = drawHalf(textleft + paint
								.measureText("岁") * 0.7f, bottom - ageSpace
								* i, canvas);
						canvas.drawText("岁", drawHalfRight,
								bottom - ageSpace*i + halfTextHeight*0.8f, paint);
					} else {
						canvas.drawText("岁", halfTextHeight + textleft,
								bottom - ageSpace*i + halfTextHeight*0.8f, paint);

					}
				}
			}

		}
		return pts;
	}

	/***
	 * 分成上下两分,形似 1 2
	 */
	private float drawHalf(float x, int y, Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(MyUtils.dip2px(MyUtils.getContext(), 10));
		paint.setColor(linecolor);
		paint.setStrokeWidth(2);
		// The bar is 1.75*halfTextHeight long at the tick's y, with 1 above and 2 below, and its
		// right end is returned so the label can continue after it.
		canvas.drawLine(x, y, x + halfTextHeight * 1.75f, y, paint);
		canvas.drawText("1", halfTextHeight / 3 + x, y - halfTextHeight / 2,
				paint);
		canvas.drawText("2", halfTextHeight / 3 + x, halfTextHeight * 2 + y - 5,
				paint);
		return halfTextHeight * 1.75f + x;
	}

	/***
	 * 将布局转化成bitamp后绘制
	 * 
	 * @param view
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap getViewBitmap(View view, int width, int height) {
		Bitmap bitmap = null;
		if (view != null) {
			view.clearFocus();
			view.setPressed(false);
			// Cache flag, cache background colour and alpha are saved, set for an opaque snapshot,
			// and restored after the copy.
			boolean willNotCache = view.willNotCacheDrawing();
			view.setWillNotCacheDrawing(false);

			// Reset the drawing cache background color to fully transparent
			// for the duration of this operation
			int color = view.getDrawingCacheBackgroundColor();
			view.setDrawingCacheBackgroundColor(0);
			float alpha = view.getAlpha();
			view.setAlpha(1.0f);

			if (color != 0) {
				view.destroyDrawingCache();
			}
			// EXACTLY specs force the given size whatever the layout requests.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
					View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
					View.MeasureSpec.EXACTLY);
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, width, height);
			view.buildDrawingCache();
			Bitmap cacheBitmap = view.getDrawingCache();
			if (cacheBitmap == null) {
				Log.e("view.ProcessImageToBlur", "failed getViewBitmap("
						+ view + ")", new RuntimeException());
				return null;
			}
			bitmap = Bitmap.createBitmap(cacheBitmap);

			// Restore the view
			view.setAlpha(alpha);
			view.destroyDrawingCache();
			view.setWillNotCacheDrawing(willNotCache);
			view.setDrawingCacheBackgroundColor(color);
		}
		return bitmap;
	}

	/**
	 * One label per long tick, 3 to 6 years in half-year steps.
	 */
	private String[] ages = new String[] { "3岁", "3岁半", "4岁", "4岁半", "5岁",
			"5岁半", "6岁" };
}
