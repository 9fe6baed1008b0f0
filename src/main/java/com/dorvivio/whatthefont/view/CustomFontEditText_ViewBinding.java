/*
 * Fills CustomFontEditText's two text colours, its extra tap margin, and the pencil and close
 * icons from resources. These are the same values its BindColor, BindDimen and BindDrawable
 * annotations name. Every constructor reduces to the Context one, and unbind is empty because only
 * values are assigned.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.dorvivio.whatthefont.R;

public class CustomFontEditText_ViewBinding implements Unbinder {

    public CustomFontEditText_ViewBinding(CustomFontEditText target) {
        this(target, target.getContext());
    }

    @Deprecated
    public CustomFontEditText_ViewBinding(CustomFontEditText target, View source) {
        this(target, source.getContext());
    }

    public CustomFontEditText_ViewBinding(CustomFontEditText target, Context context) {
        Resources res = context.getResources();

        // ContextCompat.getColor resolves the colour against the context's theme where the
        // platform supports it.
        target.mNonEditableTextColor = ContextCompat.getColor(context, R.color.grey);
        target.mEditableTextColor = ContextCompat.getColor(context, R.color.black);
        target.mExtraTapArea = res.getDimensionPixelSize(R.dimen.extra_tap_area);
        target.mPencilIcon = ContextCompat.getDrawable(context, R.drawable.pencil);
        target.mCloseIcon = ContextCompat.getDrawable(context, R.drawable.close);
    }

    @Override public void unbind() {
    }
}
