/*
 * Shows blocking notice dialogs for server result codes and then either opens a RealNameDialog or
 * ends the process. addiction checks a result code against three fixed codes. Each matching code
 * stops LinkingSDK's SSO timer and shows a notice through showDialog. showDialog builds the notice
 * with PopupAuthRetryDialog and keeps it in mAuthRetryDialog, so hideDialog can dismiss it.
 * Notices are built on LinkingSDK's current activity and cannot be cancelled by back or an outside
 * touch; the OK button dismisses the notice and runs its callback.
 */
package com.lk.sdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.common.model.AddictionInfo;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ui.RealNameDialog;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;

/**
 * 防沉迷管理类
 */
public class AddictionManager {
	static AddictionManager addictionManager;
	/**
	 * Holds the most recently built notice; showDialog and hideDialog act on this dialog only.
	 */
	public Dialog mAuthRetryDialog;
	/**
	 * Reassigned each time PopupAuthRetryDialog builds a dialog.
	 */
	private Button okBtn;
	public static AddictionManager getInstance() {
		if (addictionManager == null)
		{
			addictionManager = new AddictionManager();
		}
		return addictionManager;
	}

	/**
	 * @param authresult
	 * @param msgContend
	 * @param txn
	 * @return 实名 防沉迷
	 */
	public boolean addiction(String authresult, String msgContend, String txn)
	{
		LogUtil.d("AddictionManager", authresult + ">>" + msgContend);
		// Returns true only when a notice is shown. For code 2234, if DialogStackManager already
		// holds a dialog whose name contains RealNameDialog's simple name, nothing is shown and
		// false is returned, the same as for any unknown code.
		boolean addicRst = false;
		if (StringUtils.isEquals(authresult, "2234"))
		{
			LinkingSDK.getInstance().cancelTimerTaskSSO();
			String userId = "";
			if (StringUtils.isNoEmpty(txn))
			{
				// txn is parsed as AddictionInfo JSON, and the user id is taken from its data
				// section. If there is no data, the id stays empty.
				AddictionInfo info = new Gson().fromJson(txn, AddictionInfo.class);
				if (info != null && info.getData() != null)
				{
					userId = info.getData().getUser_id();
				}
			}
			if (mAuthRetryDialog != null && mAuthRetryDialog.isShowing()) {
				hideDialog();
			}
			if(!DialogStackManager.getInstance().findOneNameContain(RealNameDialog.class.getSimpleName())) {
				// Copied into a final local so the lambda below can capture it.
				final String txnUserId=userId;
				showDialog(result->{
					User user= AccountManager.loginAccount();
					//没有用户信息并且有id才显示
					if(user==null&&StringUtils.isNoEmpty(txnUserId)){
						new RealNameDialog(LinkingSDK.getInstance().mCurrActivity, !AccountManager.isLogin(),true, txnUserId).show();
					}

					if(user!=null&&StringUtils.isEmpty(user.getId_card())){
						new RealNameDialog(LinkingSDK.getInstance().mCurrActivity, !AccountManager.isLogin(),true, user.getId()).show();
					}
				}, StringUtils.isNoEmpty(msgContend)?msgContend:"\u6309\u7167\u56fd\u5bb6\u65b0\u95fb\u51fa\u7248\u7f72\u300a\u7f51\u7edc\u6e38\u620f\u7ba1\u7406\u6682\u884c\u529e\u6cd5\u300b\u7684\u76f8\u5173\u8981\u6c42\uff0c\u8bf7\u5b9e\u540d\u8ba4\u8bc1\uff01",null);
				return true;
			}
		}
		else if (StringUtils.isEquals(authresult, "2235"))
		{
			LinkingSDK.getInstance().cancelTimerTaskSSO();
			// Codes 2235 and 2236 differ only in their default text; in both, pressing the
			// fixed-label button ends the game.
			showDialog(result->{
				exitGame();
			}, StringUtils.isNoEmpty(msgContend)?msgContend:"\u6839\u636e\u5b9e\u540d\u9a8c\u8bc1\u4fe1\u606f\uff0c\u60a8\u662f\u672a\u6210\u5e74\u4eba\uff0c\u6309\u7167\u6709\u5173\u89c4\u5b9a\uff0c\u8be5\u65f6\u95f4\u65e0\u6cd5\u4f7f\u7528\u6e38\u620f\u3002\u4e3a\u4e86\u60a8\u7684\u8eab\u4f53\u5065\u5eb7\uff0c\u8bf7\u63a7\u5236\u6e38\u620f\u65f6\u95f4\u3002",  "\u9000\u51fa");

			return true;
		}
		else if (StringUtils.isEquals(authresult, "2236"))
		{
			LinkingSDK.getInstance().cancelTimerTaskSSO();
			showDialog(result->{
				exitGame();
			}, StringUtils.isNoEmpty(msgContend)?msgContend:"\u6839\u636e\u5b9e\u540d\u9a8c\u8bc1\u4fe1\u606f\uff0c\u60a8\u662f\u672a\u6210\u5e74\u4eba\uff0c\u6309\u7167\u6709\u5173\u89c4\u5b9a\uff0c\u60a8\u4eca\u65e5\u53ea\u80fd\u4f7f\u752860\u5206\u949f\u6e38\u620f\u65f6\u95f4\u3002\u4e3a\u4e86\u60a8\u7684\u8eab\u4f53\u5065\u5eb7\uff0c\u8bf7\u63a7\u5236\u6e38\u620f\u65f6\u95f4\u3002", "\u9000\u51fa");
			return true;
		}

		return addicRst;
	}

