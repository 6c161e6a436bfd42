/*
 * Base AsyncTask for the SDK's network tasks. The no-argument constructor pulls the current
 * activity, callback and UI handler from the LinkingSDK singleton, loads the preferences helper
 * and builds a loading dialog, which subclasses show in onPreExecute and hide when they finish.
 * The back key on that dialog cancels the task through cancelTask. The remaining lifecycle methods
 * are empty defaults for subclasses to override.
 */
package com.lk.sdk.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.linking.android.sdk.R;
import com.lk.common.callback.LinkingCallback;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ADManager;
import com.lk.sdk.ut.LinkingPreferencesUtil;

public class AsyncTaskBasement extends AsyncTask<Object, Integer, String>{
	protected Activity mActivity;
	protected boolean hasCanceled = false;
	protected Dialog progressDialog;
	protected AlertDialog confirmDialog;

	protected Handler uiHandler;

	protected LinkingPreferencesUtil mConfig;

	protected LinkingCallback callback;

	protected ADManager mADManager;
	
	/**
	 * Subclass constructors that call no other constructor land here;
	 * LinkingSDK.getInstance().mCurrActivity must be non-null, as the dialog is built from it.
	 */
	protected AsyncTaskBasement(){
		this.mActivity = LinkingSDK.getInstance().mCurrActivity;
		this.callback = LinkingSDK.getInstance().getLinkingCallback();
		this.uiHandler = LinkingSDK.getInstance().uiHandler;
		// A failing preferences lookup is only printed, leaving mConfig null.
		try {
			this.mConfig = LinkingPreferencesUtil.single();
		} catch (Exception e) {
			e.printStackTrace();
		}
		hasCanceled = false;
		initProgressDialog();
	}

	/**
	 * This path sets neither uiHandler nor callback, so they stay null for tasks built with it.
	 */
	protected AsyncTaskBasement(Activity activity,ADManager adManager) {
		this.mActivity = activity;
		this.mADManager = adManager;
		try {
			this.mConfig = LinkingPreferencesUtil.single();
		} catch (Exception e) {
			e.printStackTrace();
		}
		hasCanceled = false;
		initProgressDialog();
	}

	private void initProgressDialog() {
		progressDialog = new Dialog(this.mActivity,R.style.com_fireflygames_dialog5);
		// Not cancelable, so the back key does not close the dialog by itself; the key listener
		// below handles it instead.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					// Only ACTION_DOWN cancels, so one back press, which sends a down and an up
					// event, cancels once.
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						cancelTask();
					}
				}
				return false;
			}
		});
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View convertView = inflater.inflate(R.layout.lk_dialog_loading, null);
		progressDialog.setContentView(convertView);
	}

	protected void cancelTask(){
		hasCanceled = true;
		// cancel(true) may interrupt doInBackground; AsyncTask then calls onCancelled instead of
		// onPostExecute.
		cancel(true);
		dismissProgressDialog();
	}

	protected void showProgressDialog() {
		// The guards here and in dismissProgressDialog make showing or hiding twice a no-op.
		if(null != progressDialog && !progressDialog.isShowing()){
			progressDialog.show();
		}
	}

	protected void dismissProgressDialog() {
		if(null != progressDialog && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	protected void showAlertDialog(Activity activity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setMessage( "Do you want to stop the operation?");
		alertDialogBuilder.setPositiveButton("Non", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		confirmDialog = alertDialogBuilder.create();
		confirmDialog.show();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

	}

	@Override
	protected void onCancelled() {
		//cancel task run on background
		super.onCancelled();
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

	}

}
