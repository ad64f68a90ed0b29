/*
 * Shows the lead LINE login screen, whose layout and view ids are looked up by name. OK calls
 * login(true, true) on the LGCore singleton and closes the screen. Cancel goes through
 * onBackPressed, so both the cancel button and the back key call canceledFromLeadLineLoginView
 * before finishing.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.linecorp.lgcore.LGCore;

/**
 * Offers a guest to go on with LINE. Cancel or back keeps the guest.
 */
public class LeadLineLoginViewActivity extends Activity {
    /**
     * Resolves resources by name at run time; getIdentifier returns 0 when the name is not found.
     */
    private int id(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("lgcore_lead_line_login", "layout"));
        findViewById(id("lgcore_lead_line_ok", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LGCore.getInstance().login(true, true);
                finish();
            }
        });
        findViewById(id("lgcore_lead_line_cancel", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        LGCore.getInstance().canceledFromLeadLineLoginView();
        finish();
    }
}
