/*
 * Shows the welcome screen, whose layout and view ids are looked up by name. Both buttons go
 * through choose, which calls login(true, isLine) on the LGCore singleton, true for LINE and false
 * for guest, and then closes the screen. The back key calls canceledFromWelcomeView and closes the
 * screen.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.linecorp.lgcore.LGCore;

/**
 * The first login screen: LINE or guest. Going back cancels the login.
 */
public class WelcomeViewActivity extends Activity {
    private int id(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("lgcore_welcome", "layout"));
        findViewById(id("lgcore_welcome_line", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(true);
            }
        });
        findViewById(id("lgcore_welcome_guest", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(false);
            }
        });
    }

    private void choose(boolean isLine) {
        // The first argument is true for both buttons, and the second carries the member's choice.
        LGCore.getInstance().login(true, isLine);
        finish();
    }

    @Override
    public void onBackPressed() {
        LGCore.getInstance().canceledFromWelcomeView();
        finish();
    }
}
