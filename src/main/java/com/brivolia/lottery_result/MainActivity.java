package com.brivolia.lottery_result;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivolia.lottery_result.Common.Common;

/**
 * Launcher: one button per draw opens its live result, another the saved results. Coming back
 * after a refresh, it opens the same draw again.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_11_55).setOnClickListener(v -> openResult(Common.resultsPageUrl, "11"));
        findViewById(R.id.button_04_00).setOnClickListener(v -> openResult(Common.resultsPageUrl, "04"));
        findViewById(R.id.button_08_00).setOnClickListener(v -> openResult(Common.resultsPageUrl, "08"));
        findViewById(R.id.button_old_results).setOnClickListener(v -> startActivity(new Intent(this, Old_results.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Webviewer_general.refreshWebview sets these and finishes, so the draw opens anew.
        if (Common.IsRefresh) {
            Common.IsRefresh = false;
            openResult(Common.urlToRefresh, Common.timeEventValue);
        }
    }

    private void openResult(String page, String event) {
        Intent intent = new Intent(this, Webviewer_general.class);
        intent.putExtra("Mastervarriable", page);
        intent.putExtra("EventValue", event);
        startActivity(intent);
    }
}
