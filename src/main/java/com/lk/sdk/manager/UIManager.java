/*
 * Shows full-screen modal dialogs for the SDK, inflating each against the activity held in
 * LinkingSDK's mCurrActivity at the moment of the call. The announcement and version dialogs
 * search a server JSON payload for the current game id. They show only when that entry passes its
 * active, date or version test, and they load the entry's page into a WebView. The other dialogs
 * reuse the same notice layout, hide its WebView and show text instead. Three static Dialog fields
 * hold the shared state, and one of them is filled in turn by four retry-style methods, so a later
 * call replaces the content and key listener of an earlier one. payDialog uses no Dialog and
 * attaches its layout directly to the activity's WindowManager; all of these methods touch views,
 * so they belong on the UI thread.
 */
package com.lk.sdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.common.model.Auth;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ut.AndroidHelper;
import com.lk.sdk.ut.PassportLog;
import com.lk.sdk.ut.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each dialog kind is held in one static field and reused across calls. Its content view and key
 * listener are replaced on every show, but the activity and theme are fixed by whichever call
 * creates it: the first call, or the first after the current activity has changed.
 */
public class UIManager {

    /**
     * Announcement dialog; PopupNoticeDialog fills and shows it, and dismissNoticeDialog closes
     * it.
     */
    private static Dialog mNoticeDialog;
    /**
     * Single dialog that reTryLink, PopupAuthRetryDialog, confirmDialog and
     * PopupGoogleGamesLoginDialog all use. Whichever of them ran last owns its content and key
     * listener, and dismissAuthRetryDialog closes whatever it holds.
     */
    private static Dialog mAuthRetryDialog;
    /**
     * Touched only by PopupAuthNoticeDialog and dismissAuthNoticeDialog.
     */
    private static Dialog mAuthNoticeDialog;

    /**
     * Looks up this game's entry in the "announcement" array. If the entry is active and the
     * current instant falls inside its date window, shows announcement_url in a full-screen
     * WebView dialog. Returns without showing anything when no entry matches, the matching entry
     * fails a check, or any lookup or date parse throws.
     */
    public static void PopupNoticeDialog(JSONObject json) {
        String url = null;
        // Starts as inactive; only an entry whose "active" value is exactly "1" lets the dialog
        // show.
        String active = "0";

        long start_date = 0;
        long end_date = 0;
        long now_date = 0;

        try {

            JSONArray jsonArr = json.getJSONArray("announcement");

            // Only the first entry whose game_id matches (ignoring case) is considered, because
            // the loop either returns or breaks on it. Later entries for the same game are never
            // read.
            for (int i = 0; i < jsonArr.length(); i++) {

                JSONObject jObj = jsonArr.getJSONObject(i);
                String game_id = jObj.getString("game_id");

                if (LinkingSDK.getInstance().getGameId().equalsIgnoreCase(game_id)) {
                    url = jObj.getString("announcement_url");
                    active = jObj.getString("active");

                    // The pattern holds only a date, so each start or end date parses to midnight
                    // at the start of that day in the entry's zone.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    // getString throws when the key is missing, which sends control to the catch
                    // block. The trim lets a blank value fall back to the default zone.
                    String time_zone = jObj.getString("time_zone").trim();
                    if (StringUtils.isEmpty(time_zone)) {
                        time_zone = "America/Los_Angeles";
                    }

                    // TimeZone.getTimeZone returns GMT for an unknown id rather than throwing, so
                    // a misspelled zone shifts the window instead of aborting the call.
                    TimeZone timeZone = TimeZone.getTimeZone(time_zone);
                    format.setTimeZone(timeZone);

                    start_date = format.parse(jObj.getString("start_date")).getTime();

                    // Worked number for the step below: 86400 * 1000 is 86,400,000 ms and still
                    // fits in int before it is added to the long. Adding it to midnight of the end
                    // day gives midnight of the next day, and a now_date equal to that instant
                    // still passes the check.
                    end_date = format.parse(jObj.getString("end_date")).getTime();
                    // the end date is inclusive, so extend it by one day
                    end_date = end_date + 86400 * 1000;

                    // Epoch milliseconds do not depend on the zone given to Calendar, so the check
                    // below compares absolute instants. The zone only affects how the two dates
                    // are parsed.
                    now_date = Calendar.getInstance(timeZone).getTimeInMillis();
                    DateFormat formatter = new SimpleDateFormat();
                    formatter.setTimeZone(timeZone);
                    formatter.format(Calendar.getInstance(timeZone).getTime());

                    PassportLog.debug("UIManager", "time_zone:" + time_zone + ",start_date:" + start_date + ",end_date:" + end_date + ",now_date:" + now_date);
                    // An inactive entry, or a time outside start_date to end_date, ends the call
                    // here. Reaching the break means url holds the page to show.
                    if (!"1".equals(active)) {
                        return;
                    } else if (now_date < start_date || now_date > end_date) {
                        return;
                    }

                    break;
                }
            }

        } catch (Exception e) {
            PassportLog.debug("UIManager", "error");
            e.printStackTrace();
            return;
        }
        // Still null when no entry matched this game id, including when the array is empty.
        if (url == null) {
            return;
        }
        View dialogView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_dialog_notice, null);
        ImageView iv_close = dialogView.findViewById(R.id.iv_notice_close_lk);

