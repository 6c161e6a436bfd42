/*
 * Runs the authentication request in the background behind the shared progress dialog and reports
 * to the SDK's uiHandler with message Constant.REQ_CODE_AUTH: code 0 with the parsed User, code 1
 * on cancel, code 2 with a message on failure.
 */
package com.lk.sdk.net;

import com.google.gson.Gson;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.ut.StringUtils;

import org.json.JSONObject;

public class AsyncTaskAuthentication extends AsyncTaskBasement {

	public AsyncTaskAuthentication(LinkingSDK passport) {

	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			return LKHttpUtill.http_post(params[0]+"", params[1]+"","");
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

	}

	/**
	 * Also reached through onCancelled(String), whose default AsyncTask implementation calls this
	 * method; onPostExecute does not run after a cancel.
	 */
	@Override
	protected void onCancelled() {
		//cancel task run on background
		dismissProgressDialog();
		LKResult result = new LKResult(1,null,null);
		uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, result));
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		//	接口返回内容
		dismissProgressDialog();
		JSONObject json;
		User user;
		try {
			json = new JSONObject(result);
			// The outcome depends only on whether data.user is present and parses; the success
			// flag is not read.
			JSONObject data_json = json.getJSONObject("data");
			user = new Gson().fromJson(data_json.getString("user"), User.class);
		} catch (Exception e) {
			String desc = "";
			try {
				// A network failure inside httpput yields
				// {"code":"404","desc":...,"success":false} with no data, so its desc, such as
				// "Network error", becomes the code 2 message.
				desc = new JSONObject(result).getString("desc");
			} catch (Exception e1) {
			}
			LKResult feedback;
			if(StringUtils.isNoEmpty(desc)){
				feedback = new LKResult(2,desc,null);
			}else{
				feedback = new LKResult(2, "Network connected failed.",null);
			}
			uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, feedback));
			return;
		}
		LKResult feedback = new LKResult(0,null,user);
		uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, feedback));
	}
}
