// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (ships with the Unity editor):
// an Activity that shows a plain dark game view instead of the Unity player.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    public UnityPlayerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout gameView = new FrameLayout(this);
        gameView.setBackgroundColor(0xFF102A12);
        setContentView(gameView);
    }

    /**
     * The Unity engine's activity takes the back key for the game, so it does not finish the
     * activity here; MainActivity.onBackPressed calls this first and then lets the SDK ask.
     */
    @Override
    public void onBackPressed() {
    }
}
