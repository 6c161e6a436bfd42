/*
 * Links an account in the background with an optional token header, then on the UI thread posts
 * Constant.REQ_CODE_LINKACCOUNT with code 0 on success or Constant.REQ_CODE_LINKACCOUNTFAIL with
 * code 1 or 2 otherwise; on success it also stores type as the saved account's login type.
 */
package com.lk.sdk.net;

import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;

import org.json.JSONObject;

public class AsyncTaskLink extends AsyncTaskBasement {
	/**
	 * Sent as the token to http_post; left empty, httpput uses the stored account token instead.
	 */
	public String head = "";
	/**
	 * Login type written into the saved account after a successful link; empty leaves the account
	 * unchanged.
	 */
	public String type = "";

	public AsyncTaskLink(LinkingSDK passport,String type) {
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			return LKHttpUtill.http_post(params[0]+"", params[1]+"",head);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

	}

	@Override
	protected void onCancelled() {
		//cancel task run on background
		dismissProgressDialog();
		// Cancellation reports code 1 on the fail message; onCancelled(String) reaches here
		// through AsyncTask's default.
		LKResult result = new LKResult(1,null,null);
		uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_LINKACCOUNTFAIL, result));
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		//	接口返回内容		
		dismissProgressDialog();
		boolean success;
		try {
			JSONObject json = new JSONObject(result);
			success = json.getBoolean("success");
		} catch (Exception e) {
			e.printStackTrace();
			// Code 2 only when the reply is not JSON or lacks a boolean success.
			LKResult feedback = new LKResult(2, "Network connected failed.",null);
			uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_LINKACCOUNTFAIL, feedback));
			return;
		}
		if (success) {
			// Only an existing saved account is changed; with no account, success is still
			// reported.
			User user = AccountManager.loadAccount();
			if(StringUtils.isNoEmpty(type) && null != user){
				user.setLogin_type(type);
				AccountManager.saveAccount(user);
			}
			LKResult feedback = new LKResult(0,null,null);
			uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_LINKACCOUNT, feedback));
		} else {
			// A non-empty desc posts code 1 on 302. An empty or missing desc shows a toast and
			// posts code 1 on 302 with no message.
			try {
				// httpput's own network-error JSON lands here with success false, so its desc
				// becomes the code 1 message.
				JSONObject json = new JSONObject(result);
				if(StringUtils.isNoEmpty(json.getString("desc"))){
					String desc = json.getString("desc");
					LKResult feedback = new LKResult(1,desc,null);
					uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_LINKACCOUNTFAIL, feedback));
				}else{
					ToastUtils.showLongToastSafe("Linking failure");
					uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_LINKACCOUNTFAIL, new LKResult(1,null,null)));
				}
			} catch (Exception e) {
				ToastUtils.showLongToastSafe("Linking failure");
				uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_LINKACCOUNTFAIL, new LKResult(1,null,null)));
			}
		}
	}


}
