/*
 * Builds the web service addresses the app calls and the signed token parameter sent with
 * requests. A root address comes from the root.url system property with a built-in fallback, PATH
 * appends the service page to it, and each endpoint constant appends one service method name to
 * PATH. All of these are fixed during static initialization in declaration order, so every
 * endpoint reflects the value PATH held at class load. getMap turns a caller-supplied gist into a
 * token through an MD5 digest and AES encoding and returns it in a new parameter map.
 */
package cn.melvirio.colorfulflower.constant;

import an.melvirio.appoaframework.utils.MD5;

import cn.melvirio.colorfulflower.utils.AESUtils;

import java.util.HashMap;
import java.util.Map;

public class NetConstant {
	/**
	 * 根地址
	 */
	public static String ROOT_URL = System.getProperty("root.url", "http://203.0.113.10");
	/**
	 * 接口路径
	 */
	public static String PATH = ROOT_URL + "/apiService.asmx";
	/**
	 * 拼接加载图片的地址
	 */
	public static String IMAGE_PATH = ROOT_URL;

	/**
	 * Each constant from here down is PATH plus "/" and a service method name, e.g. LOGIN_URL is
	 * PATH + "/A04_UserLogin"; being final, none of them can be redirected at runtime.
	 */
	public static final String GETCODE_URL = PATH + "/A01_GetVerifyCode";// 获取验证码
	public static final String REGIST_URL = PATH + "/A03_Register";// 注册
	public static final String REGIST_PROTOCOL_URL = PATH
			+ "/A02_GetUserAgreement";// 注册协议
	public static final String LOGIN_URL = PATH + "/A04_UserLogin";// 登录
	public static final String REGISTPWD_URL = PATH + "/A05_ResetPwd";// 提交密码
	public static final String VERTIFY_URL = PATH + "/A08_VerifyPwd";// 验证原密码
	public static final String FIXPWD_URL = PATH + "/A10_UpdatePwd";// 修改密码
	public static final String CHANGEMOBILE_URL = PATH + "/A09_UpdatePhone";// 更换绑定手机
	public static final String UPDATEUSERINFO_URL = PATH + "/A07_EditUserInfo";// 修改用户信息
	public static final String GETUSERINFO_URL = PATH + "/A06_GetUserInfo";// 获得用户信息
	public static final String USERMESSAGELIST_URL = PATH + "/A13_GetMessageList";// 获取系统信息列表
	public static final String USERMESSAGEDETAILS_URL = PATH + "/A14_GetMessageInfo";// 获取信息详情
	public static final String SPECIALCHILDPROTOCOL_URL = PATH
			+ "/A15_GetEnrolmentAgreement";// 获取特殊儿童协议
	public static final String FEEDBACK_URL = PATH + "/A11_FeedBack";//意见反馈
	public static final String ABOUTUS_URL = PATH + "/A12_GetAboutUs";//关于TA
	public static final String ASKTABLE1_URL =PATH + "/A16_ChildrenConsult1";//观察表的第一步，基础信息
	public static final String ASKTABLESELECTIONQUESTION_URL =PATH + "/A17_GetConsultOption";//观察表的选项题
	public static final String COMMITMYASKANSWER_URL =PATH + "/A18_ChildrenConsult2";//提交选项题的答案
	public static final String COMMITORTHERINFO_URL =PATH + "/A19_ChildrenConsult3";//提交其他内容
	public static final String CURRENTCHILDSTATUS_URL =PATH + "/A27_GetAuthentication";//用户第一次登录后判断当前孩子的状态
	public static final String GETSCHOOLLIST_URL =PATH + "/A26_GetSchoolList";//获取学校列表
	public static final String CHILDBASEINFO_URL = PATH + "/A20_ChildrenBase1";//基础信息提交
	public static final String GETGRADELIST_URL = PATH + "/A28_GetEducationDegree";//获取学历列表
	public static final String COMMITBASEINFO2_URL = PATH + "/A21_ChildrenBase2";//基础信息提交
	/**
	 * Distinct from ASKTABLESELECTIONQUESTION_URL: both fetch option questions, but through the
	 * A22 and A17 methods respectively.
	 */
	public static final String BASEINFOSELCTIONQUESTION_URL = PATH + "/A22_GetConsultOption";//获取基础信息选项题
	public static final String COMMITSELCTION_URL = PATH + "/A23_ChildrenBase3";//提交选择题
	public static final String SECREATPROTOCOL_URL = PATH + "/A24_GetSecrecyAgreement";//保密协议
	public static final String UPLOADPIC_URL = PATH + "/A25_UpdatePhoto";//上传照片
	public static final String BASEINFOORTHER_URL = PATH + "/A29_ChildrenBase4";//基础信息其他信息
	public static final String MAINPAGELIST_URL = PATH + "/Index01_GetBanner";
	public static final String CHILDLIST_URL = PATH + "/Index02_GetChildrenList";
	public static final String CHILDMENU_URL = PATH + "/Index03_GetChildrenRelation";
	public static final String WATCHTABLEINFO_URL = PATH + "/Index04_GetChildrenInfo";
	public static final String WATCHTABLEINFO_SELECTIONS_URL = PATH + "/Index05_GetChildrenInfo2";
	public static final String WATCHTABLEINFO_OTHERINFO_URL = PATH + "/Index06_GetChildrenInfo3";
	public static final String CHILDBASEINFO1_BASE_URL = PATH + "/Index07_GetChildrenBase";//查看种子孩子之基础信息
	public static final String NORMALCHILDINFO_BASE_URL = PATH + "/Index23_GetChildrenBasePt";//普通
	public static final String CHILDBASEINFO2_APARENTS_URL = PATH + "/Index08_GetChildrenBase2";
	public static final String CHILDBASEINFO3_SELECTIONS_URL = PATH + "/Index09_GetChildrenBase3";//查看基础信息选择题
	public static final String CHILDBASEINFO4_ORTHERINFO_URL = PATH + "/Index10_GetChildrenBase4";//查看基础信息其他信息
	/**
	 * Uses the Index11 method, a different service call from CHILDBASEINFO4_ORTHERINFO_URL's
	 * Index10, even though both method names end in GetChildrenBase4.
	 */
	public static final String PICTUREINFO_URL = PATH + "/Index11_GetChildrenBase4";//查看图片信息
	public static final String ISFEEDBACK_URL = PATH + "/Index16_GetIsFeedbackAndAnalysis";//是否填写了家长和老师反馈
	public static final String COMMITPARENTSFEEDBACK_URL = PATH + "/Index15_ParentFeedback";//提交家长反馈
	public static final String WATCHPARENTSFEEDBACK_URL = PATH + "/Index17_GetParentFeedBack";//查看家长反馈
	public static final String COMMITTEACHERARCHIEVE_URL = PATH + "/Index19_TeacherAnalysis";//提交老师成绩
	public static final String WATCHTEACHERARCHIEVE_URL = PATH + "/Index18_GetTeacherAnalysis";//查看老师成绩
	public static final String GETCLASSLIST_URL = PATH + "/Index12_GetClassRoom";//获取班级列表
	public static final String GETTEACHERLIST_URL = PATH + "/Index14_GetAdminTeacher";//教师列表
	public static final String GETTABLEDATALIST_URL = PATH + "/Index20_GetScoringList";//获取数据汇总列表
	public static final String ZONGHEFAZHANLIST_URL = PATH + "/Index21_GetComprehensiveChart";//综合发展列表
	public static final String AREANLIST_URL = PATH + "/Index22_GetFieldChart";//领域分析列表
	public static final String GETNEWCATELIST_URL = PATH + "/News01_GetNewsCategory";//获取新闻资讯分类列表
	public static final String GETNEWSLIST_URL = PATH + "/News02_GetNewsList";//获取新闻列表
	public static final String GETNEWSDETAILS_URL = PATH + "/News03_GetNewsInfo";//获取新闻详情
	public static final String NORMALCHILDBASECHILDINFO_URL = PATH + "/A30_ChildrenBasePt";//普通孩子之家庭信息
	/**
	 * Named after the service method itself rather than with a _URL suffix, but built the same way
	 * as the other endpoints.
	 */
	public static final String A31_GetPlace = PATH + "/A31_GetPlace";//省市信息

	/**
	 * 根据 tokenGist 生成带 token 的请求参数 MAP
	 */
	public static Map<String, String> getMap(String tokenGist) {
		// A new map on each call, so callers can add their own request fields without touching
		// other requests; it starts out holding only the token.
		Map<String, String> params = new HashMap<String, String>();
		// The gist is prefixed with App_ before hashing; a null gist does not throw here but is
		// hashed as the text App_null.
		String md5result = MD5.GetMD5Code2("App_"+tokenGist);
		// The first 10 characters of the digest become the AES key, so the digest must be at least
		// 10 characters long or substring throws.
		String key = md5result.substring(0, 10);
		// The whole digest, not the raw gist, is what gets encrypted, so the token depends only on
		// tokenGist and on no other state.
		String sign = AESUtils.encode(md5result, key);
		params.put("token", sign);
		return params;
	}
}
