/*
 * Sends a log report with LKHttpUtill.http_post on a background thread, shows no progress dialog,
 * and on the UI thread only parses the reply for logging.
 */
package com.lk.sdk.net;

import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ut.LogUtil;

import org.json.JSONObject;

public class AsyncLogReport extends AsyncTaskBasement {

	public AsyncLogReport(LinkingSDK passport) {
	
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			// params[0] is the URL and params[1] the body; the empty token makes httpput use the
			// stored account token.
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

	@Override
	protected void onCancelled() {
		//cancel task run on background
		dismissProgressDialog();
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		//	接口返回内容		
		JSONObject json;
		boolean success = false;
		try {
			json = new JSONObject(result);
			success = json.getBoolean("success");
			json.getString("desc");
		} catch (Exception e) {
			// Only reached when parsing throws; the log is skipped if success was already read as
			// true.
			if(!success){
						LogUtil.e("AsyncLogReport打点接口失败 ");
			}
		}

	}

}