        WebView webView = dialogView.findViewById(R.id.com_fireflygames_webview);
        ProgressBar bar = new ProgressBar(LinkingSDK.getInstance().mCurrActivity);
        bar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.setLayoutParams(layoutParams);

        // Besides logging when loading finishes, setting any WebViewClient keeps link navigation
        // inside this WebView rather than handing it to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                PassportLog.debug("UIManager", "announcement:onPageFinished()");
            }
        });
        webView.loadUrl(url);

        Button btn = dialogView.findViewById(R.id.com_fireflygames_ok);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // OK goes through dismissNoticeDialog, which leaves a dialog that is already hidden alone.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissNoticeDialog();
            }
        });
        // Created against the current activity and kept for later calls while it stays current.
        if (mNoticeDialog == null || mNoticeDialog.getOwnerActivity() != LinkingSDK.getInstance().mCurrActivity) {
            mNoticeDialog = new Dialog(LinkingSDK.getInstance().mCurrActivity, R.style.com_fireflygames_dialog4);
            mNoticeDialog.setOwnerActivity(LinkingSDK.getInstance().mCurrActivity);
        }
        // Returns true for every key, so the dialog's default key handling never runs. Only a back
        // key-down dismisses, and the following key-up is swallowed.
        mNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissNoticeDialog();
                }
                return true;
            }
        });
        mNoticeDialog.setContentView(dialogView);
        mNoticeDialog.setCanceledOnTouchOutside(false);
        // The window fills the screen, and FLAG_FULLSCREEN hides the status bar while the dialog
        // is up.
        mNoticeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mNoticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mNoticeDialog.show();
    }

    /**
     * Shows the link-failure layout in the shared retry dialog. The layout's default error text is
     * replaced by msgStr only when msgStr is non-empty.
     */
    public static void reTryLink(String msgStr) {
        if (mAuthRetryDialog == null || mAuthRetryDialog.getOwnerActivity() != LinkingSDK.getInstance().mCurrActivity) {
            mAuthRetryDialog = new Dialog(LinkingSDK.getInstance().mCurrActivity, R.style.com_fireflygames_dialog4);
            mAuthRetryDialog.setOwnerActivity(LinkingSDK.getInstance().mCurrActivity);
        }
        // Returns false, so after this handler dismisses on a back key-down, the dialog's own back
        // handling still sees the key.
        mAuthRetryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissAuthRetryDialog();
                }
                return false;
            }
        });
        View linkFail = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.activity_com_linking_dialog_linkfail, null);
        mAuthRetryDialog.setContentView(linkFail);
        ImageView iv_link_fail_close = linkFail.findViewById(R.id.com_link_fail_close);
        TextView tv_link_error_dialog = linkFail.findViewById(R.id.tv_link_error_dialog);

        if (StringUtils.isNoEmpty(msgStr)) {
            tv_link_error_dialog.setText(msgStr);
        }

        iv_link_fail_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls dismiss without the isShowing check. The field is read at click time, so
                // this acts on whatever dialog the field holds then.
                mAuthRetryDialog.dismiss();
            }
        });
        mAuthRetryDialog.setCanceledOnTouchOutside(false);
        mAuthRetryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAuthRetryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAuthRetryDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private static void dismissNoticeDialog() {
        if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
            mNoticeDialog.dismiss();
        }
    }

    /**
     * Turns the announcement layout into a plain text notice: the text block is shown, the WebView
     * is hidden and the button is relabelled for continuing as a guest. The button and a back
     * key-down both close it.
     */
    private void PopupAuthNoticeDialog(final Auth model) {
        PassportLog.debug("UIManager", "PopupAuthNoticeDialog()");

        View dialogView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_dialog_notice, null);

        View noticeContent = dialogView.findViewById(R.id.com_fireflygames_notice_content);
        noticeContent.setVisibility(View.VISIBLE);

        View webView = dialogView.findViewById(R.id.com_fireflygames_webview);
        webView.setVisibility(View.GONE);

        Button btn = dialogView.findViewById(R.id.com_fireflygames_ok);
        btn.setText("Continue as Guest");

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissAuthNoticeDialog();

            }
        });

        if (mAuthNoticeDialog == null || mAuthNoticeDialog.getOwnerActivity() != LinkingSDK.getInstance().mCurrActivity) {
            mAuthNoticeDialog = new Dialog(LinkingSDK.getInstance().mCurrActivity, R.style.com_fireflygames_dialog4);
            mAuthNoticeDialog.setOwnerActivity(LinkingSDK.getInstance().mCurrActivity);
        }

        // Consumes every key; only a back key-down has an effect, which is to dismiss.
        mAuthNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissAuthNoticeDialog();
                }
                return true;
            }
        });

        mAuthNoticeDialog.setContentView(dialogView);
        mAuthNoticeDialog.setCanceledOnTouchOutside(false);
        mAuthNoticeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAuthNoticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mAuthNoticeDialog.show();

    }

    /**
     * Finds this game's entry in the "versions" array. When the entry is active and the installed
     * version is not listed as valid, shows the entry's announcement page with a new-version title
     * and a button that opens store_url. Like PopupNoticeDialog, it shows nothing if no entry
     * matches, a check fails or any lookup throws.
     */
    public static void PopupVersionDialog(JSONObject json) {
        String url = null;
        String version_url = null;
        String active = "0";
        try {
            JSONArray jsonArr = json.getJSONArray("versions");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jObj = jsonArr.getJSONObject(i);
                String game_id = jObj.getString("game_id");

                if (LinkingSDK.getInstance().getGameId().equalsIgnoreCase(game_id)) {
                    url = jObj.getString("announcement_url");
                    version_url = jObj.getString("store_url");
                    active = jObj.getString("active");
                    // toString gives the array's JSON text with each version in double quotes,
                    // which the quoted-name test below relies on.
                    String valids = jObj.getJSONArray("valid").toString();
                    String version = AndroidHelper.getVersionName(LinkingSDK.getInstance().mCurrActivity);
                    PassportLog.debug("UIManager", "active:" + active + ",valids:" + valids);
                    // The dialog is shown only when active is "1" and the installed version name
                    // is not one of the strings in "valid". The check looks for the quoted name in
                    // the array's JSON text, so version "1.2" is not valid when the array holds
                    // only "1.2.3".
                    if (!"1".equals(active)) {
                        return;
                    } else if (!valids.contains("\"" + version + "\"")) {
                    } else {
                        return;
                    }
                    // Reached only through the empty branch above, that is, for an active entry
                    // whose version is absent from valid; the dialog is then shown.
                    break;
                }
            }

        } catch (Exception e) {
            PassportLog.debug("UIManager", "error");
            e.printStackTrace();
            return;
        }
        if (url == null) {
            return;
        }

        View dialogView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_dialog_notice, null);
        ImageView iv_close = dialogView.findViewById(R.id.iv_notice_close_lk);

        WebView webView = dialogView.findViewById(R.id.com_fireflygames_webview);

        TextView tv_title = dialogView.findViewById(R.id.com_fireflygames_account_title);
        // Replaces the layout's title, so the same layout reads as an update prompt here.
        tv_title.setText(R.string.com_fireflygames_new_version_available);
        ProgressBar bar = new ProgressBar(LinkingSDK.getInstance().mCurrActivity);
        bar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.setLayoutParams(layoutParams);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                PassportLog.debug("UIManager", "versions:onPageFinished()");
            }
        });
        webView.loadUrl(url);

        Button btn = dialogView.findViewById(R.id.com_fireflygames_ok);
        // Copied into a final local so the anonymous listener can capture it; version_url is
        // assigned more than once and so cannot be captured directly.
        final String storeUrl = version_url;

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens store_url with ACTION_VIEW. The click does not dismiss the dialog.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                LinkingSDK.getInstance().mCurrActivity.startActivity(intent);
            }
        });

        // Created fresh on every call and not stored in a field, so none of the dismiss helpers
        // can reach it.
        Dialog dialog = new Dialog(LinkingSDK.getInstance().mCurrActivity, R.style.com_fireflygames_dialog4);
        // Consumes every key and does nothing on back, so the back key does not close this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                }
                return true;
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.show();
    }

    /**
     * Same as the three-argument form with canceledBack true, so the back key can close the
     * dialog.
     */
    public static void PopupAuthRetryDialog(CommonCallback mCommonCallback, String msgStr) {
        PopupAuthRetryDialog(mCommonCallback, msgStr, true);
    }

    /**
     * Shows msgStr, or a default retry string when msgStr is empty, as centred orange text in the
     * shared retry dialog. OK dismisses the dialog and then passes 0 to mCommonCallback when one
     * is given. The close icon only dismisses.
     */
    public static void PopupAuthRetryDialog(final CommonCallback mCommonCallback, String msgStr, final boolean canceledBack) {
        View dialogView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_dialog_notice, null);

        // Looks up the retry-prefixed ids inside the same notice layout, not the ids the
        // announcement path uses.
        TextView tv_title = dialogView.findViewById(R.id.dialog_retry_account_title);

        ImageView iv_notice_close_lk = dialogView.findViewById(R.id.iv_notice_close_lk);

        tv_title.setText(LinkingSDK.getInstance().mCurrActivity.getString(R.string.lk_text_notice));

        View webView = dialogView.findViewById(R.id.dialog_retry_webview);
        webView.setVisibility(View.GONE);

        Button btn = dialogView.findViewById(R.id.dialog_retry_ok);
        btn.setText(LinkingSDK.getInstance().mCurrActivity.getString(R.string.lk_notice_sure));

        TextView tv = dialogView.findViewById(R.id.dialog_retry_notice_content);
        tv.setVisibility(View.VISIBLE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        if (StringUtils.isNoEmpty(msgStr)) {
            tv.setText(msgStr);
        } else {
            tv.setText(LinkingSDK.getInstance().mCurrActivity.getString(R.string.com_fireflygames_authretry_content));
        }
        // The colour is ARGB: alpha FF (opaque), red FF, green 80 and blue 00, which gives orange.
        tv.setTextColor(0xFFFF8000);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back. If the callback shows another dialog through the
                // shared field, that new dialog is not closed right after it appears.
                dismissAuthRetryDialog();
                if (mCommonCallback != null) {
                    mCommonCallback.callback(0);
                }
            }
        });

        iv_notice_close_lk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAuthRetryDialog();
            }
        });

        // mAuthRetryDialog is shared with reTryLink, confirmDialog and PopupGoogleGamesLoginDialog.
        // The theme passed here applies only if this call is the one to create it.
        if (mAuthRetryDialog == null || mAuthRetryDialog.getOwnerActivity() != LinkingSDK.getInstance().mCurrActivity) {
            mAuthRetryDialog = new Dialog(LinkingSDK.getInstance().mCurrActivity, R.style.lk_common_dialog_style);
            mAuthRetryDialog.setOwnerActivity(LinkingSDK.getInstance().mCurrActivity);
        }

        // With canceledBack false, neither this handler nor the dialog's own back handling closes
        // it, because setCancelable(false) below blocks the latter.
        mAuthRetryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && canceledBack) {
                    dismissAuthRetryDialog();
                }
                return false;
            }
        });

        mAuthRetryDialog.setContentView(dialogView);
        // This setting stays on the shared instance. reTryLink, confirmDialog and
        // PopupGoogleGamesLoginDialog never call setCancelable, so when they reuse the same dialog
        // they keep the value from the last call here.
        mAuthRetryDialog.setCancelable(canceledBack);
        mAuthRetryDialog.setCanceledOnTouchOutside(false);
        // There is no setLayout here, so a reused window keeps whatever size an earlier caller
        // set, and a fresh one takes its size from the theme.
        mAuthRetryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mAuthRetryDialog.show();
    }

    /**
     * Works like PopupAuthRetryDialog with canceledBack true, except the text is not centred and
     * the cancelable flag is left as it already is on the shared dialog.
     */
    public static void confirmDialog(final CommonCallback mCommonCallback, String msgStr) {
        View dialogView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_dialog_notice, null);
        TextView tv_title = dialogView.findViewById(R.id.dialog_retry_account_title);
        ImageView iv_notice_close_lk = dialogView.findViewById(R.id.iv_notice_close_lk);

        tv_title.setText(LinkingSDK.getInstance().mCurrActivity.getString(R.string.lk_text_notice));

        View webView = dialogView.findViewById(R.id.dialog_retry_webview);
        webView.setVisibility(View.GONE);
        Button btn = dialogView.findViewById(R.id.dialog_retry_ok);
        btn.setText(LinkingSDK.getInstance().mCurrActivity.getString(R.string.lk_notice_sure));
        TextView tv = dialogView.findViewById(R.id.dialog_retry_notice_content);
        tv.setVisibility(View.VISIBLE);
        if (StringUtils.isNoEmpty(msgStr)) {
            tv.setText(msgStr);
        } else {
            tv.setText(LinkingSDK.getInstance().mCurrActivity.getString(R.string.com_fireflygames_authretry_content));
        }
        tv.setTextColor(0xFFFF8000);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAuthRetryDialog();
                if (mCommonCallback != null) {
                    mCommonCallback.callback(0);
                }
            }
        });

        iv_notice_close_lk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAuthRetryDialog();
            }
        });
        if (mAuthRetryDialog == null || mAuthRetryDialog.getOwnerActivity() != LinkingSDK.getInstance().mCurrActivity) {
            mAuthRetryDialog = new Dialog(LinkingSDK.getInstance().mCurrActivity, R.style.lk_common_dialog_style);
            mAuthRetryDialog.setOwnerActivity(LinkingSDK.getInstance().mCurrActivity);
        }
        // Returns false, so the dialog's own back handling also runs after this dismiss.
        mAuthRetryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissAuthRetryDialog();
                }
                return false;
            }
        });
        mAuthRetryDialog.setContentView(dialogView);
        mAuthRetryDialog.setCanceledOnTouchOutside(false);
        mAuthRetryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAuthRetryDialog.show();
    }

    /**
     * Shows the login prompt string in orange, centred and padded with line breaks, under a fixed
     * title with the close icon visible, in the shared retry dialog. Both the close icon and OK
     * only dismiss.
     */
    private void PopupGoogleGamesLoginDialog() {
        View dialogView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_dialog_notice, null);
        dialogView.findViewById(R.id.com_fireflygames_notice_content).setVisibility(View.VISIBLE);
        TextView tv_title = dialogView.findViewById(R.id.com_fireflygames_account_title);
        tv_title.setText("Example Studio");
        ImageView iv_close = dialogView.findViewById(R.id.iv_notice_close_lk);
        iv_close.setVisibility(View.VISIBLE);
        View webView = dialogView.findViewById(R.id.com_fireflygames_webview);
        webView.setVisibility(View.GONE);
        Button ok = dialogView.findViewById(R.id.com_fireflygames_ok);
        TextView tv = dialogView.findViewById(R.id.com_fireflygames_notice_content);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        StringBuilder builder = new StringBuilder();
        // Puts one blank line above the prompt text and two line breaks after it.
        builder.append("\r\n").append(LinkingSDK.getInstance().mCurrActivity.getString(R.string.com_fireflygames_login_googlegames)).append("\r\n\r\n");

        tv.setText(builder.toString());
        tv.setTextColor(0xFFFF8000);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAuthRetryDialog();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAuthRetryDialog();
            }
        });

        if (mAuthRetryDialog == null || mAuthRetryDialog.getOwnerActivity() != LinkingSDK.getInstance().mCurrActivity) {
            mAuthRetryDialog = new Dialog(LinkingSDK.getInstance().mCurrActivity, R.style.com_fireflygames_dialog4);
            mAuthRetryDialog.setOwnerActivity(LinkingSDK.getInstance().mCurrActivity);
        }

        // Returns false, so a back key-down dismisses through this handler and the default
        // handling still runs.
        mAuthRetryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissAuthRetryDialog();
                }
                return false;
            }
        });
        mAuthRetryDialog.setContentView(dialogView);
        mAuthRetryDialog.setCanceledOnTouchOutside(false);
        mAuthRetryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAuthRetryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAuthRetryDialog.show();
    }

    /**
     * Adds the payment layout as a full-screen panel directly to the current activity's
     * WindowManager, without a Dialog. Tapping any of the four payment options removes it and does
     * nothing else here.
     */
    public void payDialog() {
        final View payment = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.activity_com_linking_dialog_payment, null);
        WindowManager windowManager = (WindowManager) LinkingSDK.getInstance().mCurrActivity.getSystemService(Activity.WINDOW_SERVICE);
        //初始化点击事件控件
        FrameLayout buttonPaypal = payment.findViewById(R.id.com_fireflygames_pay_paypal);
        FrameLayout buttonVisa = payment.findViewById(R.id.com_fireflygames_pay_visa);
        FrameLayout buttonMyCard = payment.findViewById(R.id.com_fireflygames_pay_mycard);
        FrameLayout buttonMol = payment.findViewById(R.id.com_fireflygames_pay_mol);

        buttonPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the view from the WindowManager is the only way it leaves the screen;
                // the other three buttons do the same.
                WindowManager wm = (WindowManager) LinkingSDK.getInstance().mCurrActivity.getSystemService(Activity.WINDOW_SERVICE);
                wm.removeView(payment);
            }
        });
        buttonVisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager wm = (WindowManager) LinkingSDK.getInstance().mCurrActivity.getSystemService(Activity.WINDOW_SERVICE);
                wm.removeView(payment);
            }
        });
        buttonMyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager wm = (WindowManager) LinkingSDK.getInstance().mCurrActivity.getSystemService(Activity.WINDOW_SERVICE);
                wm.removeView(payment);
            }
        });
        buttonMol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager wm = (WindowManager) LinkingSDK.getInstance().mCurrActivity.getSystemService(Activity.WINDOW_SERVICE);
                wm.removeView(payment);
            }
        });

        // A translucent panel that fills the screen. FLAG_NOT_FOCUSABLE keeps key input, including
        // back, going to the window underneath, so only the buttons close it.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Anchored at the top centre with no horizontal offset.
        wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmParams.x = 0;

        DisplayMetrics dm = new DisplayMetrics();
        LinkingSDK.getInstance().mCurrActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // A view inflated in this call has no window token yet, so the addView branch runs. The
        // visibility branch applies only to a view that is already attached.
        if (payment.getWindowToken() != null) {
            payment.setVisibility(View.VISIBLE);
        } else {
            windowManager.addView(payment, wmParams);
        }
    }

    /**
     * Public, so other code can close whichever retry-style dialog currently fills the shared
     * field. Does nothing when the field is null or the dialog is hidden.
     */
    public static void dismissAuthRetryDialog() {
        if (mAuthRetryDialog != null && mAuthRetryDialog.isShowing()) {
            mAuthRetryDialog.dismiss();
        }
    }

    /**
     * Does nothing when the auth notice dialog was never created or is already hidden.
     */
    private void dismissAuthNoticeDialog() {
        if (mAuthNoticeDialog != null && mAuthNoticeDialog.isShowing()) {
            mAuthNoticeDialog.dismiss();
        }
    }
}
