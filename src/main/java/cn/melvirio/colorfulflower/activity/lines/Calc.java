/*
 * Finds the lowest positive score present in a set of score lists and picks one list holding it,
 * returning {list index, score}. The search tries targets 1, 2, 3… until some list contains the
 * target, so it ends only if at least one list holds a positive value. calculate prefers the list
 * with the most copies of the target and breaks ties by the earliest position. calculate2 takes
 * the first list that contains it.
 */
package cn.melvirio.colorfulflower.activity.lines;

import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import java.util.List;

public class Calc
{
  public static int[] calculate(List<List<Integer>> scores)
  {
    int[] result = new int[2]; int lesLispos = -1;
    int lessCount = 0;
    float curBom = 0.0F;

    int targetScore = 0;
    while (lesLispos == -1) {
      targetScore++;
      for (int i = 0; i < scores.size(); i++) {
        List<Integer> scoreitem = scores.get(i);
        int curLesCOunt = 0;
        boolean isget = false;
        float lesspointBottom = 0.0F;
        for (int j = 0; j < scoreitem.size(); j++) {
          int sc = scoreitem.get(j).intValue();
          if (sc == targetScore) {
            curLesCOunt++;
          }
          // Records the index of the first occurrence, which is used as the tie-breaker.
          if ((!isget) && (sc == targetScore)) {
            lesspointBottom = j;
            isget = true;
          }
        }
        MyHttpUtils.log("当前分数targetScore:" + targetScore);
        MyHttpUtils.log("最低刻度lesspointBottom:" + lesspointBottom);
        // Example with [[2,1,1],[1,3,1]] and target 1: both lists have two copies, but list 1's
        // first copy is at index 0 against index 1, so the result is {1,1}.
        if (lessCount < curLesCOunt) {
          lessCount = curLesCOunt;
          lesLispos = i;
          curBom = lesspointBottom;
        } else if ((curLesCOunt != 0) && (lessCount == curLesCOunt) && (curBom > lesspointBottom)) {
          lessCount = curLesCOunt;
          lesLispos = i;
          curBom = lesspointBottom;
        }
      }
    }

    result[0] = lesLispos;
    result[1] = targetScore;
    return result;
  }

  public static int[] calculate2(List<List<Integer>> scores)
  {
    int[] result = new int[2]; int lesLispos = -1;

    int targetScore = 0;
    while (lesLispos == -1) {
      targetScore++;
      for (int i = 0; i < scores.size(); i++) {
        List<Integer> scoreitem = scores.get(i);
        for (int j = 0; j < scoreitem.size(); j++) {
          int sc = scoreitem.get(j).intValue();
          if (sc == targetScore) {
            if (lesLispos == -1) {
              lesLispos = i; // the first list holding the lowest score
            }
            // The break leaves only the inner loop; the remaining lists are still scanned but
            // cannot change the result.
            break;
          }
        }

        MyHttpUtils.log("当前分数targetScore:" + targetScore);
      }
    }

    result[0] = lesLispos;
    result[1] = targetScore;
    return result;
  }
}
