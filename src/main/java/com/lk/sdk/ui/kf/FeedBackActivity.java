/*
 * Collects a feedback report and posts it to the server. onCreate reads the problem type from the
 * launching intent and routes the close button, the image view and the submit button to onClick.
 * Tapping the image opens a content picker, and onActivityResult stores the picked URI in
 * mImageUri and previews it. submit checks the text, builds a multipart body that includes the
 * bytes from readImage, and sends it asynchronously with OkHttp. Both callbacks switch back to the
 * UI thread and end in onSubmitResult, which either closes the screen or enables the button again.
 */
package com.lk.sdk.ui.kf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.linking.android.sdk.R;
import com.lk.common.model.User;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Problem form opened by SubmitProblemDialog with the chosen type in the "infoCheck" extra. The
 * player writes the problem and a contact and may attach one image. Submit posts a multipart form
 * (question_type, question, contact, optional file "image") to /question/submit, with LK_TOKEN
 * when logged in, like ProblemRecordDialog's read. A success closes the form.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

    /**
     * Links the picker started in onClick to its result in onActivityResult; results with any
     * other request code are ignored there.
     */
    private static final int REQUEST_IMAGE = 1001;

    /**
     * Null when the extra is absent; the label and question_type then use an empty string instead.
     */
    private String mType;
    private EditText et_content;
    private EditText et_contact;
    private ImageView iv_image;
    private Button btn_submit;
    /**
     * Set only by a successful pick and read only by readImage, so the last image chosen is the
     * one sent; null means no image part is added.
     */
    private Uri mImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lk_kf_feed_back_view);
        mType = getIntent().getStringExtra("infoCheck");

        TextView tv_type = findViewById(R.id.lk_w_fb_type);
        tv_type.setText(getString(R.string.lk_w_feedback_type) + (mType == null ? "" : mType));
        et_content = findViewById(R.id.lk_w_fb_content);
        et_contact = findViewById(R.id.lk_w_fb_contact);
        iv_image = findViewById(R.id.lk_w_fb_image);
        btn_submit = findViewById(R.id.lk_w_fb_submit);
        findViewById(R.id.lk_w_fb_close).setOnClickListener(this);
        iv_image.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lk_w_fb_close) {
            finish();
        } else if (view.getId() == R.id.lk_w_fb_image) {
            // Any app that serves images can answer; the returned content URI is read later
            // through the ContentResolver, not here.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
        } else if (view.getId() == R.id.lk_w_fb_submit) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick leaves mImageUri unchanged, so an earlier choice stays
        // attached and previewed.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mImageUri = data.getData();
            iv_image.setImageURI(mImageUri);
        }
    }

    /**
     * An empty description is refused with a toast. The button stays disabled while the request
     * runs.
     */
    private void submit() {
        // Trimmed first, so text made only of spaces counts as empty and is refused.
        String content = et_content.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.lk_w_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The contact is sent even when empty; only the description is required.
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("question_type", mType == null ? "" : mType)
                .addFormDataPart("question", content)
                .addFormDataPart("contact", et_contact.getText().toString().trim());
        // The image is read on the UI thread before the request is queued; a failed read sends the
        // form without the image.
        byte[] image = readImage();
        if (image != null) {
            body.addFormDataPart("image", "image.jpg", RequestBody.create(MediaType.parse("image/*"), image));
        }
        Request.Builder request = new Request.Builder()
                .url(LinkingPreferencesUtil.single().getUrlStart() + "/question/submit")
                .post(body.build());
        // With no logged-in account the LK_TOKEN header is left out and the form still goes out.
        User user = AccountManager.loginAccount();
        if (user != null) {
            request.header("LK_TOKEN", user.getToken());
        }

        // Only the failure branch of onSubmitResult enables the button again; on success the
        // activity finishes instead.
        btn_submit.setEnabled(false);
        // enqueue runs the call on an OkHttp worker thread, so the callbacks below must go through
        // runOnUiThread before touching views.
        new OkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("FeedBackActivity", "上传图片 " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // null stands for a transport failure; onSubmitResult then treats it as a
                        // failed submit.
                        onSubmitResult(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread whatever the HTTP status; only the JSON
                // success field decides the outcome.
                final String result = response.body().string();
                LogUtil.i("FeedBackActivity", "提交问题 " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSubmitResult(result);
                    }
                });
            }
        });
    }

    /**
     * success true closes the form; otherwise the server's desc (or a generic failure text) is
     * shown and the button is enabled again.
     */
    private void onSubmitResult(String result) {
        String desc = null;
        boolean success = false;
        try {
            // Example: a body with success true closes the form; success false with desc x shows
            // x; null or non-JSON text throws into the catch, which leaves success false and desc
            // null, so the generic failure text appears.
            JSONObject object = new JSONObject(result);
            success = object.optBoolean("success");
            // optString gives an empty string when desc is missing, and isNoEmpty then picks the
            // generic text.
            desc = object.optString("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (success) {
            Toast.makeText(this, R.string.lk_w_feedback_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            btn_submit.setEnabled(true);
            if (StringUtils.isNoEmpty(desc)) {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.lk_w_feedback_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The chosen image's bytes, or null with no image or when it cannot be read.
     */
    private byte[] readImage() {
        if (mImageUri == null) {
            return null;
        }
        // try-with-resources closes the stream on every path; openInputStream can return null when
        // the provider cannot serve the URI.
        try (InputStream in = getContentResolver().openInputStream(mImageUri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The loop copies 8 KB chunks until read returns -1, so the whole image ends up in
            // memory before it is sent.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
