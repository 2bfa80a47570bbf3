/*
 * Shows the help page in a WebView, kept hidden behind a loading layout with a preloader animation
 * until the page finishes. CustomWebClient calls onPageLoaded from onPageFinished to swap the two
 * views.
 */
package viral.farkle.farklemobile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import viral.farkle.farklemobile.components.BaseHeaderActivity;
import viral.farkle.farklemobile.utils.Animations;

public class HowToPlay extends BaseHeaderActivity {

	private View panel;
	private WebView wv;
	private Boolean multi = false;
	private LinearLayout loading_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_play_view);
		
    	wv = (WebView) this.findViewById(R.id.WebView);
    	// A transparent background lets the layout behind show through the page.
    	wv.setBackgroundColor(Color.TRANSPARENT);
    	
    	loading_ll = (LinearLayout) findViewById(R.id.LoadingLinearLayout);
    	// Hidden before loadUrl so a half-rendered page never shows; onPageLoaded makes it
    	// visible.
    	wv.setVisibility(View.GONE);
    	wv.setWebViewClient(new CustomWebClient());
    	wv.loadUrl("http://game.example/?a=help");
    	
    	panel = this.findViewById(R.id.HowToPlayPanel);
    	setHeader("How To Play");
    	
    	ImageView preloader = (ImageView) findViewById(R.id.PreloaderImageView);
    	Animations.preloader(preloader);
	}
	
	public void onPageLoaded() {
		
		loading_ll.setVisibility(View.GONE);
		wv.setVisibility(View.VISIBLE);
	}
	
	private class CustomWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			onPageLoaded();
			super.onPageFinished(view, url);
		}
	}   
}
