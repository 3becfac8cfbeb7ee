/*
 * Wraps one private SharedPreferences file: a lazily cached instance, the key names used across
 * the app, and typed helpers to store, read, remove and clear. Stores pick the editor method from
 * the value's runtime type, and reads pick the getter from the default's type, so a key must be
 * written and read with matching types. Every write goes through SharedPreferencesCompat, which
 * uses Editor.apply when it exists and falls back to a blocking commit otherwise.
 */
package cn.melvirio.colorfulflower.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class SpUtils {
    /** 保存文件名字 */
    public static final String FILE_NAME = "sputils_ospplatform_servicer";

    /**
     * Created from whichever context first reaches getDefaultSharedPreferences and reused
     * afterwards; later context arguments are ignored once it is set.
     */
    private static SharedPreferences sharedPreferences;

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            // App的所有Activity写入和读取配置时都会去操作这个文件
            sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /** 保存用户id */
    public static final String USER_ID = "user_id";
    /** 保存用户手机号码 */
    public static final String MOBILE = "mobile";
    /** 用户姓名 */
    public static final String NICKNAME = "nickname";
    /** 保存头像 */
    public static final String AVATAR = "avatar";
    /** 用户性别 */
    public static final String SEX = "sex";
    /** 学校id */
    public static final String SCHOOLID = "shool_id";
    /** 学校名字 */
    public static final String SCHOOLNAME = null;
    /** 保存随机数 */
    public static final String SALT = "salt_type";
    /** 用户组 */
    public static final String GROUP = "group_type";



    // ######################################系统使用配置参数###############################
    public final static String IS_LOGIN = "is_login";// 判断是否登录
    public final static String DAY_ORDERNUM = "day_ordernum";  //日完成单数
    public final static String DAY_CHANGE = "day_change";    //日提成记录
    public final static String MONTH_ORDERNUM = "month_ordernum"; //月完成单数
    public final static String MONTH_CHANGE = "month_change"; //月提成记录
    public final static String ALL_ORDERCONT = "all_ordercont";//总完成单数
    public final static String FULL_ORDERCOUNT = "full_ordercount"; //完成总次数
    public final static String QUALITY_SCORE = "quality_score"; //质量评分
    public final static String SERVICE_SCORE = "service_score"; //服务评分
    public final static String SPEED_SCORE = "speed_score";//速度评分
    public final static String IS_HX_LOGIN = "is_hx_login";// 是否登录环信
    public final static String HX_LOGIN_NAME = "hx_login_name";  // 环信登录名
    public final static String HX_LOGIN_PWD = "hx_login_pwd";  // 环信登录密码
    public final static String CARZ = "carz";//汽车种类
    public final static String CARF = "carf";// 汽车车牌
    public final static String SKILL = "skill";//汽修类型
    public final static String SKILL_SCORE="skill_score";//汽修评分
    public final static String ALL_SCORE="all_score";//总评分

    public final static String UPLOADNUM="uploadnum"; //上传次数
    public final static String AMOUNT="amount";// 提现金额
    public final static String STATUS = "status"; // 用户资质状态
    public final static String IS_APPROVE = "is_approve"; // 是否认证
    public final static String AUTH_NICKNAME = "auth_nickname"; // 第三方登录保存昵称
    public final static String AUTH_AVATER = "auth_avater";// 第三方登录保存头像
    public final static String GENDER = "gender"; // 第三方登录保存性别
    public final static String TEL = "tel"; // 第三方登录保存电话
    public final static String OPEN_TYPE = "auth_open_type";//保存第三方登录方式
    public final static String OPEN_ID = "auth_open_id";// 保存第三方登录id
    public final static String VERIFY = "verify";  // 审核状态

    /** 存 */
    public static void putData(Context context, String key, Object object) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        // Types are checked in the order String, Integer, Boolean, Float, Long. Any other type,
        // such as Double, falls to the last branch and is saved as its toString() text, so 2.5d
        // becomes "2.5" and must be read back with a String default.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) { // nothing to keep: a later read gets its default
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);// 提交
    }

    /** 取 */
    public static Object getData(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        // The default's type chooses the getter, and the default itself is returned when the key
        // is absent. Reading a key whose stored type differs, such as getInt on a key saved as a
        // String, makes SharedPreferences throw ClassCastException. A null default, or a default
        // of any other type, returns null without reading the file.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    /** 清空 */
    public static void clearData(Context context) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Drops every key in the file, the profile fields and login flags included, not only those
        // stored through putData.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /** 移除一个值 */
    public static void removeValue(Context context, String key) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /** 查询当前值 */
    public static boolean containsKey(Context context, String key) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        // A key removed by putData(key, null) or removeValue reports false.
        return sp.contains(key);
    }

    /** 返回所有的键值对 */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        // The returned map holds the entries at call time; the SharedPreferences contract forbids
        // modifying it.
        return sp.getAll();
    }
    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类*
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class first loads, so every later apply reuses the same
         * Method, or the same null.
         */
        private static final Method sApplyMethod = findApplyMethod();

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * Invokes apply() reflectively when it was found and returns. If it was not found, or the
         * reflective call throws one of the caught exceptions, the exception is discarded and
         * commit() writes synchronously instead.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