	/**退出游戏*/
	private void exitGame()
	{
		//把所有打开dialog 关闭
		DialogStackManager.getInstance().finishAllDialog();

		// Open dialogs are closed first, then the activity is finished if it is not already
		// finishing, and then System.exit(0) ends the process regardless.
		Activity activity=LinkingSDK.getInstance().mCurrActivity;
		if(activity!=null&&!activity.isFinishing()){
			activity.finish();
		}
		System.exit(0);
	}


	/**
	 * 防沉迷弹框
	 * @param mCommonCallback
	 * @param authretryContent
	 */
	public   Dialog PopupAuthRetryDialog(final CommonCallback mCommonCallback, String authretryContent,String okText)
	{
		// Without a current activity no dialog is built, and showDialog then shows nothing.
		if (LinkingSDK.getInstance().mCurrActivity == null)
			return null;

		final Dialog dialog = new Dialog(LinkingSDK.getInstance().mCurrActivity, R.style.lk_common_dialog_style);
		View view = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_dialog_addiction_notice, null);
		final TextView mTVTitle = view.findViewById(R.id.dialog_retry_account_title);  
		final ImageView titleClose =view.findViewById(R.id.iv_notice_close_lk);
		mTVTitle.setText(LinkingSDK.getInstance().mCurrActivity.getString(R.string.lk_text_notice));

		final View mWebView =  view.findViewById(R.id.dialog_retry_webview);
		// The web view area is hidden, so the notice is text only.
		mWebView.setVisibility(View.GONE);

		okBtn = view.findViewById(R.id.dialog_retry_ok);
		if(StringUtils.isNoEmpty(okText)){
			okBtn.setText(okText);
		}else {
			okBtn.setText(LinkingSDK.getInstance().mCurrActivity.getString(R.string.lk_notice_sure));
		}




		//显示文字提示
		TextView noticeContent =  view.findViewById(R.id.dialog_retry_notice_content);  
		noticeContent.setVisibility(View.VISIBLE); 
		noticeContent.setGravity(Gravity.CENTER_VERTICAL); 
		if (StringUtils.isNoEmpty(authretryContent))
		{
			noticeContent.setText(authretryContent);
		}else{
			noticeContent.setText(LinkingSDK.getInstance().mCurrActivity.getString(R.string.com_fireflygames_authretry_content));
		}

		// A null callback hides the OK button. Because the close icon's listener is empty and the
		// dialog is not cancelable, such a notice closes only when code calls hideDialog.
		if (mCommonCallback == null)
		{
			okBtn.setVisibility(View.GONE); 
		}


		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// hideDialog dismisses mAuthRetryDialog, which is this dialog when it was shown
				// through showDialog.
				hideDialog();
				if (mCommonCallback != null)
				{
					mCommonCallback.callback(0);
				}
			}
		}); 
		titleClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		if (LinkingSDK.getInstance().mCurrActivity != null)
		{
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			// Makes the dialog window full screen.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		return dialog;
	}

	 

	
	/**
	 * Dismisses a notice still showing before mAuthRetryDialog is overwritten with the new one.
	 */
	public void showDialog(CommonCallback mCommonCallback, String authretryContent, String okText)
	{
		hideDialog();
		mAuthRetryDialog = PopupAuthRetryDialog( mCommonCallback,  authretryContent, okText);
		// Shown only when a dialog was built and it is not already showing.
		if (mAuthRetryDialog != null && !mAuthRetryDialog.isShowing())
		{
			mAuthRetryDialog.show();
		}
	}
	
	public void hideDialog()
	{
		if (mAuthRetryDialog != null && mAuthRetryDialog.isShowing())
		{
			mAuthRetryDialog.dismiss();
		}
	}
	
	 
	
}
