/*
 * Stacks the terms text above an agree button and a disagree button, with each label looked up by
 * resource name. Each button records its answer in AppBundle and then finishes the host activity.
 */
package com.ixrorio.hsp.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The terms of the Toast service: agreeing or not keeps the answer under RETURN_PARAM and closes
 * the screen.
 */
public class ToastTermsView extends LinearLayout {
    public static final String RETURN_PARAM = "toast.terms.agreed";

    public ToastTermsView(final Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        TextView text = new TextView(activity);
        // If the app has no string of this name, ResourceUtil returns the name itself, and that is
        // the text shown.
        text.setText(ResourceUtil.getString("hsp.terms.message"));
        addView(text);
        addView(button(activity, "hsp.terms.agree", true));
        addView(button(activity, "hsp.terms.disagree", false));
    }

    /**
     * Both buttons come from this builder, and the click listener captures agree: true for the
     * agree button and false for the disagree button. The answer is stored before finish(), so it
     * is already set when the activity goes away.
     */
    private static Button button(final Activity activity, String label, final boolean agree) {
        Button b = new Button(activity);
        b.setText(ResourceUtil.getString(label));
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppBundle.setBundle(RETURN_PARAM, agree);
                activity.finish();
            }
        });
        return b;
    }
}
