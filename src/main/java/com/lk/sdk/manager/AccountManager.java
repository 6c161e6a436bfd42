/*
 * Keeps the logged-in User in a static field and persists it as Gson JSON under one SPUtil key,
 * also handing it to FileUserInfoManager. loadAccount falls back to the stored JSON without
 * setting the field, so isLogin and loginAccount only see a user saved in this process.
 * deleteAccount clears the key and the field, but not the FileUserInfoManager copy.
 */
package com.lk.sdk.manager;

import com.google.gson.Gson;
import com.lk.common.model.User;
import com.lk.sdk.ut.SPUtil;
import com.lk.sdk.ut.StringUtils;

public class AccountManager {

	private static String LK_ACCOUNT_NEW="LK_ACCOUNT_NEW";

	private static User user =null;

	/**
	 * 存储账号
	 * @param userModel
	 */
	public static void saveAccount(User userModel){
		if (userModel != null)
		{
			user = userModel;
			Gson gson = new Gson();
			SPUtil.getInstance().save(LK_ACCOUNT_NEW, gson.toJson(user));
			FileUserInfoManager.getInstance().saveUser(user);
		}
	}

	/**
	 * 抽取账号
	 * @return
	 */
	public static User loadAccount(){

		User account = user;
		if(account==null){
			String json=SPUtil.getInstance().getValue(LK_ACCOUNT_NEW);
			if(StringUtils.isNoEmpty(json)){
				account =new Gson().fromJson(json,User.class);
			}
		}

		return account;
	}

	/**
	 * 抽取账号
	 * @return
	 */
	public static User loginAccount(){ return user; }

	public static boolean isLogin()
	{
		return user != null && StringUtils.isNoEmpty(user.getId());
	}

	/**
	 * 删除账号
	 */
	public static void deleteAccount(){

		SPUtil.getInstance().delete(LK_ACCOUNT_NEW);

		user =null;
	}

}
