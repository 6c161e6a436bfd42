/*
 * Static HTTP and file helpers built on HttpURLConnection and plain file streams. httpput is the
 * core request: it sends a JSON body with token and language headers, joins the response lines,
 * and turns any exception or non-JSON reply into a JSON error object with success false, so
 * callers such as the async tasks get parseable text. http_post and http_put wrap it, while the
 * _get_file and URL helpers hand back the open response stream instead.
 */
package com.lk.sdk.net;

import com.linking.android.sdk.R;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.PassportLog;
import com.lk.sdk.ut.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LKHttpUtill {
	public static String head = "";
	public static final String TAG = "Http";
	/**
	 * Returns the response body, or {"code":"404","desc":<message>,"success":false} on failure;
	 * the outer catch covers the whole request, so errors come back as text rather than
	 * exceptions.
	 */
	public static String httpput(String httpurl, String Entity,String Method,String token) {
		StringBuffer RepStr = new StringBuffer();
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(httpurl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod(Method);
			httpConn.setRequestProperty("charset", "UTF-8");
			httpConn.setRequestProperty("Content-Type",  "application/json");
			// A non-empty token argument wins; otherwise the saved account's token is sent when
			// present; with neither, no LK_TOKEN header is set.
			if(!StringUtils.isEmpty(token)){
				httpConn.setRequestProperty("LK_TOKEN", token);
				LogUtil.i("token:***    语言："+LinkingSDK.getInstance().language());
			}else{
				User user = AccountManager.loadAccount();
				if(null != user && StringUtils.isNoEmpty(user.getToken())){
					httpConn.setRequestProperty("LK_TOKEN", user.getToken());
					LogUtil.i("token:***    语言："+LinkingSDK.getInstance().language());
				}
			}
			httpConn.setRequestProperty("LK_LANGUAGE", LinkingSDK.getInstance().language());
			httpConn.setConnectTimeout(10000);
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);

			// The body goes out before the response is read; for status 400 or above
			// getInputStream throws, which lands in the outer catch.
			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(Entity.getBytes("UTF8"));
			InputStream inputStream = httpConn.getInputStream();
			// Decoded with the platform default charset; readLine strips line breaks, so a
			// multi-line body is joined into one line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				RepStr.append(line);
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			try {
				// A reply that is not a JSON object, such as an empty body, is replaced with the
				// error JSON; a false success is only logged and passed through.
				JSONObject jsobjRep = new JSONObject(RepStr.toString());
				if (jsobjRep.has("success")) {
					if (!jsobjRep.getBoolean("success")) {
						LogUtil.e(TAG,"httpUtils Entity= " + Entity+"  RepStr= " + RepStr);
					}
				}
			} catch (Exception ex) {
				LogUtil.e(Entity+ex.toString());
				RepStr = new StringBuffer();
				String errorMsg = "Network error";
				// The error desc is the localized lk_network_error string when an activity is
				// known, else "Network error".
				if (LinkingSDK.getInstance().mCurrActivity != null) {
					errorMsg = LinkingSDK.getInstance().mCurrActivity.getString(R.string.lk_network_error);
				}
				RepStr.append("{\"code\":\"404\",\"desc\":\"" + errorMsg + "\",\"success\":false}");
			}
			PassportLog.info(TAG,"httpUtils Entity= " + Entity+"  RepStr= " + RepStr);
		} catch (Exception e) {
			LogUtil.e(Entity+e.toString());
			RepStr = new StringBuffer();
			String errorMsg = "Network error";
			if (LinkingSDK.getInstance().mCurrActivity != null) {
				errorMsg = LinkingSDK.getInstance().mCurrActivity.getString(R.string.lk_network_error);
			}
			RepStr.append("{\"code\":\"404\",\"desc\":\"" + errorMsg
					+ "\",\"success\":false}");
		} finally {
			// Runs on every path, so the connection is released after the body has been read.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return new String(RepStr);
	}


	/**
	 * Any exception is printed and swallowed, so the result is whatever was read before it,
	 * possibly empty; only a 9 second connect timeout is set and no body is sent.
	 */
	public static String http_get(String httpurl) throws Exception {
		StringBuffer RepStr = new StringBuffer();
		InputStream inputStream = null;
		try {
			URL url = new URL(httpurl);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("charset", "UTF-8");
			httpConn.setConnectTimeout (9000);

			inputStream = httpConn.getInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				RepStr.append(line);
			}
		} catch (Exception e) {
			System.out.println("http_get exception " + e.toString());
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return new String(RepStr);
	}

	/**
	 * Logs the URL and body at debug level, then posts through httpput; the token follows
	 * httpput's fallback rules.
	 */
	public static String http_post(String httpurl, String Entity,String token) throws Exception {
		PassportLog.debug(TAG, "httpUtils 请求url： " + httpurl );
		PassportLog.debug(TAG, "httpUtils 参数： " + Entity );
		return httpput(httpurl, Entity,"POST",token);
	}
	public static InputStream http_post_get_file(String httpurl, String Entity) throws Exception {
		return httpput_get_file(httpurl, Entity,"POST");
	}

	public static String http_put(String httpurl, String Entity) throws Exception {
		return httpput(httpurl, Entity,"PUT","");
	}

	/**
	 * Returns the open GET response stream of file; the caller reads and closes it.
	 */
	public static InputStream downFile(String file, String localPath, String fileName) throws Exception {
		return getInputStreamFromURL(file);
	}

	/**
	 * desFile must have a parent directory part. The copy runs until read returns -1, and both
	 * streams are closed afterwards, also when the copy fails.
	 */
	public static void writeFile(File desFile, InputStream is) throws Exception {
		File dir = desFile.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		int BUF_LEN = 4 * 1024;
		byte[] buf = new byte[BUF_LEN];
		int readLen;
		FileOutputStream fos = new FileOutputStream(desFile);
		try {
			while ((readLen = is.read(buf, 0, BUF_LEN)) >= 0) {
				fos.write(buf, 0, readLen);
			}

			fos.flush();
		} finally {
			fos.close();
			is.close();
		}
	}

	/**
	 * A missing file gives "". The buffer is sized from the length at call time and decoded as
	 * UTF-8; a file that became shorter gives what was read.
	 */
	public static String readFile(File desFile) throws Exception {
		if (!desFile.exists()) {
			return "";
		}
		int bufLen = (int) desFile.length();
		byte[] buf = new byte[bufLen];
		InputStream is = new FileInputStream(desFile);

		int readLen = 0;
		while (readLen < bufLen) {
			int curReadLen = is.read(buf, readLen, bufLen - readLen);
			if (curReadLen < 0) {
				break;
			}
			readLen += curReadLen;
		}
		is.close();
		return new String(buf, 0, readLen, "UTF-8");
	}

	/**
	 * Overwrites desFile with content encoded as UTF-8; like the stream overload, desFile needs a
	 * parent directory part.
	 */
	public static void writeFile(File desFile, String content) throws Exception {
		File dir = desFile.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		byte[] bytearr = content.getBytes("UTF8");
		int len = bytearr.length;
		FileOutputStream fos = new FileOutputStream(desFile);
		fos.write(bytearr, 0, len);
		fos.flush();
		fos.close();
	}

	/**
	 * Writes the whole array, replacing any existing content.
	 */
	public static void writeFile(File desFile, byte[] bytearr) throws Exception {
		File dir = desFile.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		int len = bytearr.length;
		FileOutputStream fos = new FileOutputStream(desFile);
		fos.write(bytearr, 0, len);
		fos.flush();
		fos.close();
	}

	/**
	 * Default GET with no timeouts set; the connection stays open until the caller closes the
	 * returned stream.
	 */
	public static InputStream getInputStreamFromURL(String url) throws Exception {
		URL myURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
		return conn.getInputStream();
	}

	/**
	 * Unlike httpput, sends no token or language header and returns the raw response stream, which
	 * the caller must close; status 400 or above throws from getInputStream.
	 */
	public static InputStream httpput_get_file(String httpurl, String Entity,String Method) throws Exception {
		URL url = new URL(httpurl);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setRequestMethod(Method);
		httpConn.setRequestProperty("charset", "UTF-8");
		httpConn.setRequestProperty("Content-Type",  "application/json");

		httpConn.setConnectTimeout(9000);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		OutputStream outputStream = httpConn.getOutputStream();
		outputStream.write(Entity.getBytes("UTF8"));
		InputStream inputStream = httpConn.getInputStream();

		if (outputStream != null) {
			outputStream.close();
		}

		return inputStream;
	}
}
