/*
 * A clickable text span that, when tapped, hides the agreement list, fills the text page from a
 * string resource and shows it, then wires the back button to return to the list. The span is
 * drawn in the jd_bt_true color with no underline.
 */
package com.jallafen.huaweih5.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jallafen.huaweih5.R;

/**
 * Swaps the agreement list inside view for a text page: the user agreement when userAgreement is
 * true, else the privacy agreement.
 */
public class TextClick extends ClickableSpan {
    private boolean userAgreement;
    /**
     * Must contain layout_xieyi, layout_xieyi_value, tv_xieyi_value and tv_back, or the
     * findViewById calls below return null and onClick throws.
     */
    private View view;
    private Context context;

    public TextClick(Context context, boolean userAgreement, View view) {
        this.context = context;
        this.userAgreement = userAgreement;
        this.view = view;
    }

    @Override
    public void onClick(View widget) {
        view.findViewById(R.id.layout_xieyi).setVisibility(View.GONE);
        view.findViewById(R.id.layout_xieyi_value).setVisibility(View.VISIBLE);
        TextView t = view.findViewById(R.id.tv_xieyi_value);
        if (userAgreement) {
            t.setText(context.getResources().getText(R.string.jd_user_agreement_txt));
        } else {
            t.setText(context.getResources().getText(R.string.jd_privacy_agreement_txt));
        }
        // The back listener is set again on each click, and it replaces the one set before, so
        // repeated taps do not stack listeners.
        view.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.layout_xieyi_value).setVisibility(View.GONE);
                view.findViewById(R.id.layout_xieyi).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Calling super first keeps the default link styling, and the lines after it then override
        // the color and remove the underline.
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.jd_bt_true));
        ds.setUnderlineText(false);
    }
}
