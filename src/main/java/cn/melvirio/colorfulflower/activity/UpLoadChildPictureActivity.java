/*
 * Lets a user pick up to six document photos for a child, encodes each as Base64 and posts them in
 * one request, or, in view mode, shows photos already stored on the server. The launching intent
 * supplies type, watchid and justwatch. In edit mode, tapping an image records its slot in
 * selectWitchPic, and a dialog offers camera or gallery. onActivityResult then passes the file
 * path to setImage, which fills the matching preview and Base64 field. The submit text runs
 * commitPicture, which checks the fields required for the type and closes the screen on a 200
 * reply, while edit mode also shows an agreement dialog whose text is fetched once and cached in
 * the static con.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.dialog.HintDialogListener;
import cn.melvirio.colorfulflower.dialog.NoticeDialog;
import cn.melvirio.colorfulflower.dialog.UploadImgDialog;
import cn.melvirio.colorfulflower.utils.AtyUtils;
import cn.melvirio.colorfulflower.utils.GetFilePath;
import cn.melvirio.colorfulflower.utils.ImageSizeUtil;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadChildPictureActivity extends CFBaseActivity implements
		View.OnClickListener {

	private ImageView iv_child1pic, iv_childidmain, iv_childidself, iv_illcard,
			iv_me, iv_iqpic;

	/**
	 * 1           儿童照片
	 * 2           户口本首页 index
	 * 4           户口本本人页 single
	 * 8           预防接种本（盖有基础免疫已完成章页） vaccinate
	 * 16          市级医疗机构证明/医学鉴定表  appraisal    2时上传
	 * 32          智商测试  IQ  2时上传
	 */
	private static final int CHILD_PIC = 1, IDMAIN_PIC = 2, IDHIMSELF_PIC = 4,
			ILL_PIC = 8, MEDICAL_PIC = 16, IQ_PIC = 32;
	/**
	 * Cached agreement text; being static it outlives this screen, so initData shows it without
	 * refetching once getProtocol has filled it.
	 */
	private static String con;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_childpicinfo);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("证件资料");
		TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setText("提交");
		tv_righttext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				commitPicture();
			}
		});
		tv_righttext.setVisibility(View.VISIBLE);

		// type, watchid and justwatch are read here, and initData and commitPicture use them
		// later, so they must be set before those run. With type "1" the ll_disablelayout section
		// is hidden and commitPicture skips its last two checks.
		type = getIntent().getStringExtra("type");

		Intent intent = getIntent();
		watchid = intent.getStringExtra("watchid");
		justwatch = intent.getBooleanExtra("justwatch", false);

		if (type.equals("1")) {
			findViewById(R.id.ll_disablelayout).setVisibility(View.GONE);
		}

	}

	/**
	 * 提交照片
	 */
	protected final void commitPicture() {

		// Checks run in slot order and stop at the first missing photo with a single toast. The
		// first four photos are always required, the medical and IQ photos only when type is "2".
		// With type "1", appraisal and IQ are still sent, as empty strings if never chosen.
		if (TextUtils.isEmpty(child_Base64)) {
			MyUtils.showToast(mActivity, "请上传一张孩子照片");
			return;
		}

		if (TextUtils.isEmpty(idmainBase64)) {
			MyUtils.showToast(mActivity, "请上传一张儿童户口本首页照片");
			return;
		}

		if (TextUtils.isEmpty(idhimself_Base64)) {
			MyUtils.showToast(mActivity, "请上传一张儿童户口本本人页照片");
			return;
		}

		if (TextUtils.isEmpty(ill_Base64)) {

			MyUtils.showToast(mActivity, "请上传一张预防接种本(盖有基础免疫已完成章页)照片");
			return;
		}

		if (TextUtils.isEmpty(medical_Base64) && type.equals("2")) {
			MyUtils.showToast(mActivity, "请上传一张市级医疗机构证明/医学鉴定表照片");
			return;
		}

		if (TextUtils.isEmpty(iq_Base64) && type.equals("2")) {
			MyUtils.showToast(mActivity, "请上传一张智商测试照片");
			return;
		}

		Map<String, String> map = NetConstant.getMap(MyApplication.mID);
		map.put("user_id", MyApplication.mID);
		// group carries the intent type, and each Base64 string goes under the field name the
		// server expects for that document.
		map.put("group", type);
		map.put("photo", child_Base64);
		map.put("index", idmainBase64);
		map.put("single", idhimself_Base64);
		map.put("vaccinate", ill_Base64);
		map.put("appraisal", medical_Base64);
		map.put("IQ", iq_Base64);

		ShowDialog("");
		MyHttpUtils.request(NetConstant.UPLOADPIC_URL, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissDialog();

						try {
							JSONObject jobj = new JSONObject(response);
							MyUtils.showToast(mActivity,
									jobj.optString("message"));

							// The server message is toasted whatever the code; only 200 closes the
							// screen, so on failure the chosen photos stay in place for another
							// try.
							if (jobj.optInt("code") == 200) {

								finish();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();
					}
				});
	}

	@Override
	public void initViews() {

		iv_child1pic = (ImageView) findViewById(R.id.iv_child1pic);
		iv_childidmain = (ImageView) findViewById(R.id.iv_childidmain);
		iv_childidself = (ImageView) findViewById(R.id.iv_childidself);
		iv_illcard = (ImageView) findViewById(R.id.iv_illcard);
		iv_me = (ImageView) findViewById(R.id.iv_me);
		iv_iqpic = (ImageView) findViewById(R.id.iv_iqpic);
	}

	private boolean justwatch;
	private String type;
	private String watchid;

	@Override
	public void initData() {

		// In view mode the images are loaded from the server and no click listeners are attached,
		// so the slots cannot be changed; in edit mode the agreement dialog comes first.
		if (justwatch) {

			Map<String, String> map = NetConstant.getMap(MyApplication.mID);
			map.put("user_id", MyApplication.mID);
			map.put("ident_id", watchid);
			ShowDialog("");
			MyHttpUtils.log(map.toString());
			MyHttpUtils.request(NetConstant.PICTUREINFO_URL, map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							dismissDialog();
							MyHttpUtils.log(response);
							try {
								JSONObject jobj = new JSONObject(response);

								if (jobj.optInt("code") == 200) {

									JSONArray jarr = jobj.getJSONArray("data");

									// Only the first record of data is used, and each stored path
									// is prefixed with ROOT_URL to form the URL Glide loads.
									JSONObject dataobj = jarr.getJSONObject(0);

									String photo = NetConstant.ROOT_URL
											+ dataobj.optString("photo");
									String index = NetConstant.ROOT_URL
											+ dataobj.optString("family_register_index");
									String single = NetConstant.ROOT_URL
											+ dataobj.optString("family_register_single");

									String ill = NetConstant.ROOT_URL
											+ dataobj.optString("vaccinate");

									String me = NetConstant.ROOT_URL
											+ dataobj.optString("municipal_medical_appraisal");

									String iq = NetConstant.ROOT_URL
											+ dataobj.optString("IQ");

									// Skips loading when the reply arrives after the activity has
									// been destroyed, since Glide rejects loads started for a
									// destroyed activity.
									if (!mActivity.isDestroyed()) {

										Glide.with(mActivity).load(photo)
												.into(iv_child1pic);
										Glide.with(mActivity).load(index)
												.into(iv_childidmain);
										Glide.with(mActivity).load(single)
												.into(iv_childidself);

										Glide.with(mActivity).load(ill)
												.into(iv_illcard);

										// The medical and IQ slots are filled only for type "2",
										// matching the photos commitPicture requires for that
										// type.
										if (type.equals("2")) {

											Glide.with(mActivity).load(me)
													.into(iv_me);

											Glide.with(mActivity).load(iq)
													.into(iv_iqpic);
										}

									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							dismissDialog();

						}
					});

		} else {
			iv_child1pic.setOnClickListener(this);
			iv_childidmain.setOnClickListener(this);
			iv_childidself.setOnClickListener(this);
			iv_illcard.setOnClickListener(this);
			iv_me.setOnClickListener(this);
			iv_iqpic.setOnClickListener(this);

			if (!TextUtils.isEmpty(con)) {

				// The HintDialogListener confirm callback is empty, while the separate click
				// listener finishes the activity, so the user either accepts the agreement or
				// leaves the screen.
				new NoticeDialog(mActivity).showHintDialog("返回", "确定", "保密协议",
						con, new HintDialogListener() {

							@Override
							public void clickConfirmButton() {

							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								finish();

							}
						});

			} else {

				// The agreement text is fetched after a 1000 ms delay, unless the screen has closed
				// by then. Because con is static, a later visit in the same process shows the
				// cached text and skips the fetch.
				MyApplication.handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							getProtocol();
						}

					}
				}, 1000);

			}

		}

	}

	protected void getProtocol() {

		// Fetches the agreement text. On code 200 it caches the text in con and shows the same
		// dialog as initData; other codes and errors only close the progress dialog.
		Map<String, String> map = NetConstant.getMap("A24_GetSecrecyAgreement");
		ShowDialog("");
		MyHttpUtils.request(NetConstant.SECREATPROTOCOL_URL, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						dismissDialog();
						try {
							JSONObject jobj = new JSONObject(response);
							if (jobj.optInt("code") == 200) {

								JSONArray jarr = jobj.getJSONArray("data");
								String comtent = jarr.getJSONObject(0)
										.getString("contents");

								// con becomes MyApplication.add followed by the contents field
								// converted by MsgContentActivity.getUidFromBase64.
								con = MyApplication.add
										+ MsgContentActivity
												.getUidFromBase64(comtent);
								new NoticeDialog(mActivity).showHintDialog("返回",
										"确定", "保密协议", con,
										new HintDialogListener() {

											@Override
											public void clickConfirmButton() {

											}
										}, new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												finish();

											}
										});

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissDialog();

					}
				});

	}

	/**
	 * Storage and camera permissions that onClick checks before any image can be picked.
	 */
	private String[] permissions = new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA, };

	/**
	 * 当前选择的是哪张图片
	 */
	private int selectWitchPic = 1;

	/**
	 * One Base64 string per slot; an empty string means no photo has been chosen yet, which is
	 * what commitPicture tests with TextUtils.isEmpty.
	 */
	private String child_Base64 = "", idmainBase64 = "", idhimself_Base64 = "",
			ill_Base64 = "", medical_Base64 = "", iq_Base64 = "";

	/**
	 * Decodes the picked file at a requested 1000 by 1000 size, encodes it to Base64 and stores
	 * both the preview and the string in the slot named by selectWitchPic. For example, after
	 * tapping iv_illcard selectWitchPic is 8, so the bitmap goes to iv_illcard and the string to
	 * ill_Base64.
	 */
	private void setImage(String temp) {

		Bitmap bitmap = ImageSizeUtil.getSmallBitmap(temp, 1000, 1000);
		// 转化为base64的bitstring码的照片
		String imgbase64 = AtyUtils.imgToBase64(bitmap);

		// The slot constants are powers of two but are only compared one at a time here, never
		// combined.
		switch (selectWitchPic) {

		case CHILD_PIC:

			iv_child1pic.setImageBitmap(bitmap);
			child_Base64 = imgbase64;
			break;

		case IDMAIN_PIC:
			iv_childidmain.setImageBitmap(bitmap);
			idmainBase64 = imgbase64;
			break;

		case IDHIMSELF_PIC:
			idhimself_Base64 = imgbase64;
			iv_childidself.setImageBitmap(bitmap);
			break;

		case ILL_PIC:
			iv_illcard.setImageBitmap(bitmap);
			ill_Base64 = imgbase64;
			break;

		case MEDICAL_PIC:
			medical_Base64 = imgbase64;
			iv_me.setImageBitmap(bitmap);
			break;

		case IQ_PIC:
			iq_Base64 = imgbase64;
			iv_iqpic.setImageBitmap(bitmap);
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		// Without the permissions a tap does nothing. The tapped view sets selectWitchPic before
		// the source dialog opens, so the picked image later lands in that slot.
		if (AtyUtils.checkPer(mActivity, getPackageName(), permissions)) {

			switch (v.getId()) {

			case R.id.iv_child1pic:
				selectWitchPic = CHILD_PIC;
				break;
			case R.id.iv_childidmain:
				selectWitchPic = IDMAIN_PIC;
				break;
			case R.id.iv_childidself:
				selectWitchPic = IDHIMSELF_PIC;
				break;
			case R.id.iv_illcard:
				selectWitchPic = ILL_PIC;
				break;
			case R.id.iv_me:
				selectWitchPic = MEDICAL_PIC;
				break;

			case R.id.iv_iqpic:
				selectWitchPic = IQ_PIC;
				break;

			default:
				break;
			}

			new UploadImgDialog(mActivity,
					new UploadImgDialog.OnUploadImgListener() {
						@Override
						public void onUploadImg(int type) {
							// Choice 1 uses the camera with request code 8 and choice 2 the
							// gallery with request code 4; onActivityResult branches on these same
							// codes, so they must change together.
							switch (type) {
							case 1:
								AtyUtils.getCaptrueImage(mActivity, 8);
								break;
							case 2:
								AtyUtils.getNativeImage(mActivity, 4);
								break;
							}
						}
					}).showDialog();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		MyHttpUtils.log("返回的requestCode:" + requestCode);
		MyHttpUtils.log("返回的resultCode:" + resultCode);
		MyHttpUtils.log("返回的data:" + data);

		// resultCode is not consulted: the gallery branch needs only non-null data and the camera
		// branch only an existing AtyUtils.tempFile. Exceptions from setImage are caught and
		// logged.
		if (requestCode == 4) {
			if (null != data) {
				Uri uri = data.getData();
				String temp = GetFilePath.getPhotoPathFromContentUri(mActivity,
						uri);
				try {
					setImage(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 8) {
			// The camera result is read from AtyUtils.tempFile rather than from data.
			File tempFile = AtyUtils.tempFile;
			if (tempFile.exists()) {
				String temp = tempFile.getAbsolutePath();
				try {
					setImage(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
