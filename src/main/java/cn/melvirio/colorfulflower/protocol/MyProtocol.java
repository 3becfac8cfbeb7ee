/*
 * Turns server JSON into the app's bean lists and stores the signed-in user's profile. Each parse
 * method walks its array by index and returns a new list in the same order. Scalars are read with
 * opt calls, so a missing field becomes "" or 0, while nested arrays and objects are fetched with
 * get calls that throw JSONException and abort the whole parse. The "show" question parsers differ
 * from the blank ones by also reading each child's stored value fields to restore earlier choices
 * and extra text. saveUserInfo is the only method with side effects, writing MyApplication.mID and
 * the SpUtils preferences file.
 */
package cn.melvirio.colorfulflower.protocol;

import an.melvirio.appoaframework.utils.MyUtils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.bean.Answer;
import cn.melvirio.colorfulflower.bean.CateItem;
import cn.melvirio.colorfulflower.bean.DataTable;
import cn.melvirio.colorfulflower.bean.NewsCate;
import cn.melvirio.colorfulflower.bean.NewsData;
import cn.melvirio.colorfulflower.bean.Question;
import cn.melvirio.colorfulflower.bean.ResultTableData;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProtocol {
    /**
     * Copies the user's id into the in-memory MyApplication.mID and writes the profile fields to
     * the preferences file; commit() writes synchronously before returning. JSON keys and
     * preference keys differ (for example "nick_name" is stored under SpUtils.NICKNAME), so
     * readers must use the SpUtils constants.
     */
    public static void saveUserInfo(JSONObject jsonObj) throws JSONException {
        MyApplication.mID = jsonObj.optString("id");
        SharedPreferences sp= SpUtils.getDefaultSharedPreferences(MyUtils.getContext());
        // The avatar is stored as NetConstant.IMAGE_PATH followed by the server's relative path,
        // so a missing "avatar" still stores the bare prefix.
        sp.edit().
                putString(SpUtils.USER_ID, jsonObj.optString("id")).
                putString(SpUtils.MOBILE, jsonObj.optString("phone")).
                putString(SpUtils.NICKNAME, jsonObj.optString("nick_name")).
                putString(SpUtils.AVATAR, NetConstant.IMAGE_PATH + jsonObj.optString("avatar")).
                putString(SpUtils.SEX, jsonObj.optString("sex")).
                putString(SpUtils.SCHOOLID, jsonObj.optString("school_id")).
                putString(SpUtils.SCHOOLNAME, jsonObj.optString("school_name")).
                putString(SpUtils.SALT, jsonObj.optString("salt")).
                putString(SpUtils.GROUP, jsonObj.optString("group_id")).
                commit();
    }

    /**
     * Builds blank questions for answering. Type 3 is a fill-in question whose options are packed
     * into the first child's title; every other type gets one Answer per child, with its own id,
     * extension flag and hint.
     */
    public static List<Question> parseQuestion(JSONArray jsonArr) throws JSONException {
        List<Question> questionList = new ArrayList<Question>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObject = jsonArr.getJSONObject(i);
            Question quest = new Question();
            quest.id = jsonObject.optString("id");
            quest.type = jsonObject.optInt("type");
            quest.title = jsonObject.optString("title");
            // childList is required for every question, and for type 3 it must hold at least one
            // object, since getJSONObject(0) throws otherwise.
            JSONArray childList = jsonObject.getJSONArray("childList");
            quest.answers = new ArrayList<Answer>();
            // The first child's title holds a space-separated option line, a newline, then the
            // text to fill. Example: "red blue\nMy pick is __" gives answers "red" and "blue",
            // both carrying the child's id, and answerText "My pick is __".
            if (quest.type == 3) {
                JSONObject fillQuestion = childList.getJSONObject(0);
                String alltitle = fillQuestion.optString("title");
                // The title must contain a newline: otherwise indexOf gives -1 and substring(0,
                // -1) throws.
                int qIndex = alltitle.indexOf("\n");
                String[] quesionArr = alltitle.substring(0, qIndex).split(" ");
                String id = fillQuestion.optString("id");
                for (int j = 0; j < quesionArr.length; j++) {
                    Answer answer = new Answer();
                    answer.title = quesionArr[j];
                    answer.id = id;
                    quest.answers.add(answer);
                }
                // Everything after the first newline, so any later newlines stay in answerText.
                quest.answerText = alltitle.substring(qIndex + 1, alltitle.length());
            } else {
                for (int j = 0; j < childList.length(); j++) {
                    JSONObject itemObj = childList.getJSONObject(j);
                    Answer answer = new Answer();
                    answer.title = itemObj.optString("title");
                    answer.id = itemObj.optString("id");
                    // True only for the exact string "1"; a missing key reads as "" and gives
                    // false.
                    answer.is_extend = itemObj.optString("is_extend").equals("1") ? true : false;
                    answer.hint = itemObj.optString("extend_name");
                    quest.answers.add(answer);
                }
            }
            questionList.add(quest);
        }
        return questionList;
    }

    /**
     * Same layout as parseQuestion, but rebuilds questions with the user's saved answers read from
     * each child's "value".
     */
    public static List<Question> parseShowQuestion(JSONArray jsonArr) throws JSONException {
        List<Question> questionList = new ArrayList<Question>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObject = jsonArr.getJSONObject(i);
            Question quest = new Question();
            quest.id = jsonObject.optString("id");
            quest.type = jsonObject.optInt("type");
            quest.title = jsonObject.optString("title");
            JSONArray childList = jsonObject.getJSONArray("childList");
            quest.answers = new ArrayList<Answer>();
            if (quest.type == 3) {
                JSONObject fillQuestion = childList.getJSONObject(0);
                // The trimmed value holds the options before the first "A." and the remainder from
                // "A." on. Example: "red blue A.some text" gives "red blue ", split into "red" and
                // "blue" (split drops the trailing empty string), and answerText "A.some text",
                // which keeps the "A." prefix. The value must contain "A.", or substring(0, -1)
                // throws.
                String alltitle = fillQuestion.optString("value").trim();
                int qIndex = alltitle.indexOf("A.");
                String[] quesionArr = alltitle.substring(0, qIndex).split(" ");
                String id = fillQuestion.optString("id");
                for (int j = 0; j < quesionArr.length; j++) {
                    Answer answer = new Answer();
                    answer.title = quesionArr[j];
                    answer.id = id;
                    quest.answers.add(answer);
                }
                quest.answerText = alltitle.substring(qIndex, alltitle.length());
            } else {
                for (int j = 0; j < childList.length(); j++) {
                    JSONObject itemObj = childList.getJSONObject(j);
                    Answer answer = new Answer();
                    answer.title = itemObj.optString("title");
                    answer.id = itemObj.optString("id");
                    // value is a comma-separated list of chosen answer ids; this answer is marked
                    // selected when its own id appears exactly. Example: value "12,15" selects id
                    // "15" but not id "1".
                    String[] sls = itemObj.optString("value").trim().split(",");
                    for (int k = 0; k < sls.length; k++) {
                        if (sls[k].equals(answer.id)) {
                            answer.isSelect = true;
                            break;
                        }
                    }
                    answer.is_extend = itemObj.optString("is_extend").equals("1") ? true : false;
                    answer.hint = itemObj.optString("extend_name");
                    // The trimmed extra text typed for an extendable option.
                    answer.extend = itemObj.optString("extend_value").trim();
                    quest.answers.add(answer);
                }
            }
            questionList.add(quest);
        }
        return questionList;
    }

    /**
     * Like parseQuestion but with no type-3 branch: every type, fill-in included, gets one Answer
     * per child.
     */
    public static List<Question> parseQuestion2(JSONArray jsonArr) throws JSONException {
        List<Question> questionList = new ArrayList<Question>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObject = jsonArr.getJSONObject(i);
            Question quest = new Question();
            quest.id = jsonObject.optString("id");
            quest.type = jsonObject.optInt("type");
            quest.title = jsonObject.optString("title");
            JSONArray childList = jsonObject.getJSONArray("childList");
            quest.answers = new ArrayList<Answer>();
            for (int j = 0; j < childList.length(); j++) {
                JSONObject itemObj = childList.getJSONObject(j);
                Answer answer = new Answer();
                answer.title = itemObj.optString("title");
                answer.id = itemObj.optString("id");
                answer.is_extend = itemObj.optString("is_extend").equals("1") ? true : false;
                answer.hint = itemObj.optString("extend_name");
                // An empty or missing extend_name falls back to the title, so the hint is empty
                // only when the title is too.
                if (TextUtils.isEmpty(answer.hint)) {
                    answer.hint = answer.title;
                }
                quest.answers.add(answer);
            }
            questionList.add(quest);
        }
        return questionList;
    }

    /**
     * Combines parseQuestion2's layout with answers restored from each child's value.
     */
    public static List<Question> parseShowQuestion2(JSONArray jsonArr) throws JSONException {
        List<Question> questionList = new ArrayList<Question>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObject = jsonArr.getJSONObject(i);
            Question quest = new Question();
            quest.id = jsonObject.optString("id");
            quest.type = jsonObject.optInt("type");
            quest.title = jsonObject.optString("title");
            JSONArray childList = jsonObject.getJSONArray("childList");
            quest.answers = new ArrayList<Answer>();
            for (int j = 0; j < childList.length(); j++) {
                JSONObject itemObj = childList.getJSONObject(j);
                Answer answer = new Answer();
                answer.title = itemObj.optString("title");
                answer.id = itemObj.optString("id");
                answer.is_extend = itemObj.optString("is_extend").equals("1") ? true : false;
                answer.hint = itemObj.optString("extend_name");
                if (TextUtils.isEmpty(answer.hint)) {
                    answer.hint = answer.title;
                }
                String value = itemObj.optString("value").trim();
                String extend_value = itemObj.optString("extend_value").trim();
                // For choice types, value is the comma-separated list of chosen ids and
                // extend_value the typed extra text. For type 3, value is the filled text itself
                // and goes into extend, while isSelect is left unset.
                if (quest.type != 3) {
                    String[] sls = value.split(",");
                    for (int k = 0; k < sls.length; k++) {
                        if (sls[k].equals(answer.id)) {
                            answer.isSelect = true;
                            break;
                        }
                    }
                    answer.extend = extend_value;
                } else {
                    answer.extend = value;
                }
                quest.answers.add(answer);
            }
            questionList.add(quest);
        }
        return questionList;
    }

    /**
     * Builds one DataTable per element, with rows told apart by code: 0 for the optional header
     * row built from "time", 1 for the first row of "all_value", and 2 for each later row.
     */
    public static List<DataTable> parseDataTable(JSONArray jsonArr) throws JSONException {
        List<DataTable> tableList = new ArrayList<DataTable>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject objItem = jsonArr.getJSONObject(i);
            DataTable dataTable = new DataTable();
            dataTable.itemDataList = new ArrayList<ResultTableData>();
            // Both "time" and "all_value" are required arrays; either missing throws
            // JSONException.
            JSONArray timeArr = objItem.getJSONArray("time");
            if (timeArr.length() > 0) {
                ResultTableData tabledata = new ResultTableData();
                tabledata.code = 0;
                tabledata.programname = "";
                tabledata.programcode = "";
                // optString returns "" past the end of timeArr, so a header with fewer than seven
                // entries pads the rest with empty strings.
                tabledata.data1 = timeArr.optString(0);
                tabledata.data2 = timeArr.optString(1);
                tabledata.data3 = timeArr.optString(2);
                tabledata.data4 = timeArr.optString(3);
                tabledata.data5 = timeArr.optString(4);
                tabledata.data6 = timeArr.optString(5);
                tabledata.data7 = timeArr.optString(6);
                dataTable.itemDataList.add(tabledata);
            }
            JSONArray valueList = objItem.getJSONArray("all_value");
            for (int j = 0; j < valueList.length(); j++) {
                // Each row must itself be an array laid out as [programcode, programname,
                // data1..data7], so data is read from offset 2. Example: ["A1","Math","90"] gives
                // programcode "A1", programname "Math", data1 "90" and "" for data2 to data7.
                JSONArray itemJsonArray = valueList.getJSONArray(j);
                ResultTableData tabledata = new ResultTableData();
                if (j == 0) {
                    tabledata.code = 1;
                } else {
                    tabledata.code = 2;
                }
                tabledata.programcode = itemJsonArray.optString(0);
                tabledata.programname = itemJsonArray.optString(1);
                tabledata.data1 = itemJsonArray.optString(2);
                tabledata.data2 = itemJsonArray.optString(3);
                tabledata.data3 = itemJsonArray.optString(4);
                tabledata.data4 = itemJsonArray.optString(5);
                tabledata.data5 = itemJsonArray.optString(6);
                tabledata.data6 = itemJsonArray.optString(7);
                tabledata.data7 = itemJsonArray.optString(8);
                dataTable.itemDataList.add(tabledata);
            }
            tableList.add(dataTable);
        }
        return tableList;
    }

    /**
     * Builds a two-level category tree: each top-level entry needs a "children" array, and each
     * child becomes a CateItem with only an id and a name.
     */
    public static List<NewsCate> parseNewsCateList(JSONArray json) throws JSONException {
        List<NewsCate> cateList = new ArrayList<NewsCate>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            NewsCate cates = new NewsCate();
            cates.id = jsonObject.optString("id");
            cates.name = jsonObject.optString("name");
            JSONArray childArr = jsonObject.getJSONArray("children");
            cates.items = new ArrayList<CateItem>();
            for (int j = 0; j < childArr.length(); j++) {
                JSONObject childObj = childArr.getJSONObject(j);
                CateItem item = new CateItem();
                item.id = childObj.optString("id");
                item.name = childObj.optString("name");
                cates.items.add(item);
            }
            cateList.add(cates);
        }
        return cateList;
    }

    /**
     * Maps server field names onto NewsData: "summary" to description, "cover" to img and
     * "add_time" to date. img keeps the raw cover value with no path prefix, unlike the avatar in
     * saveUserInfo. The ArrayList is returned under a wildcard Collection type, which suits a
     * caller's addAll.
     */
    public static Collection<? extends NewsData> parseNewsList(JSONArray jsonArray) throws JSONException {
        List<NewsData> newsList = new ArrayList<NewsData>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            NewsData news = new NewsData();
            news.id = jsonObject.optString("id");
            news.title = jsonObject.optString("title");
            news.description = jsonObject.optString("summary");
            news.img = jsonObject.optString("cover");
            news.date = jsonObject.optString("add_time");
            newsList.add(news);
        }
        return newsList;
    }
}
