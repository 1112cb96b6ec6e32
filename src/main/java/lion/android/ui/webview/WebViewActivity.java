/*
 * Full-screen web page with a back bar: it loads BASE_URL followed by the path extra and shows the
 * title extra in the header. JavaScript is enabled for the loaded pages.
 */
package lion.android.ui.webview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import lion.android.R;

/**
 * 网页页面，加载 BASE_URL + 额外参数 path，title 为标题
 */
public class WebViewActivity extends Activity {
    public static final String BASE_URL = "https://campus-web.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_webview);

        LinearLayout back = findViewById(R.id.id_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        // Without a title extra the header keeps its layout text.
        if (title != null) {
            ((TextView) findViewById(R.id.id_title)).setText(title);
        }

        WebView webView = findViewById(R.id.id_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed in the page open inside this view rather than
        // in another app.
        webView.setWebViewClient(new WebViewClient());
        String path = getIntent().getStringExtra("path");
        // The path is appended exactly as given, with nothing inserted; a missing path loads
        // BASE_URL alone.
        webView.loadUrl(BASE_URL + (path == null ? "" : path));
    }
}
