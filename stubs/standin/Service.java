/*
 * Stands in for the app's web service, which can't be had.
 *
 * The web methods themselves. State (accounts, SMS codes, children and their forms, images,
 * messages, feedback, parent feedback and analyses) is kept in memory and starts from data.json;
 * every method answers from that state. All calls are serialised through call().
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Service {

    /** The forms of each row of A27/Index03, by child type: "1" ordinary (pt_authen), "2" special (tx_authen). */
    private static final String[][] ROWS_ORDINARY = {{"A30"}, {"A25"}};
    private static final String[][] ROWS_SPECIAL = {{"A16", "A18", "A19"}, {"A20", "A21", "A23", "A29"}, {"A25"}};
    private static final int NONE = 0, PARTIAL = 1, DONE = 3;

    private final JSONObject data;
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> children = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> classes = new ArrayList<JSONObject>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private final List<JSONObject> feedback = new ArrayList<JSONObject>();
    private final JSONObject parentFeedback;   // child id -> term -> rows
    private final JSONObject analysis;         // child id -> term -> rows
    private final JSONObject scores;           // child id -> term -> {date, marks}
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private long lastUser, lastChild, lastMessage, lastFeedback, lastUpload;

    Service(JSONObject data) {
        this.data = data;
        for (Object o : arr(data, "users")) {
            JSONObject u = (JSONObject) o;
            users.put(u.getString("id"), u);
            lastUser = Math.max(lastUser, num(u.getString("id")));
        }
        for (Object o : arr(data, "children")) {
            JSONObject c = (JSONObject) o;
            children.put(c.getString("id"), c);
            lastChild = Math.max(lastChild, num(c.getString("id")));
        }
        lastChild = Math.max(lastChild, 1000);
        for (Object o : arr(data, "classes")) {
            classes.add((JSONObject) o);
        }
        for (Object o : arr(data, "messages")) {
            JSONObject m = (JSONObject) o;
            messages.add(m);
            lastMessage = Math.max(lastMessage, num(m.getString("id")));
        }
        for (Object o : arr(data, "feedback")) {
            JSONObject f = (JSONObject) o;
            feedback.add(f);
            lastFeedback = Math.max(lastFeedback, num(f.getString("id")));
        }
        parentFeedback = objOrNew(data, "parent_feedback");
        analysis = objOrNew(data, "analysis");
        scores = objOrNew(data, "scores");
        for (Object o : arr(data, "images")) {
            JSONObject im = (JSONObject) o;
            images.put(im.getString("path"), png(im.getIntValue("width"), im.getIntValue("height"),
                    Integer.parseInt(im.getString("color").replace("#", ""), 16)));
        }
    }

    // ------------------------------------------------------------------ dispatch

    synchronized JSONObject call(String method, Map<String, String> form, String host) {
        Req r = new Req(form);
        switch (method) {
            case "A01_GetVerifyCode": return a01(r);
            case "A02_GetUserAgreement": return ok("", obj("contents", b64(text("user_agreement"))));
            case "A03_Register": return a03(r);
            case "A04_UserLogin": return a04(r);
            case "A05_ResetPwd": return a05(r);
            case "A06_GetUserInfo": return a06(r);
            case "A07_EditUserInfo": return a07(r);
            case "A08_VerifyPwd": return a08(r);
            case "A09_UpdatePhone": return a09(r);
            case "A10_UpdatePwd": return a10(r);
            case "A11_FeedBack": return a11(r);
            case "A12_GetAboutUs": return ok("", data.getJSONObject("about_us"));
            case "A13_GetMessageList": return a13(r);
            case "A14_GetMessageInfo": return a14(r);
            case "A15_GetEnrolmentAgreement": return ok("", obj("contents", b64(text("enrolment_agreement"))));
            case "A16_ChildrenConsult1": return a16(r);
            case "A17_GetConsultOption": return a17(r);
            case "A18_ChildrenConsult2": return a18(r);
            case "A19_ChildrenConsult3": return a19(r);
            case "A20_ChildrenBase1": return a20(r);
            case "A21_ChildrenBase2": return a21(r);
            case "A22_GetConsultOption": return a22(r);
            case "A23_ChildrenBase3": return a23(r);
            case "A24_GetSecrecyAgreement": return ok("", obj("contents", b64(text("secrecy_agreement"))));
            case "A25_UpdatePhoto": return a25(r);
            case "A26_GetSchoolList": return okList("", arr(data, "schools"));
            case "A27_GetAuthentication": return a27(r);
            case "A28_GetEducationDegree": return okList("", arr(data, "education_degrees"));
            case "A29_ChildrenBase4": return a29(r);
            case "A30_ChildrenBasePt": return a30(r);
            case "A31_GetPlace": return okList("", arr(data, "places"));
            case "Index01_GetBanner": return index01();
            case "Index02_GetChildrenList": return index02(r);
            case "Index03_GetChildrenRelation": return index03(r);
            case "Index04_GetChildrenInfo": return index04(r);
            case "Index05_GetChildrenInfo2": return index05(r);
            case "Index06_GetChildrenInfo3": return index06(r);
            case "Index07_GetChildrenBase": return index07(r);
            case "Index08_GetChildrenBase2": return index08(r);
            case "Index09_GetChildrenBase3": return index09(r);
            case "Index10_GetChildrenBase4": return index10(r);
            case "Index11_GetChildrenBase4": return index11(r);
            case "Index12_GetClassRoom": return index12(r);
            case "Index14_GetAdminTeacher": return index14(r);
            case "Index15_ParentFeedback": return saveRows(r, parentFeedback, "parent_feedback");
            case "Index16_GetIsFeedbackAndAnalysis": return index16(r);
            case "Index17_GetParentFeedBack": return readRows(r, parentFeedback, "该学期暂无家长反馈");
            case "Index18_GetTeacherAnalysis": return readRows(r, analysis, "该学期暂无结果分析");
            case "Index19_TeacherAnalysis": return saveRows(r, analysis, "analysis");
            case "Index20_GetScoringList": return index20(r);
            case "Index21_GetComprehensiveChart": return index21(r);
            case "Index22_GetFieldChart": return index22(r);
            case "Index23_GetChildrenBasePt": return index23(r);
            case "News01_GetNewsCategory": return okList("", arr(data, "news_categories"));
            case "News02_GetNewsList": return news02(r, host);
            case "News03_GetNewsInfo": return news03(r);
            default: return fail(404, "接口不存在：" + method);
        }
    }

    synchronized byte[] image(String path) {
        return images.get(path);
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject a01(Req r) {
        String phone = r.t("phone");
        if (!validPhone(phone)) {
            return fail(400, "请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code goes to the phone alone, never into the reply. Standing in for the SMS
        // gateway: printed, and kept JVM-wide (standin.sms.<phone>) for whoever holds that phone.
        System.out.println("stand-in SMS to " + phone + ": " + code);
        System.setProperty("standin.sms." + phone, code);
        return ok("验证码已发送");
    }

    /** Null when the form's code is the one last sent to the phone, else the refusal. */
    private JSONObject codeRefused(Req r, String phone) {
        String sent = smsCodes.get(phone);
        if (sent == null) {
            return fail(201, "请先获取验证码");
        }
        return sent.equals(r.t("code")) ? null : fail(201, "验证码错误");
    }

    private JSONObject a03(Req r) {
        String phone = r.t("phone");
        String pwd = r.s("pwd");
        if (!validPhone(phone)) {
            return fail(400, "请输入正确的手机号");
        }
        if (pwd.isEmpty()) {
            return fail(400, "请输入密码");
        }
        if (userByPhone(phone) != null) {
            return fail(201, "该手机号已注册，请直接登录");
        }
        JSONObject refused = codeRefused(r, phone);
        if (refused != null) {
            return refused;
        }
        JSONObject u = obj("id", String.valueOf(++lastUser), "phone", phone, "pwd", pwd, "nick_name", "",
                "avatar", "", "sex", "0", "school_id", "", "group_id", "0",
                "salt", Integer.toHexString(0x100000 + random.nextInt(0xEFFFFF)), "add_time", now());
        users.put(u.getString("id"), u);
        smsCodes.remove(phone);
        message(u.getString("id"), "welcome", null);
        return ok("注册成功");
    }

    private JSONObject a04(Req r) {
        JSONObject u = userByPhone(r.t("phone"));
        if (u == null) {
            return fail(201, "该手机号尚未注册");
        }
        if (!u.getString("pwd").equals(r.s("pwd"))) {
            return fail(201, "密码错误");
        }
        return ok("登录成功", userRow(u));
    }

    private JSONObject a05(Req r) {
        JSONObject u = userByPhone(r.t("phone"));
        if (u == null) {
            return fail(201, "该手机号尚未注册");
        }
        if (r.s("new_pwd").isEmpty()) {
            return fail(400, "请输入新密码");
        }
        JSONObject refused = codeRefused(r, u.getString("phone"));
        if (refused != null) {
            return refused;
        }
        u.put("pwd", r.s("new_pwd"));
        smsCodes.remove(u.getString("phone"));
        return ok("密码重置成功，请重新登录");
    }

    private JSONObject a06(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        if (u == null) {
            return fail(201, "用户不存在");
        }
        return ok("", userRow(u));
    }

    private JSONObject a07(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        if (u == null) {
            return fail(201, "用户不存在");
        }
        String avatar = r.s("avatar");
        String path = null;
        if (!avatar.trim().isEmpty()) {
            path = storeImage(avatar, "avatar_" + u.getString("id"));
            if (path == null) {
                return fail(400, "头像图片无法识别，请重新选择");
            }
        }
        if (r.has("nick_name")) {
            u.put("nick_name", r.t("nick_name"));
        }
        String sex = r.t("sex");
        if (sex.equals("1") || sex.equals("2")) { // "0" = not picked: keep what is stored
            u.put("sex", sex);
        }
        if (path != null) {
            u.put("avatar", path);
        }
        return ok("保存成功");
    }

    private JSONObject a08(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        if (u == null) {
            return fail(201, "用户不存在");
        }
        return u.getString("pwd").equals(r.s("pwd")) ? ok("验证成功") : fail(201, "密码错误");
    }

    private JSONObject a09(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        String phone = r.t("phone");
        if (u == null) {
            return fail(201, "用户不存在");
        }
        if (!validPhone(phone)) {
            return fail(400, "请输入正确的手机号");
        }
        if (phone.equals(u.getString("phone"))) {
            return fail(201, "新手机号与当前绑定的手机号相同");
        }
        if (userByPhone(phone) != null) {
            return fail(201, "该手机号已被其他账号绑定");
        }
        JSONObject refused = codeRefused(r, phone);
        if (refused != null) {
            return refused;
        }
        u.put("phone", phone);
        smsCodes.remove(phone);
        return ok("手机号更换成功");
    }

    private JSONObject a10(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        if (u == null) {
            return fail(201, "用户不存在");
        }
        if (!u.getString("pwd").equals(r.s("old_pwd"))) {
            return fail(201, "原密码错误");
        }
        if (r.s("new_pwd").isEmpty()) {
            return fail(400, "请输入新密码");
        }
        u.put("pwd", r.s("new_pwd"));
        return ok("密码修改成功");
    }

    private JSONObject a11(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        String text = r.t("contents");
        if (u == null) {
            return fail(201, "用户不存在");
        }
        if (text.isEmpty()) {
            return fail(400, "请输入反馈内容");
        }
        if (text.length() > 500) {
            return fail(400, "反馈内容不能超过500字");
        }
        feedback.add(obj("id", String.valueOf(++lastFeedback), "user_id", u.getString("id"), "contents", text,
                "add_time", now()));
        message(u.getString("id"), "feedback", new String[]{"{text}", text.length() > 30 ? text.substring(0, 30) + "…" : text});
        return ok("提交成功，感谢您的反馈");
    }

    private JSONObject a13(Req r) {
        String uid = r.t("user_id");
        List<Object> mine = new ArrayList<Object>();
        for (int i = messages.size() - 1; i >= 0; i--) { // newest first
            JSONObject m = messages.get(i);
            if (uid.equals(m.getString("user_id"))) {
                mine.add(obj("id", m.getString("id"), "title", m.getString("title"), "contents", m.getString("contents"),
                        "add_time", m.getString("add_time"), "is_read", m.getString("is_read")));
            }
        }
        return okList("", page(mine, r, 50));
    }

    private JSONObject a14(Req r) {
        String id = r.t("msg_id");
        for (JSONObject m : messages) {
            if (m.getString("id").equals(id)) {
                m.put("is_read", "1");
                String html = "<h4>" + esc(m.getString("title")) + "</h4><p>" + esc(m.getString("contents"))
                        + "</p><p style=\"color:#999999\">" + esc(m.getString("add_time")) + "</p>";
                return ok("", obj("contents", b64(html)));
            }
        }
        return reply(201, "消息不存在", obj("contents", ""));
    }

    // ------------------------------------------------------------------ enrolment forms

    private JSONObject a16(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        if (u == null) {
            return fail(201, "用户不存在");
        }
        String missing = firstEmpty(r, new String[]{"name", "gender", "birthday", "together", "area", "address",
                "guardian", "barrier_type"}, new String[]{"儿童姓名", "性别", "出生日期", "家中同住人", "省市县区",
                "详细地址", "监护人信息", "障碍类型"});
        if (missing != null) {
            return fail(400, "请填写" + missing);
        }
        JSONArray guardians = parseArray(r.s("guardian"));
        if (guardians == null || guardians.isEmpty()) {
            return fail(400, "监护人信息格式不正确");
        }
        JSONArray g = new JSONArray();
        for (Object o : guardians) {
            JSONObject x = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
            g.add(obj("name", str(x, "name"), "phone", str(x, "phone"), "relation", str(x, "relation"),
                    "workplace", str(x, "workplace")));
        }
        JSONObject form = pick(r, "name", "gender", "birthday", "together", "area", "address");
        form.put("guardian", g);
        form.putAll(pick(r, "father_email", "mother_email", "barrier_type", "find_age", "confirmed_institutions",
                "confirmed_result"));
        JSONObject c = currentChild(u.getString("id"), "2");
        submit(c, "A16", form);
        return ok("提交成功", obj("children_id", c.getString("id")));
    }

    private JSONObject a17(Req r) {
        JSONObject set = data.getJSONObject("consult_questions").getJSONObject(r.t("group"));
        if (set == null) {
            return fail(400, "问卷分组不存在");
        }
        return okList("", set.getJSONArray("questions"));
    }

    private JSONObject a18(Req r) {
        JSONObject c = ownChild(r.t("children_id"), r.t("user_id"));
        String group = r.t("group");
        if (c == null) {
            return fail(400, "儿童资料不存在，请先填写基本情况");
        }
        if (data.getJSONObject("consult_questions").getJSONObject(group) == null) {
            return fail(400, "问卷分组不存在");
        }
        return submitAnswers(c, "A18", group, r.s("data"));
    }

    /** Keeps one page of answers of a question form under its key (group, or group-category). */
    private JSONObject submitAnswers(JSONObject c, String form, String key, String data) {
        JSONArray answers = answers(data);
        if (answers == null) {
            return fail(400, "答案格式不正确");
        }
        JSONObject stored = forms(c).getJSONObject(form);
        JSONObject byKey = stored == null ? new JSONObject(true) : copy(stored); // submit() compares before/after
        byKey.put(key, answers);
        submit(c, form, byKey);
        return ok("提交成功");
    }

    private JSONObject a19(Req r) {
        JSONObject c = ownChild(r.t("children_id"), r.t("user_id"));
        if (c == null) {
            return fail(400, "儿童资料不存在，请先填写基本情况");
        }
        submit(c, "A19", pick(r, "recieved", "being", "expect"));
        return ok("提交成功");
    }

    private JSONObject a20(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        if (u == null) {
            return fail(201, "用户不存在");
        }
        String missing = firstEmpty(r, new String[]{"name", "gender", "birthday", "school_id"},
                new String[]{"儿童姓名", "性别", "出生日期", "幼儿园"});
        if (missing != null) {
            return fail(400, "请填写" + missing);
        }
        if (school(r.t("school_id")) == null) {
            return fail(400, "请选择幼儿园");
        }
        JSONObject c = currentChild(u.getString("id"), "2");
        submit(c, "A20", pick(r, "name", "gender", "birthday", "school_id", "barrier_type", "disability"));
        return ok("提交成功", obj("base_id", c.getString("id")));
    }

    private JSONObject a21(Req r) {
        JSONObject c = ownChild(r.t("base_id"), r.t("user_id"));
        if (c == null) {
            return fail(400, "儿童资料不存在，请先填写基础信息");
        }
        JSONArray contacts = contacts(r.s("data"));
        if (contacts == null) {
            return fail(400, "家庭成员信息格式不正确");
        }
        if (contacts.isEmpty()) {
            return fail(400, "请至少完善一位家庭成员资料");
        }
        JSONObject form = new JSONObject(true);
        form.put("data", contacts);
        form.putAll(pick(r, "together", "health", "special", "area", "address"));
        submit(c, "A21", form);
        return ok("提交成功");
    }

    private JSONObject a22(Req r) {
        JSONObject set = baseSet(r.t("group"), r.t("category_id"));
        if (set == null) {
            return fail(400, "问卷分组不存在");
        }
        return okList("", set.getJSONArray("questions"));
    }

    private JSONObject a23(Req r) {
        JSONObject c = ownChild(r.t("base_id"), r.t("user_id"));
        String key = r.t("group") + "-" + r.t("category_id");
        if (c == null) {
            return fail(400, "儿童资料不存在，请先填写基础信息");
        }
        if (data.getJSONObject("base_questions").getJSONObject(key) == null) {
            return fail(400, "问卷分组不存在");
        }
        return submitAnswers(c, "A23", key, r.s("data"));
    }

    private JSONObject a25(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        String group = r.t("group");
        if (u == null) {
            return fail(201, "用户不存在");
        }
        if (!group.equals("1") && !group.equals("2")) {
            return fail(400, "参数错误：group");
        }
        String[] keys = {"photo", "index", "single", "vaccinate", "appraisal", "IQ"};
        String[] names = {"孩子照片", "户口本首页照片", "户口本本人页照片", "预防接种本照片", "医疗机构证明/医学鉴定表照片", "智商测试照片"};
        int required = group.equals("2") ? 6 : 4;
        Map<String, byte[]> decoded = new LinkedHashMap<String, byte[]>();
        for (int i = 0; i < keys.length; i++) {
            String v = r.s(keys[i]);
            if (v.trim().isEmpty()) {
                if (i < required) {
                    return fail(400, "请上传" + names[i]);
                }
                continue;
            }
            byte[] bytes = decodeImage(v);
            if (bytes == null) {
                return fail(400, names[i] + "无法识别，请重新上传");
            }
            decoded.put(keys[i], bytes);
        }
        JSONObject c = currentChild(u.getString("id"), group);
        JSONObject form = obj("group", group);
        for (String k : keys) {
            byte[] bytes = decoded.get(k);
            form.put(k, bytes == null ? "" : putImage(bytes, "c" + c.getString("id") + "_" + k.toLowerCase()));
        }
        submit(c, "A25", form);
        return ok("上传成功");
    }

    private JSONObject a27(Req r) {
        String uid = r.t("user_id");
        if (!users.containsKey(uid)) {
            return fail(201, "用户不存在");
        }
        String status = "0"; // 0 nothing open; 1 an ordinary enrolment open; 3 a special one open
        for (JSONObject c : children.values()) {
            if (uid.equals(c.getString("user_id")) && !c.getBooleanValue("enrolled")) {
                status = c.getString("type").equals("1") ? "1" : "3";
            }
        }
        JSONObject row = obj("status", status,
                "pt_authen", authenRows(latestChild(uid, "1"), "1", false),
                "tx_authen", authenRows(latestChild(uid, "2"), "2", false));
        return ok("", row);
    }

    private JSONObject a29(Req r) {
        JSONObject c = ownChild(r.t("base_id"), r.t("user_id"));
        if (c == null) {
            return fail(400, "儿童资料不存在，请先填写基础信息");
        }
        submit(c, "A29", pick(r, "expect", "other"));
        return ok("提交成功");
    }

    private JSONObject a30(Req r) {
        JSONObject u = users.get(r.t("user_id"));
        if (u == null) {
            return fail(201, "用户不存在");
        }
        String missing = firstEmpty(r, new String[]{"name", "gender", "birthday", "school_id", "area", "address"},
                new String[]{"儿童姓名", "性别", "出生日期", "幼儿园", "省市县区", "详细地址"});
        if (missing != null) {
            return fail(400, "请填写" + missing);
        }
        if (school(r.t("school_id")) == null) {
            return fail(400, "请选择幼儿园");
        }
        JSONArray contacts = contacts(r.s("data"));
        if (contacts == null) {
            return fail(400, "家庭成员信息格式不正确");
        }
        if (contacts.isEmpty()) {
            return fail(400, "请至少完善一位家庭成员资料");
        }
        JSONObject form = pick(r, "group", "name", "gender", "birthday", "school_id");
        form.put("data", contacts);
        form.putAll(pick(r, "area", "address"));
        JSONObject c = currentChild(u.getString("id"), "1");
        submit(c, "A30", form);
        return ok("提交成功");
    }

    // ------------------------------------------------------------------ home, news

    private JSONObject index01() {
        List<Object> rows = new ArrayList<Object>();
        for (Object o : arr(data, "banners")) {
            rows.add(obj("ad_data_img", String.valueOf(o)));
        }
        return okList("", rows);
    }

    private JSONObject news02(Req r, String host) {
        String cat = r.t("category_id");
        List<Object> rows = new ArrayList<Object>();
        for (Object o : arr(data, "news")) {
            JSONObject n = (JSONObject) o;
            if (n.getString("category_id").equals(cat)) {
                String cover = str(n, "cover");
                rows.add(obj("id", n.getString("id"), "title", n.getString("title"), "summary", str(n, "summary"),
                        "cover", cover.isEmpty() ? "" : "http://" + host + cover, "add_time", str(n, "add_time")));
            }
        }
        List<Object> page = page(rows, r, 20);
        if (page.isEmpty() && pageIndex(r) > 1) {
            return fail(201, "已加载全部");
        }
        return okList("", page);
    }

    private JSONObject news03(Req r) {
        for (Object o : arr(data, "news")) {
            JSONObject n = (JSONObject) o;
            if (n.getString("id").equals(r.t("id"))) {
                return ok("", obj("title", n.getString("title"), "add_time", str(n, "add_time"),
                        "contents", str(n, "contents")));
            }
        }
        return reply(201, "资讯不存在", obj("title", "", "add_time", "", "contents", ""));
    }

    // ------------------------------------------------------------------ archive and roles

    private JSONObject index02(Req r) {
        String uid = r.t("user_id");
        JSONObject u = users.get(uid);
        if (u == null) {
            return fail(201, "用户不存在");
        }
        String group = r.t("group").isEmpty() ? u.getString("group_id") : r.t("group");
        String teacher = r.t("teacher_id"), cls = r.t("class_id");
        List<Object> rows = new ArrayList<Object>();
        if (group.equals("1")) {
            for (JSONObject c : children.values()) {
                if (uid.equals(c.getString("user_id")) && c.getBooleanValue("enrolled")) {
                    rows.add(childRow(c));
                }
            }
            return okList("", rows);
        }
        Set<String> teachers = new HashSet<String>();
        if (group.equals("2")) {
            teachers.add(noFilter(teacher) ? uid : teacher);
        } else if (group.equals("3")) {
            for (Object t : teachersOf(u)) {
                teachers.add(String.valueOf(t));
            }
            if (!noFilter(teacher)) {
                teachers.retainAll(Collections.singleton(teacher));
            }
        } else {
            return okList("", rows); // guests have no children to list
        }
        Set<String> classIds = new HashSet<String>();
        for (JSONObject k : classes) {
            if (teachers.contains(k.getString("teacher_id")) && (noFilter(cls) || cls.equals(k.getString("id")))) {
                classIds.add(k.getString("id"));
            }
        }
        for (JSONObject c : children.values()) {
            if (c.getBooleanValue("enrolled") && classIds.contains(str(c, "class_id"))) {
                rows.add(childRow(c));
            }
        }
        return okList("", rows);
    }

    private JSONObject index03(Req r) {
        JSONObject c = children.get(r.t("rela_id"));
        if (c == null) {
            return fail(201, "儿童不存在");
        }
        return ok("", obj("group", c.getString("type"), "authen", authenRows(c, c.getString("type"), true)));
    }

    private JSONObject index04(Req r) {
        JSONObject f = form(r.t("info_id"), "A16");
        if (f == null) {
            return fail(201, "暂无入园咨询表信息");
        }
        JSONArray list = new JSONArray();
        for (Object o : f.getJSONArray("guardian")) {
            JSONObject g = (JSONObject) o;
            list.add(obj("name", str(g, "name"), "relation", str(g, "relation"), "workplace", str(g, "workplace"),
                    "phone", str(g, "phone")));
        }
        JSONObject row = obj("name", str(f, "name"), "gender", str(f, "gender"), "birthday", str(f, "birthday"),
                "together", str(f, "together"), "area", str(f, "area"), "address", str(f, "address"),
                "guardianList", list, "father_email", str(f, "father_email"), "mother_email", str(f, "mother_email"),
                "barrier_type", str(f, "barrier_type"), "find_age", str(f, "find_age"),
                "confirmed_institutions", str(f, "confirmed_institutions"),
                "confirmed_result", str(f, "confirmed_result"));
        return ok("", row);
    }

    private JSONObject index05(Req r) {
        JSONObject c = children.get(r.t("info_id"));
        JSONObject set = data.getJSONObject("consult_questions").getJSONObject(r.t("group"));
        if (c == null) {
            return fail(201, "儿童不存在");
        }
        if (set == null) {
            return fail(400, "问卷分组不存在");
        }
        JSONObject stored = forms(c).getJSONObject("A18");
        Map<String, JSONObject> byId = byId(stored == null ? null : stored.getJSONArray(r.t("group")));
        JSONArray out = new JSONArray();
        for (Object o : set.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            JSONObject a = byId.get(q.getString("id"));
            String contents = a == null ? "" : str(a, "contents");
            JSONArray opts = new JSONArray();
            if (q.getIntValue("type") == 3) {
                JSONObject first = q.getJSONArray("childList").getJSONObject(0);
                String title = str(first, "title");
                String answerText = title.contains("\n") ? title.substring(title.indexOf('\n') + 1) : title;
                String value = contents.trim().isEmpty() ? answerText : contents;
                if (!value.trim().contains("A.")) {
                    value = value + " A.";
                }
                JSONObject x = copy(first);
                x.put("value", value);
                x.put("extend_value", "");
                opts.add(x);
            } else {
                for (Object p : q.getJSONArray("childList")) {
                    JSONObject x = copy((JSONObject) p);
                    x.put("value", contents);
                    x.put("extend_value", a != null && contents.equals(x.getString("id")) ? str(a, "extend") : "");
                    opts.add(x);
                }
            }
            JSONObject qq = question(q);
            qq.put("childList", opts);
            out.add(qq);
        }
        return okList("", out);
    }

    private JSONObject index06(Req r) {
        JSONObject f = form(r.t("info_id"), "A19");
        if (f == null) {
            return fail(201, "暂无其他情况信息");
        }
        JSONObject row = obj("recieved_education", str(f, "recieved"), "being_education", str(f, "being"),
                "expect", str(f, "expect"));
        JSONObject reply = ok("", row);
        reply.putAll(row); // this caller reads the fields at the top level
        return reply;
    }

    private JSONObject index07(Req r) {
        JSONObject f = form(r.t("base_id"), "A20");
        if (f == null) {
            return fail(201, "暂无儿童基础信息");
        }
        return ok("", obj("name", str(f, "name"), "gender", str(f, "gender"), "birthday", str(f, "birthday"),
                "school_name", schoolName(str(f, "school_id")), "barrier_type", str(f, "barrier_type"),
                "disability_certificate", str(f, "disability")));
    }

    private JSONObject index08(Req r) {
        JSONObject f = form(r.t("base_id"), "A21");
        if (f == null) {
            return fail(201, "暂无家庭信息");
        }
        return ok("", obj("together", str(f, "together"), "healthy", str(f, "health"), "special", str(f, "special"),
                "area", str(f, "area"), "address", str(f, "address"), "parentList", parentList(f.getJSONArray("data"))));
    }

    private JSONObject index09(Req r) {
        JSONObject c = children.get(r.t("base_id"));
        String key = r.t("group") + "-" + r.t("category_id");
        JSONObject set = baseSet(r.t("group"), r.t("category_id"));
        if (c == null) {
            return fail(201, "儿童不存在");
        }
        if (set == null) {
            return fail(400, "问卷分组不存在");
        }
        if (data.getJSONObject("base_questions").getJSONObject(key) == null) {
            key = r.t("group") + "-0";
        }
        JSONObject stored = forms(c).getJSONObject("A23");
        Map<String, JSONObject> byId = byId(stored == null ? null : stored.getJSONArray(key));
        JSONArray out = new JSONArray();
        for (Object o : set.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            int type = q.getIntValue("type");
            JSONObject a = byId.get(q.getString("id"));
            String contents = a == null ? "" : str(a, "contents");
            Set<String> chosen = new HashSet<String>();
            for (String s : contents.split(",")) {
                chosen.add(s.trim());
            }
            JSONArray opts = new JSONArray();
            for (Object p : q.getJSONArray("childList")) {
                JSONObject x = copy((JSONObject) p);
                if (type == 3) {
                    JSONObject typed = byId.get(x.getString("id"));
                    x.put("value", typed == null ? "" : str(typed, "contents"));
                    x.put("extend_value", "");
                } else if (type == 1 || type == 2) {
                    x.put("value", contents);
                    boolean sel = chosen.contains(x.getString("id"));
                    x.put("extend_value", sel && "1".equals(str(x, "is_extend")) && a != null ? str(a, "extend") : "");
                } else {
                    x.put("value", "");
                    x.put("extend_value", "");
                }
                opts.add(x);
            }
            JSONObject qq = question(q);
            qq.put("childList", opts);
            out.add(qq);
        }
        return okList("", out);
    }

    private JSONObject index10(Req r) {
        JSONObject f = form(r.t("base_id"), "A29");
        if (f == null) {
            return fail(201, "暂无其他关心事项");
        }
        return ok("", obj("expect", str(f, "expect"), "other", str(f, "other")));
    }

    private JSONObject index11(Req r) {
        JSONObject f = form(r.t("ident_id"), "A25");
        if (f == null) {
            return fail(201, "暂无证件资料");
        }
        return ok("", obj("photo", str(f, "photo"), "family_register_index", str(f, "index"),
                "family_register_single", str(f, "single"), "vaccinate", str(f, "vaccinate"),
                "municipal_medical_appraisal", str(f, "appraisal"), "IQ", str(f, "IQ")));
    }

    private JSONObject index12(Req r) {
        String teacher = r.t("user_id");
        if (!users.containsKey(teacher)) {
            return fail(201, "用户不存在");
        }
        List<Object> rows = new ArrayList<Object>();
        for (JSONObject k : classes) {
            if (teacher.equals(k.getString("teacher_id"))) {
                rows.add(obj("id", k.getString("id"), "name", k.getString("name")));
            }
        }
        return okList("", rows);
    }

    private JSONObject index14(Req r) {
        JSONObject admin = users.get(r.t("user_id"));
        if (admin == null) {
            return fail(201, "用户不存在");
        }
        List<Object> rows = new ArrayList<Object>();
        for (Object id : teachersOf(admin)) {
            JSONObject t = users.get(String.valueOf(id));
            if (t != null) {
                rows.add(obj("id", t.getString("id"), "nick_name", str(t, "nick_name"),
                        "school_name", schoolName(str(t, "school_id")), "avatar", str(t, "avatar")));
            }
        }
        return okList("", rows);
    }

    private JSONObject index23(Req r) {
        JSONObject f = form(r.t("base_id"), "A30");
        if (f == null) {
            return fail(201, "暂无儿童基本信息");
        }
        return ok("", obj("name", str(f, "name"), "gender", str(f, "gender"), "birthday", str(f, "birthday"),
                "school_name", schoolName(str(f, "school_id")), "area", str(f, "area"), "address", str(f, "address"),
                "parentList", parentList(f.getJSONArray("data"))));
    }

    // ------------------------------------------------------------------ assessment

    private JSONObject saveRows(Req r, JSONObject store, String template) {
        JSONObject c = children.get(r.t("children_id"));
        int term = term(r);
        if (c == null) {
            return fail(400, "儿童不存在");
        }
        if (term < 1) {
            return fail(400, "学期参数错误");
        }
        JSONArray in = parseArray(r.s("data"));
        if (in == null) {
            return fail(400, "内容格式不正确");
        }
        JSONArray rows = new JSONArray();
        for (Object o : in) {
            if (!(o instanceof JSONArray)) {
                return fail(400, "内容格式不正确");
            }
            JSONArray src = (JSONArray) o;
            JSONArray row = new JSONArray();
            boolean any = false;
            for (int i = 0; i < 4; i++) {
                String v = i < src.size() && src.get(i) != null ? String.valueOf(src.get(i)).trim() : "";
                any |= !v.isEmpty();
                row.add(v);
            }
            if (any) {
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            return fail(400, "请至少填写一条内容");
        }
        JSONObject byTerm = store.getJSONObject(c.getString("id"));
        if (byTerm == null) {
            byTerm = new JSONObject(true);
            store.put(c.getString("id"), byTerm);
        }
        byTerm.put(String.valueOf(term), rows);
        String termName = termName(term);
        message(c.getString("user_id"), template, new String[]{"{name}", childName(c), "{term}", termName});
        return ok("提交成功");
    }

    private JSONObject readRows(Req r, JSONObject store, String none) {
        JSONObject byTerm = store.getJSONObject(r.t("children_id"));
        JSONArray rows = byTerm == null ? null : byTerm.getJSONArray(String.valueOf(term(r)));
        if (rows == null || rows.isEmpty()) {
            return fail(201, none);
        }
        return okList("", rows);
    }

    private JSONObject index16(Req r) {
        String id = r.t("children_id");
        if (!children.containsKey(id)) {
            return fail(201, "儿童不存在");
        }
        JSONArray fb = new JSONArray(), an = new JSONArray();
        for (int t = 1; t <= 7; t++) {
            fb.add(hasRows(parentFeedback, id, t) ? "1" : "0");
            an.add(hasRows(analysis, id, t) ? "1" : "0");
        }
        return ok("", fb, an);
    }

    private JSONObject index20(Req r) {
        String id = r.t("children_id");
        JSONObject byTerm = scores.getJSONObject(id);
        if (!children.containsKey(id)) {
            return fail(201, "儿童不存在");
        }
        if (byTerm == null || byTerm.isEmpty()) {
            return fail(201, "暂无评量数据");
        }
        JSONArray terms = assessment().getJSONArray("terms");
        List<Object> tables = new ArrayList<Object>();
        for (Object fo : assessment().getJSONArray("fields")) {
            JSONObject field = (JSONObject) fo;
            JSONArray projects = field.getJSONArray("projects");
            JSONArray head = new JSONArray();
            head.add(field.getString("code"));
            head.add(field.getString("name"));
            List<JSONArray> projectRows = new ArrayList<JSONArray>();
            for (Object po : projects) {
                JSONObject p = (JSONObject) po;
                JSONArray row = new JSONArray();
                row.add(p.getString("code"));
                row.add(p.getString("name"));
                projectRows.add(row);
            }
            for (int t = 1; t <= 7; t++) {
                JSONArray marks = marks(id, t, field.getString("id"));
                if (marks == null) {
                    head.add("");
                    for (JSONArray row : projectRows) {
                        row.add("");
                    }
                    continue;
                }
                int total = 0;
                for (int i = 0; i < projectRows.size(); i++) {
                    int n = counted(i < marks.size() ? marks.getString(i) : "");
                    total += n;
                    projectRows.get(i).add(String.valueOf(n));
                }
                head.add(String.valueOf(total));
            }
            JSONArray all = new JSONArray();
            all.add(head);
            all.addAll(projectRows);
            tables.add(obj("time", terms, "all_value", all));
        }
        return okList("", tables);
    }

    private JSONObject index21(Req r) {
        String id = r.t("children_id");
        int term = term(r);
        JSONObject c = children.get(id);
        JSONObject entry = scoreEntry(id, term);
        if (c == null) {
            return fail(201, "儿童不存在");
        }
        if (entry == null) {
            return fail(201, termName(Math.max(term, 1)) + "暂无评量数据");
        }
        JSONArray lines = new JSONArray();
        for (int t = 1; t <= term; t++) {
            if (scoreEntry(id, t) == null) {
                continue;
            }
            JSONArray line = new JSONArray();
            for (Object fo : assessment().getJSONArray("fields")) {
                JSONArray marks = marks(id, t, ((JSONObject) fo).getString("id"));
                int total = 0;
                for (int i = 0; marks != null && i < marks.size(); i++) {
                    total += counted(marks.getString(i));
                }
                line.add(total);
            }
            lines.add(line);
        }
        double age = ageAt(childBirthday(c), str(entry, "date"));
        return ok("", obj("age", age, "descript", descript(age), "value_list", lines));
    }

    private JSONObject index22(Req r) {
        String id = r.t("children_id");
        int term = term(r);
        JSONObject c = children.get(id);
        JSONObject entry = scoreEntry(id, term);
        JSONObject field = null;
        for (Object fo : assessment().getJSONArray("fields")) {
            if (((JSONObject) fo).getString("id").equals(r.t("field"))) {
                field = (JSONObject) fo;
            }
        }
        if (c == null) {
            return fail(201, "儿童不存在");
        }
        if (field == null) {
            return fail(400, "领域参数错误");
        }
        if (entry == null) {
            return fail(201, termName(Math.max(term, 1)) + "暂无评量数据");
        }
        JSONArray marks = marks(id, term, field.getString("id"));
        JSONArray projects = field.getJSONArray("projects");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < projects.size(); i++) {
            String s = marks != null && i < marks.size() ? marks.getString(i) : "";
            int items = projects.getJSONObject(i).getIntValue("items");
            JSONArray row = new JSONArray();
            for (int k = 0; k < Math.max(items, s.length()); k++) {
                row.add(k < s.length() ? s.charAt(k) - '0' : 4); // 4 = not assessed
            }
            rows.add(row);
        }
        double age = ageAt(childBirthday(c), str(entry, "date"));
        return ok("", obj("age", age, "descript", descript(age), "value_list", rows));
    }

    // ------------------------------------------------------------------ enrolment state

    /** The user's latest child of that type ("1"/"2"; null = any type), enrolled or not. */
    private JSONObject latestChild(String uid, String type) {
        JSONObject found = null;
        for (JSONObject c : children.values()) {
            if (uid.equals(c.getString("user_id")) && (type == null || type.equals(c.getString("type")))) {
                found = c;
            }
        }
        return found;
    }

    /** The enrolment a submit without a child id belongs to: the user's open one of that type, else a new one. */
    private JSONObject currentChild(String uid, String type) {
        JSONObject c = latestChild(uid, type);
        if (c != null && !c.getBooleanValue("enrolled")) {
            return c;
        }
        c = obj("id", String.valueOf(++lastChild), "user_id", uid, "type", type, "class_id", "",
                "created", now(), "enrolled", false, "enrolled_time", "", "forms", new JSONObject(true));
        children.put(c.getString("id"), c);
        return c;
    }

    /** Stores one form and derives what follows: row completion messages, enrolment, group change. */
    private void submit(JSONObject c, String formKey, JSONObject form) {
        int[] before = rowStates(c);
        forms(c).put(formKey, form);
        int[] after = rowStates(c);
        String[][] rows = rows(c.getString("type"));
        JSONArray titles = authenTexts(c.getString("type"));
        boolean all = true;
        for (int i = 0; i < rows.length; i++) {
            if (after[i] == DONE && before[i] != DONE) {
                message(c.getString("user_id"), "form", new String[]{"{name}", childName(c), "{form}",
                        titles.getJSONObject(i).getString("title")});
            }
            all &= after[i] == DONE;
        }
        if (all && !c.getBooleanValue("enrolled")) {
            // No reviewer exists: a complete set of forms is accepted at once.
            c.put("enrolled", true);
            c.put("enrolled_time", now());
            if (str(c, "class_id").isEmpty()) {
                String school = childSchoolId(c);
                for (JSONObject k : classes) {
                    if (school.equals(k.getString("school_id"))) {
                        c.put("class_id", k.getString("id"));
                        break;
                    }
                }
            }
            JSONObject u = users.get(c.getString("user_id"));
            if (u != null && "0".equals(u.getString("group_id"))) {
                u.put("group_id", "1");
            }
            message(c.getString("user_id"), "enrolled", new String[]{"{name}", childName(c)});
        }
    }

    private static String[][] rows(String type) {
        return "1".equals(type) ? ROWS_ORDINARY : ROWS_SPECIAL;
    }

    private int[] rowStates(JSONObject c) {
        String[][] rows = rows(c.getString("type"));
        int[] out = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int in = 0, started = 0;
            for (String f : rows[i]) {
                if (formComplete(c, f)) {
                    in++;
                }
                if (forms(c).containsKey(f)) {
                    started++;
                }
            }
            out[i] = in == rows[i].length ? DONE : started > 0 ? PARTIAL : NONE;
        }
        return out;
    }

    private boolean formComplete(JSONObject c, String f) {
        Object v = forms(c).get(f);
        if (v == null) {
            return false;
        }
        if (f.equals("A18")) {
            return ((JSONObject) v).keySet().containsAll(data.getJSONObject("consult_questions").keySet());
        }
        if (f.equals("A23")) {
            return ((JSONObject) v).keySet().containsAll(data.getJSONObject("base_questions").keySet());
        }
        return true;
    }

    /** A27 rows (with status) or Index03 rows (with the child id), for a child of the given type (null = none yet). */
    private JSONArray authenRows(JSONObject c, String type, boolean withId) {
        JSONArray texts = authenTexts(type);
        int[] states = c == null ? new int[texts.size()] : rowStates(c);
        JSONObject all = data.getJSONObject("authen_rows");
        JSONArray out = new JSONArray();
        for (int i = 0; i < texts.size(); i++) {
            JSONObject t = texts.getJSONObject(i);
            int s = i < states.length ? states[i] : NONE;
            String desc = s == DONE ? all.getString("done") : s == PARTIAL ? all.getString("partial") : t.getString("description");
            if (withId) {
                out.add(obj("title", t.getString("title"), "description", desc, "id", c.getString("id")));
            } else {
                out.add(obj("title", t.getString("title"), "description", desc, "status", String.valueOf(s)));
            }
        }
        return out;
    }

    private JSONArray authenTexts(String type) {
        return data.getJSONObject("authen_rows").getJSONArray("1".equals(type) ? "pt_authen" : "tx_authen");
    }

    // ------------------------------------------------------------------ children helpers

    private JSONObject ownChild(String childId, String uid) {
        JSONObject c = children.get(childId);
        return c != null && uid.equals(c.getString("user_id")) ? c : null;
    }

    private static JSONObject forms(JSONObject c) {
        JSONObject f = c.getJSONObject("forms");
        if (f == null) {
            f = new JSONObject(true);
            c.put("forms", f);
        }
        return f;
    }

    private JSONObject form(String childId, String key) {
        JSONObject c = children.get(childId);
        return c == null ? null : forms(c).getJSONObject(key);
    }

    /** A value of the child, from the first form that has it (base info before the consultation). */
    private String childField(JSONObject c, String key) {
        for (String f : new String[]{"A20", "A30", "A16"}) {
            JSONObject form = forms(c).getJSONObject(f);
            if (form != null && !str(form, key).isEmpty()) {
                return str(form, key);
            }
        }
        return "";
    }

    private String childName(JSONObject c) {
        String n = childField(c, "name");
        return n.isEmpty() ? "您的孩子" : n;
    }

    private String childBirthday(JSONObject c) {
        return childField(c, "birthday");
    }

    private String childSchoolId(JSONObject c) {
        return childField(c, "school_id");
    }

    private JSONObject childRow(JSONObject c) {
        return obj("id", c.getString("id"), "group_id", c.getString("type"), "name", childField(c, "name"),
                "gender", childField(c, "gender"), "school_name", schoolName(childSchoolId(c)));
    }

    private JSONArray parentList(JSONArray contacts) {
        JSONArray out = new JSONArray();
        if (contacts == null) {
            return out;
        }
        for (Object o : contacts) {
            JSONObject x = (JSONObject) o;
            out.add(obj("name", str(x, "name"), "age", str(x, "age"), "job", str(x, "job"),
                    "education_degree", str(x, "education_degree"), "interest", str(x, "interest"),
                    "is_drink", str(x, "is_drink"), "health", str(x, "health"), "phone", str(x, "phone"),
                    "email", str(x, "email"), "title", str(x, "title")));
        }
        return out;
    }

    /** CONTACTS as A21/A30 send them; null when not a JSON array. Fills education_degree from degree_id. */
    private JSONArray contacts(String raw) {
        JSONArray in = parseArray(raw);
        if (in == null) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (Object o : in) {
            if (!(o instanceof JSONObject)) {
                return null;
            }
            JSONObject x = copy((JSONObject) o);
            if (str(x, "name").isEmpty()) {
                continue;
            }
            if (str(x, "education_degree").isEmpty() && !str(x, "degree_id").isEmpty()) {
                for (Object d : arr(data, "education_degrees")) {
                    if (((JSONObject) d).getString("id").equals(str(x, "degree_id"))) {
                        x.put("education_degree", ((JSONObject) d).getString("name"));
                    }
                }
            }
            out.add(x);
        }
        return out;
    }

    /** [{contents, extend, id}] as A18/A23 send them; null when malformed. */
    private static JSONArray answers(String raw) {
        JSONArray in = parseArray(raw);
        if (in == null) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (Object o : in) {
            if (!(o instanceof JSONObject)) {
                return null;
            }
            JSONObject x = (JSONObject) o;
            out.add(obj("contents", str(x, "contents"), "extend", str(x, "extend"), "id", str(x, "id")));
        }
        return out;
    }

    private static Map<String, JSONObject> byId(JSONArray answers) {
        Map<String, JSONObject> m = new HashMap<String, JSONObject>();
        if (answers != null) {
            for (Object o : answers) {
                m.put(str((JSONObject) o, "id"), (JSONObject) o);
            }
        }
        return m;
    }

    private JSONObject baseSet(String group, String category) {
        JSONObject all = data.getJSONObject("base_questions");
        JSONObject set = all.getJSONObject(group + "-" + category);
        return set != null ? set : all.getJSONObject(group + "-0");
    }

    private static JSONObject question(JSONObject q) {
        return obj("id", q.getString("id"), "type", q.getIntValue("type"), "title", q.getString("title"));
    }

    // ------------------------------------------------------------------ users, schools, messages

    private JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userRow(JSONObject u) {
        String school = str(u, "school_id");
        if (school.isEmpty()) { // a parent: the school of the latest enrolled child
            for (JSONObject c : children.values()) {
                if (u.getString("id").equals(c.getString("user_id")) && c.getBooleanValue("enrolled")) {
                    school = childSchoolId(c);
                }
            }
        }
        return obj("id", u.getString("id"), "phone", u.getString("phone"), "nick_name", str(u, "nick_name"),
                "avatar", str(u, "avatar"), "sex", str(u, "sex"), "school_id", school, "school_name", schoolName(school),
                "salt", str(u, "salt"), "group_id", str(u, "group_id"));
    }

    private static JSONArray teachersOf(JSONObject admin) {
        JSONArray t = admin.getJSONArray("teachers");
        return t == null ? new JSONArray() : t;
    }

    private JSONObject school(String id) {
        for (Object o : arr(data, "schools")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private String schoolName(String id) {
        JSONObject s = school(id);
        return s == null ? "" : s.getString("name");
    }

    private void message(String uid, String template, String[] replacements) {
        JSONObject t = data.getJSONObject("message_templates").getJSONObject(template);
        if (t == null || uid == null) {
            return;
        }
        String title = t.getString("title"), contents = t.getString("contents");
        for (int i = 0; replacements != null && i + 1 < replacements.length; i += 2) {
            title = title.replace(replacements[i], replacements[i + 1]);
            contents = contents.replace(replacements[i], replacements[i + 1]);
        }
        messages.add(obj("id", String.valueOf(++lastMessage), "user_id", uid, "title", title, "contents", contents,
                "add_time", now(), "is_read", "0"));
    }

    private String text(String key) {
        return data.getJSONObject("texts").getString(key);
    }

    // ------------------------------------------------------------------ assessment helpers

    private JSONObject assessment() {
        return data.getJSONObject("assessment");
    }

    private static int term(Req r) {
        try {
            int t = Integer.parseInt(r.t("term"));
            return t >= 1 && t <= 7 ? t : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String termName(int term) {
        JSONArray terms = assessment().getJSONArray("terms");
        return term >= 1 && term <= terms.size() ? terms.getString(term - 1) : "第" + term + "学期";
    }

    private JSONObject scoreEntry(String childId, int term) {
        JSONObject byTerm = scores.getJSONObject(childId);
        return byTerm == null ? null : byTerm.getJSONObject(String.valueOf(term));
    }

    private JSONArray marks(String childId, int term, String fieldId) {
        JSONObject e = scoreEntry(childId, term);
        return e == null ? null : e.getJSONObject("marks").getJSONArray(fieldId);
    }

    /** Items of one project row that count as achieved (assessment.counted_marks). */
    private int counted(String row) {
        Set<Character> marks = new HashSet<Character>();
        for (Object o : assessment().getJSONArray("counted_marks")) {
            marks.add(String.valueOf(o).charAt(0));
        }
        int n = 0;
        for (int i = 0; i < row.length(); i++) {
            if (marks.contains(row.charAt(i))) {
                n++;
            }
        }
        return n;
    }

    private static boolean hasRows(JSONObject store, String childId, int term) {
        JSONObject byTerm = store.getJSONObject(childId);
        JSONArray rows = byTerm == null ? null : byTerm.getJSONArray(String.valueOf(term));
        return rows != null && !rows.isEmpty();
    }

    /** Age in years (fraction = months / 12) at the date of the assessment. */
    static double ageAt(String birthday, String date) {
        int[] b = ymd(birthday), d = ymd(date);
        if (b == null || d == null) {
            return 0;
        }
        int months = (d[0] - b[0]) * 12 + (d[1] - b[1]) - (d[2] < b[2] ? 1 : 0);
        return Math.round(Math.max(months, 0) / 12.0 * 10000) / 10000.0;
    }

    private static String descript(double age) {
        if (age <= 6) {
            return "";
        }
        int months = (int) Math.round(age * 12);
        return "实龄" + months / 12 + "岁" + months % 12 + "个月";
    }

    private static int[] ymd(String s) {
        String[] p = s.trim().split("[-/.]");
        if (p.length < 3) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ images

    /** Decodes a Base64 image (optionally a data: URL) and stores it; returns its path or null. */
    private String storeImage(String base64, String name) {
        byte[] bytes = decodeImage(base64);
        return bytes == null ? null : putImage(bytes, name);
    }

    private String putImage(byte[] bytes, String name) {
        String type = contentType(bytes);
        String ext = type.endsWith("png") ? "png" : type.endsWith("gif") ? "gif" : type.endsWith("webp") ? "webp"
                : type.endsWith("bmp") ? "bmp" : "jpg";
        String path = "/upload/" + name + "_" + (++lastUpload) + "." + ext;
        images.put(path, bytes);
        return path;
    }

    static byte[] decodeImage(String s) {
        String t = s.trim();
        int comma = t.indexOf("base64,");
        if (comma >= 0) {
            t = t.substring(comma + 7);
        }
        StringBuilder b = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == ' ') {
                b.append('+'); // a '+' that reached us unencoded
            } else if (c == '-') {
                b.append('+');
            } else if (c == '_') {
                b.append('/');
            } else if (c != '=' && !Character.isWhitespace(c)) {
                b.append(c);
            }
        }
        while (b.length() % 4 != 0) {
            b.append('=');
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(b.toString());
            return contentType(bytes).startsWith("image/") ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String contentType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E') {
            return "image/webp";
        }
        if (b.length > 2 && b[0] == 'B' && b[1] == 'M') {
            return "image/bmp";
        }
        return "application/octet-stream";
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int y = 0, p = 0; y < h; y++) {
                raw[p++] = 0; // filter: none
                for (int x = 0; x < w; x++) {
                    raw[p++] = (byte) (rgb >> 16);
                    raw[p++] = (byte) (rgb >> 8);
                    raw[p++] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ small helpers

    private static final class Req {
        private final Map<String, String> form;

        Req(Map<String, String> form) {
            this.form = form;
        }

        boolean has(String k) {
            return form.containsKey(k);
        }

        String s(String k) {
            String v = form.get(k);
            return v == null ? "" : v;
        }

        String t(String k) {
            return s(k).trim();
        }
    }

    static JSONObject reply(int code, String message, Object... rows) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        JSONArray a = new JSONArray();
        Collections.addAll(a, rows);
        o.put("data", a);
        return o;
    }

    private static JSONObject ok(String message, Object... rows) {
        return reply(200, message, rows);
    }

    private static JSONObject okList(String message, List<Object> rows) {
        return reply(200, message, rows.toArray());
    }

    private static JSONObject fail(int code, String message) {
        return reply(code, message);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    private static JSONObject pick(Req r, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            o.put(k, r.t(k));
        }
        return o;
    }

    private static String firstEmpty(Req r, String[] keys, String[] names) {
        for (int i = 0; i < keys.length; i++) {
            if (r.t(keys[i]).isEmpty()) {
                return names[i];
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        return c;
    }

    private static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static JSONObject objOrNew(JSONObject o, String key) {
        JSONObject x = o.getJSONObject(key);
        return x == null ? new JSONObject(true) : x;
    }

    static String str(JSONObject o, String key) {
        Object v = o.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static JSONArray parseArray(String raw) {
        try {
            Object v = JSON.parse(raw.trim());
            return v instanceof JSONArray ? (JSONArray) v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean noFilter(String v) {
        return v.isEmpty() || v.equals("0");
    }

    private static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static int pageIndex(Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.t("page_index")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static List<Object> page(List<Object> rows, Req r, int defaultSize) {
        int size;
        try {
            size = Integer.parseInt(r.t("page_size"));
        } catch (NumberFormatException e) {
            size = defaultSize;
        }
        size = Math.max(1, Math.min(size, 200));
        int from = (pageIndex(r) - 1) * size;
        if (from >= rows.size()) {
            return new ArrayList<Object>();
        }
        return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static String b64(String html) {
        return Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
