/*
 * Shows a sorted, read-only list of the names held in LinkingSDK's methods collection. An empty
 * view appears when there are none, and a close button finishes the activity.
 */
package com.lk.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.linking.android.sdk.R;
import com.lk.sdk.LinkingSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Debug screen: lists the SDK integration methods the game has called so far
 * (LinkingSDK.methods), sorted by name.
 */
public class TestMethodsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lk_activity_test_methods);

        // Sorting a copy leaves the order of the SDK's own collection untouched.
        List<String> methods = new ArrayList<>(LinkingSDK.getInstance().methods);
        Collections.sort(methods);
        ListView listView = findViewById(R.id.lk_w_test_methods_list);
        // Shown in place of the list while the adapter has no items.
        listView.setEmptyView(findViewById(R.id.lk_w_test_methods_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, methods));
        findViewById(R.id.lk_w_test_methods_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
