/*
 * Edits the user's profile: avatar, nickname and gender are loaded from values stored through
 * SpUtils, and the phone number is shown masked. A new avatar comes from the camera or gallery, is
 * cropped, downscaled and kept as base64 in avabase64 until the save button sends it with the
 * nickname and gender code. Tapping the contact row asks for the login password, checks it on the
 * server and opens ChangeMobileActivity on success. The gender code travels in tv_sex's tag rather
 * than its text, so every path that changes the shown gender also sets the tag.
 */
package cn.melvirio.colorfulflower.activity;

import an.melvirio.appoaframework.utils.MyUtils;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.colorfulflower.CFBaseActivity;
import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.application.MyApplication;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.dialog.FillLoginPwdDialog;
import cn.melvirio.colorfulflower.dialog.SelectGenderDialog;
import cn.melvirio.colorfulflower.dialog.UploadImgDialog;
import cn.melvirio.colorfulflower.utils.AtyUtils;
import cn.melvirio.colorfulflower.utils.GetFilePath;
import cn.melvirio.colorfulflower.utils.ImageSizeUtil;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;
import cn.melvirio.colorfulflower.utils.PotoCast;
import cn.melvirio.colorfulflower.utils.SpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UsrInfoActivity extends CFBaseActivity implements View.OnClickListener {
	
	private EditText et_name;
	/**
	 * Stays empty until a crop result arrives, so saving without picking a photo sends an empty
	 * avatar; each later crop replaces it.
	 */
	private String avabase64="";
	
	private ImageView iv_user_info_avatar;
	private TextView tv_sex,tv_contact;
	/**
	 * Created on the first tap of the gender row and reused after that.
	 */
	private SelectGenderDialog selectGenderDialog;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_userinfo);
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("个人资料");
		TextView tv_righttext = (TextView) findViewById(R.id.tv_righttext);
		tv_righttext.setText("保存");
		tv_righttext.setOnClickListener(this);
		tv_righttext.setVisibility(View.VISIBLE);
		
		findViewById(R.id.ll_contact).setOnClickListener(this);
		findViewById(R.id.ll_sex).setOnClickListener(this);
		
		tv_contact=(TextView) findViewById(R.id.tv_contact);
		et_name=(EditText) findViewById(R.id.et_name);
		tv_sex=(TextView) findViewById(R.id.tv_sex);
	}
	
	/**
	 * Reads et_name and tv_sex, which initViews looks up, so this must run after initViews.
	 */
	@Override
	public void initData() {
		iv_user_info_avatar = (ImageView) findViewById(R.id.iv_user_info_avatar);
		iv_user_info_avatar.setOnClickListener(this);
		
		// 如果有头像就加载问头像
		String avater = (String) SpUtils.getData(mActivity, "avatar", "");
		// A stored avatar equal to NetConstant.IMAGE_PATH counts as no avatar. Any other value
		// goes to Glide, and a failed or null load falls back to def_ava.
		if (!avater.equals(NetConstant.IMAGE_PATH)) {
			Glide.with(mActivity).load(avater).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					MyHttpUtils.log("加载图片失败。。");
					iv_user_info_avatar.setImageResource(R.drawable.def_ava);
				}

				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
					if (bitmap == null) {
						iv_user_info_avatar.setImageResource(R.drawable.def_ava);
					} else {
						iv_user_info_avatar.setImageBitmap(bitmap);
					}
				}
			});
		} else {// 如果没有头像就使用默认头像
			iv_user_info_avatar.setImageResource(R.drawable.def_ava);
		}
		
		//设置昵称
		String name = (String) SpUtils.getData(mActivity, "nickname", "");
		et_name.setText(name);
		// Puts the cursor after the last character of the restored nickname.
		et_name.setSelection(et_name.getText().length());
		
		// Asks for storage read access one second later, with request code 103.
		MyApplication.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AtyUtils.requestPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE, 103);
			}
		}, 1000);
		
		//设置性别
		String gender = (String) SpUtils.getData(mActivity, SpUtils.SEX, "0");
		// Stored code "0" shows blank text, "1" shows 男 and "2" shows 女. The tag keeps the code so
		// save() can send it unchanged.
		if(gender.equals("0")){
			tv_sex.setText("");
			tv_sex.setTag("0");
		}else if(gender.equals("1")){
			tv_sex.setText("男");
			tv_sex.setTag("1");
		}else if(gender.equals("2")){
			tv_sex.setText("女");
			tv_sex.setTag("2");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//设置手机号
		String mobile=(String) SpUtils.getData(mActivity, "mobile", "");
		// Only 11-digit numbers are masked, for example 13812345678 becomes 138****5678; other
		// lengths are shown as stored. Doing this in onResume refreshes the number on returning
		// from ChangeMobileActivity.
		if(mobile.length()==11){
			mobile=mobile.substring(0,3)+"****"+mobile.substring(7,11);
		}
		tv_contact.setText(mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_righttext:
			save();
			break;
		case R.id.iv_user_info_avatar:// 更换用户头像
			new UploadImgDialog(mActivity, new UploadImgDialog.OnUploadImgListener() {
				@Override
				public void onUploadImg(int type) {
					// Camera uses request code 8 and gallery uses 4; onActivityResult branches on
					// these same codes.
					switch (type) {
					case 1:// 相机
						AtyUtils.getCaptrueImage(mActivity, 8);
						break;
					case 2:// 相册
						AtyUtils.getNativeImage(mActivity, 4);
						break;
					}
				}
			}).showDialog();
			break;
		case R.id.ll_sex://设置性别
			if(selectGenderDialog==null){
				selectGenderDialog=new SelectGenderDialog(mActivity, new SelectGenderDialog.OnGenderSelectListener() {
					@Override
					public void onGenderSelect(int type) {
						// The dialog's index differs from the stored code: choice 0 becomes tag
						// "1" (男), and any other choice becomes tag "2" (女).
						if(type==0){
							tv_sex.setText("男");
							tv_sex.setTag("1");
						}else{
							tv_sex.setTag("2");
							tv_sex.setText("女");
						}
					}
				});
			}
			selectGenderDialog.showDialog();
			break;
		case R.id.ll_contact:// 修改联系电话
			new FillLoginPwdDialog(mActivity, new FillLoginPwdDialog.FillFinish() {
				@Override
				public void fillEnd(String pwd) {
					vertifypwd(pwd);
				}
			}).showDialog();
			break;
		}
		
	}
	// 验证密码
	protected void vertifypwd(String pwd) {
		// Sends user_id and pwd on top of the base map from NetConstant.getMap. The progress
		// dialog opened here is dismissed in both the success and error callbacks. Code 200 opens
		// the phone-change screen; any other code shows the server's message; an unparseable reply
		// only prints a stack trace.
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("pwd", pwd);
		ShowDialog("");
		MyHttpUtils.request(NetConstant.VERTIFY_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 200) {// 密码验证成功
						startActivity(new Intent(mActivity, ChangeMobileActivity.class));
					} else {// 密码验证失败
						MyUtils.showToast(mActivity, json.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				MyUtils.showToast(mActivity, "网络连接失败，请检查网络");
			}
		});
	}
	//保存个人资料
	private void save() {
		// The sex value is whatever code tv_sex's tag holds, set in initData or by the gender
		// dialog.
		Map<String, String> params = NetConstant.getMap(MyApplication.mID);
		params.put("user_id", MyApplication.mID);
		params.put("avatar", avabase64);
		params.put("nick_name", et_name.getText().toString().trim());
		params.put("sex", (String) tv_sex.getTag());
		ShowDialog("");
		MyHttpUtils.request(NetConstant.UPDATEUSERINFO_URL, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(response);
					// The server message is shown whatever the code, but the screen closes only on
					// 200, so a rejected save leaves the edits in place for another try.
					MyUtils.showToast(mActivity, json.optString("message"));
					if (json.optInt("code") == 200) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				MyUtils.showToast(mActivity, "网络连接失败，请检查网络");
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyHttpUtils.log("返回的requestCode:"+requestCode);
		MyHttpUtils.log("返回的resultCode:"+resultCode);
		MyHttpUtils.log("返回的data:"+data);
		if (requestCode == 4) {// 相册取照片
			// Turns the gallery's content URI into a file path, then starts cropping on that file.
			if (data != null) {
				Uri uri = data.getData();
				String imagePath = GetFilePath.getPhotoPathFromContentUri(mActivity, uri);
				try {
					PotoCast.startPhotoZoom(mActivity, Uri.fromFile(new File(imagePath)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 8) {// 相机拍照
			File tempFile = AtyUtils.tempFile;
			// Cropping starts only if the capture file at AtyUtils.tempFile exists, so a cancelled
			// capture that wrote nothing is ignored.
			if (tempFile.exists()) {
				String path = tempFile.getAbsolutePath();
				try {
					PotoCast.startPhotoZoom(mActivity, Uri.fromFile(new File(path)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 9989) {// 裁剪返回
			if (data != null) {
				String path = GetFilePath.getPhotoPathFromContentUri(mActivity, PotoCast.uritempFile);
				MyHttpUtils.log(path);
				Bitmap smallBitmap = ImageSizeUtil.getSmallBitmap(path);
				iv_user_info_avatar.setImageBitmap(smallBitmap);
				avabase64 = PotoCast.imgToBase64(smallBitmap);
			}
		}
	}
}
