/*
 * Connects FontDetailFragment to its inflated view. The constructor looks up each required view by
 * id and casts it into the fragment's fields. It attaches debouncing click listeners to the buy
 * text, share button and logo, each forwarding to handleClick, and loads two strings from
 * resources. unbind reverses this by clearing the fields and removing the listeners, and it may
 * run only once.
 */
package com.dorvivio.whatthefont.fontdetail;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.CustomFontButton;
import com.dorvivio.whatthefont.view.CustomFontEditText;
import com.dorvivio.whatthefont.view.CustomFontTextView;

public class FontDetailFragment_ViewBinding implements Unbinder {
    private FontDetailFragment target;

    /**
     * These three fields keep the views that get click listeners so unbind can remove them;
     * view7f0800ba is the logo, which has no field on the fragment.
     */
    private View view7f08004f;

    private View view7f0800f2;

    private View view7f0800ba;

    public FontDetailFragment_ViewBinding(final FontDetailFragment target, View source) {
        this.target = target;

        View view;
        // The findRequiredView helpers fail at bind time, naming the quoted field, when the id is
        // missing or the view has the wrong type.
        target.mFontNameImageView = Utils.findRequiredViewAsType(source, R.id.font_name, "field 'mFontNameImageView'", ImageView.class);
        target.mFoundryTextView = Utils.findRequiredViewAsType(source, R.id.foundry_name, "field 'mFoundryTextView'", CustomFontTextView.class);
        target.mEditTextView = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditTextView'", CustomFontEditText.class);
        target.mFontSampleImageView = Utils.findRequiredViewAsType(source, R.id.font_sample_image, "field 'mFontSampleImageView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.buy_font_text, "field 'mBuyFontTextView' and method 'handleClick'");
        target.mBuyFontTextView = Utils.castView(view, R.id.buy_font_text, "field 'mBuyFontTextView'", CustomFontTextView.class);
        view7f08004f = view;
        // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a double
        // tap does not fire handleClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.handleClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_button, "field 'mShareButton' and method 'handleClick'");
        target.mShareButton = Utils.castView(view, R.id.share_button, "field 'mShareButton'", CustomFontButton.class);
        view7f0800f2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.handleClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_fonts_logo, "method 'handleClick'");
        view7f0800ba = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.handleClick(clicked);
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // The strings are read from the view's resources, so they follow the current
        // configuration.
        target.mBy = res.getString(R.string.by);
        target.mBuyItAt = res.getString(R.string.buy_it_at);
    }

    @Override
    public void unbind() {
        FontDetailFragment target = this.target;
        // A second unbind throws instead of doing nothing; target is nulled right after, which
        // makes this check work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFontNameImageView = null;
        target.mFoundryTextView = null;
        target.mEditTextView = null;
        target.mFontSampleImageView = null;
        target.mBuyFontTextView = null;
        target.mShareButton = null;

        view7f08004f.setOnClickListener(null);
        view7f08004f = null;
        view7f0800f2.setOnClickListener(null);
        view7f0800f2 = null;
        view7f0800ba.setOnClickListener(null);
        view7f0800ba = null;
    }
}
