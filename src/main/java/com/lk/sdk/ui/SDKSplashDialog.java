/*
 * Shows a full-screen, non-cancelable image looked up by drawable name and closes it after a set
 * number of seconds. start() shows the dialog, which runs onCreate to build the view and hide the
 * system bars. It then schedules a Timer task that dismisses the dialog and cancels that timer.
 */
package com.lk.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.linking.android.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class SDKSplashDialog extends Dialog {
    private Timer mTimer;
    private int showTime = 3;
    private Context mContext;
    private String drawable;

    public SDKSplashDialog(Context context,int time, String drawable) {
        super(context, R.style.lk_sdk_full_screen_dialog);
        mContext = context;
        this.drawable = drawable;
        this.showTime = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        fullscreen();
    }

    protected void fullscreen() {
        // 内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }

        // API levels 12 to 18 get the hide-navigation and fullscreen flags. Level 19 and above get
        // immersive sticky mode with a stable full-screen layout, and older levels get neither.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void initView() {
        setContentView(R.layout.lk_sdk_full_splash);
        ImageView imageView = findViewById(R.id.lk_sdk_imageView);
        // The name is trimmed and resolved as a drawable in the app's own package, so drawable
        // must be non-null.
        imageView.setImageResource(mContext.getResources().getIdentifier(drawable.trim(), "drawable", mContext.getPackageName()));
    }

    public void start(){
        show();
        mTimer = new Timer();
        // Fires once after showTime * 1000 ms, so 3 gives 3000 ms, on the Timer's own thread. Each
        // call to start() creates a new Timer.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SDKSplashDialog.this.dismiss();
                mTimer.cancel();
            }
        },showTime * 1000);
    }

}
