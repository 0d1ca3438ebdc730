/*
 * Shows web content in a WebView under an action bar. onCreate sets up the bar through
 * ActionBarHelper and the static navigationConfig, then configures the WebView's clients, storage,
 * zoom and download listener. It then picks what to load: an asset page named by an intent extra,
 * else the saved WebView state, else a URL from a string resource. The lifecycle callbacks forward
 * to LifecycleHelper and pause or resume both the WebView and the cookie sync manager, which
 * onCreate must create first. The back key steps through WebView history before the screen is
 * left, and the refresh menu item can also act as a progress indicator.
 */
package net.mivorio.dev285528.app313612;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website202723 extends SherlockActivity {

    /**
     * Static, so every instance of this screen shares one ThemeHelper; onCreate asks it to resolve
     * the "gallery" entry for the bar.
     */
    private static ThemeHelper navigationConfig = new ThemeHelper();
    /**
     * Null until onCreate assigns it; invokeWebViewMethod and the refresh handler check for null,
     * while the other callbacks assume onCreate has run.
     */
    WebView webView;
    int screenIndex = -1;
    /**
     * Captured in onCreateOptionsMenu; until then it is null, so both progress methods do nothing.
     */
    private MenuItem refreshItem;

    private int spareCounter = -1;
    boolean spareFlag = false;

    /**
     * Read only while the menu is built, so changing it later takes effect at the next
     * onCreateOptionsMenu.
     */
    boolean showProgressOnMenu = false;
    boolean geolocationEnabled = false;
    /**
     * One switch drives four settings in onCreate: zoom controls, zoom support, overview mode and
     * wide viewport.
     */
    private boolean zoomEnabled = true;

	// Calls a public no-argument WebView method by name, ignoring any failure
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods; if the running WebView lacks one, or the
				// call throws, the exception is swallowed and nothing happens.
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

    protected final void showProgressIndicator() {
        if (refreshItem != null)
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }

    protected final void hideProgressIndicator() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
    }

	@Override
	public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.website202723);
        // -1 marks the index as not yet resolved, so the helper is consulted once per instance.
        if (screenIndex == -1)
            screenIndex = ActionBarHelper.getScreenIndex(this);

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, navigationConfig.resolve(this, "gallery"));
			ActionBarHelper.showScreenList(bar, screenIndex);
		}

		// Must run before onPause and onResume, whose getInstance calls throw
		// IllegalStateException if the manager was never created.
		CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new Website202723ChromeClient(this, (byte) 0));
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new Website202723WebViewClient(this, (byte) 0));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		
        // Enable database storage API
		webSettings.setDatabaseEnabled(true);
		// get directory path for database API
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		// If getPackageName() returns P, this gives "/data/data/P/databases/".
		webSettings.setDatabasePath(databasePath);
		// Enable DOM Storage
		webSettings.setDomStorageEnabled(true);
		// ECLAIR_MR1 is API level 7, so plugins are switched on only from level 8 up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}

		// Zoom and viewport settings
		webSettings.setBuiltInZoomControls(zoomEnabled);
		webSettings.setSupportZoom(zoomEnabled);
        webSettings.setLoadWithOverviewMode(zoomEnabled);
        webSettings.setUseWideViewPort(zoomEnabled);

		// Set to download when user clicks a downloadable file
        webView.setDownloadListener(new Website202723DownloadListener(this));

        // getStringExtra returns null when the extra is absent, and the check below treats null
        // the same as empty.
        String menuItemHtmlPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            menuItemHtmlPage = intent.getStringExtra("net.mivorio.dev285528.app313612.NAVIGATION_PAGE");
        }

        // Load the asset page named by the intent, else restore the saved state, else load the configured content
        if (menuItemHtmlPage != null && !menuItemHtmlPage.equals(""))
        {
            String urlString = "file:///android_asset/Website202723" + menuItemHtmlPage;
            webView.loadUrl(urlString);

		}
        else if (savedInstanceState != null)
        {
            // An intent extra takes precedence over saved state, and the intent survives
            // recreation, so a screen opened with a page loads that page again after rotation
            // instead of restoring.
            webView.restoreState(savedInstanceState);
        }
        else
        {
            String urlString = getString(R.string.Website202723_webview_content);
			webView.loadUrl(urlString);
        }
        LifecycleHelper.attachToLayout(this, (LinearLayout) findViewById(R.id.contentLayout), Placement.NONE, false);
        UiHelper.initialize(this);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 builds the about dialog; any other id goes to the default, which returns null.
		if (id == 0) {
			return AboutDialogHelper.create(this);
		} else {
			return super.onCreateDialog(id);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();

        // Inflate this app's options menu from the xml resource file
        menuInflater.inflate(R.menu.webview_options_menu, menu);

		ActionBarHelper.addMenuItems(menuInflater, menu, false);

        // The refresh item shows a progress indicator while showProgressOnMenu is set
        refreshItem = menu.findItem(R.id.refresh);
        if (showProgressOnMenu)
            showProgressIndicator();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // Back key navigates the WebView history first
        // Returning true consumes the key, so the screen stays open; without history the default
        // back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so refresh reports the item as handled even when webView is null.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null)
                    webView.reload();
                break;
            default:
                // Items the helper does not claim fall to the framework, and its result is
                // returned.
                if (!ActionBarHelper.handleMenuItem(this, item))
                    result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // LifecycleHelper is notified before super.onPause; the WebView and cookie sync pause
        // afterwards.
        LifecycleHelper.beforePause();
        LifecycleHelper.onPause(this);
        super.onPause();
		// Reflection lets this run on platform levels whose WebView has no public onPause.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

    @Override
    protected void onResume() {
        super.onResume();
		// Reverses onPause: the WebView resumes and cookie syncing restarts before LifecycleHelper
		// is told.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
        LifecycleHelper.onResume(this);
    }

    /**
     * The WebView's state goes into the bundle beside the screen's own; onCreate reads it back when the intent names
     * no page.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the state of the web view
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        // Updates the bar each time the screen becomes visible, using the index resolved in
        // onCreate.
        ActionBarHelper.updateActionBar(getSupportActionBar(), screenIndex);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleHelper.afterStop();
    }
}
