/*
 * Shows a titled page in a WebView, taking the title and URL from the starting intent's extras. A
 * preload dialog opens in onCreate and is dismissed only when a page finishes loading; the back
 * button closes the screen.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.R;
import com.ixvira.fftm.ui.dialog.PreloadDialog;

public class CommonWebViewActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.detail_webview)
	private WebView webview;
	@ViewInject(R.id.webview_title)
	private TextView  textView;
	private PreloadDialog preloadDialog;

	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview_comm);
		ViewUtils.inject(this);
		preloadDialog = new PreloadDialog(this,true);
		preloadDialog.show();
		// Extras are required: the title is read right away, and the URL key decides in initEvents
		// whether anything loads.
		extras = getIntent().getExtras();
		textView.setText(extras.getString("key_activity_title"));
		WebSettings setting = webview.getSettings();

		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(true);
		setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		initEvents();
	}

	private void initEvents() {

		if (extras.containsKey("key_activity_url")) {
			// The client is set before loadUrl so the first page's finish reaches onPageFinished.
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets this WebView load followed links itself.
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					webview.setVisibility(View.VISIBLE);
					preloadDialog.dismiss();
				}

			});

			webview.loadUrl(extras.getString("key_activity_url"));
		}

	}

	@OnClick(R.id.webview_back_button)
	@Override
	public void onClick(View view) {

		finish();
	}

}
