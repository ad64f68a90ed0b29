/*
 * Shows one platform screen and reports its lifecycle to HSPUiLauncher. onCreate takes the screen
 * from the static pending descriptor, or falls back to the factory's webview descriptor. The terms
 * id shows a native view, the photo-pick id opens the system picker and finishes on its result,
 * and every other id loads EXTRA_URL in a JavaScript-enabled WebView whose hsp: links go to
 * handle. Resume, pause, touch and rotation are passed to the launcher, and close reports the end
 * exactly once.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.ui.view.ToastTermsView;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host of a platform screen: a web view of its page. hsp://closeView closes it;
 * hsp://agreement?agree=true|false records the member's answer to the terms and closes it;
 * hsp://profileChanged?... tells the profile's change listeners what the member changed. The
 * Toast terms are a native view; the photo pick picks a picture of the gallery into
 * AppBundle["_crop_image"].
 */
public class HSPUiActivity extends Activity {
    static final String EXTRA_URL = "hsp.ui.url";
    /**
     * The opener sets this before starting the activity, and onCreate reads it. It is volatile so
     * the UI thread sees a value written on another thread. Nothing here clears it, so a later
     * start reuses the last value.
     */
    static volatile HSPUiUri pending;
    private static final int PICK_PHOTO = 1;

    private HSPUiUri uri;
    /**
     * Both onPause while finishing and onDestroy call close, and this flag keeps the launcher from
     * hearing closed twice.
     */
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = pending != null ? pending : HSPUiFactory.getUiUri("webview");
        if ("supports.terms.alert.view".equals(uri.getId())) {
            setContentView(new ToastTermsView(this));
            return;
        }
        if ("profile.myprofile.photopick".equals(uri.getId())) {
            // Clears a picture left by an earlier pick, so a cancelled pick leaves nothing under
            // the key.
            AppBundle.removeBundle("_crop_image");
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
            return;
        }
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handle(url);
            }
        });
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /** Handles the hsp: links of a page; other links load in the view. */
    boolean handle(String url) {
        // Returning false lets the WebView load ordinary links itself. Returning true means this
        // method handled the link.
        if (!url.startsWith("hsp://")) {
            return false;
        }
        // profileChanged keeps the screen open. Every other hsp link, known or not, reaches finish
        // below.
        if (url.startsWith("hsp://profileChanged")) {
            HSPMyProfile.changedInScreen(Uri.parse(url));
            return true;
        }
        if (url.startsWith("hsp://agreement")) {
            // agree stores true only for the exact string true; a missing or different value
            // stores false. commit writes synchronously, before finish.
            PreferenceUtil.getPreferencesWithPackageNm(this).edit()
                    .putBoolean("auth.agreement", "true".equals(Uri.parse(url).getQueryParameter("agree"))).commit();
        }
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a null intent or a missing data URI skips straight to finish and leaves the
        // bundle key empty.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap picked = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data that is not a picture, which also leaves the
                // key unset.
                if (picked != null) {
                    AppBundle.setBundle("_crop_image", picked);
                }
            } catch (IOException e) {
                Log.e("HSPUiActivity", "could not read the picked photo: " + e);
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HSPUiLauncher.getInstance().shown(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HSPUiLauncher.getInstance().hidden();
        // Closing here when finishing tells the launcher before onDestroy, which can come later.
        if (isFinishing()) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        close();
    }

    private void close() {
        if (!closed) {
            closed = true;
            HSPUiLauncher.getInstance().closed(this, uri);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        HSPUiLauncher.getInstance().touched();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HSPUiLauncher.getInstance().rotated(newConfig.orientation);
    }
}
