/*
 * Binds a result-row ViewHolder: the image and font-name views are looked up by id, and the
 * empty-name width is read once from resources. unbind clears the two view fields but leaves the
 * width, and it throws if run twice.
 */
package com.dorvivio.whatthefont.fontdetail;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.CustomFontTextView;

public class FontResultsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FontResultsAdapter.ViewHolder target;

    public FontResultsAdapter$ViewHolder_ViewBinding(FontResultsAdapter.ViewHolder target, View source) {
        this.target = target;

        target.mImage = Utils.findRequiredViewAsType(source, R.id.font_image, "field 'mImage'", ImageView.class);
        target.mFontName = Utils.findRequiredViewAsType(source, R.id.font_name, "field 'mFontName'", CustomFontTextView.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        // getDimensionPixelSize converts the dimension to whole pixels; the adapter uses this
        // value as the name width for rows that have no font yet.
        target.mEmptyFontNameWidth = res.getDimensionPixelSize(R.dimen.empty_font_name_width);
    }

    @Override
    public void unbind() {
        FontResultsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
        target.mFontName = null;
    }
}
