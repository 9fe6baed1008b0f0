/*
 * Binds an EditViewHolder's four fields to the edit text, progress bar, error container and error
 * text found in the row view. unbind clears those fields again and throws if called twice. No
 * click listeners are attached here.
 */
package com.dorvivio.whatthefont.fontdetail;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.CustomFontEditText;
import com.dorvivio.whatthefont.view.CustomFontTextView;

public class FontResultsAdapter$EditViewHolder_ViewBinding implements Unbinder {
    private FontResultsAdapter.EditViewHolder target;

    public FontResultsAdapter$EditViewHolder_ViewBinding(FontResultsAdapter.EditViewHolder target, View source) {
        this.target = target;

        target.mCustomFontEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mCustomFontEditText'", CustomFontEditText.class);
        // The progress bar and error container are bound as plain View because the adapter only
        // changes their visibility.
        target.mProgressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        target.mErrorMessageView = Utils.findRequiredView(source, R.id.error_msg_view, "field 'mErrorMessageView'");
        target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.tv_error_msg, "field 'mErrorTextView'", CustomFontTextView.class);
    }

    @Override
    public void unbind() {
        FontResultsAdapter.EditViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCustomFontEditText = null;
        target.mProgressBar = null;
        target.mErrorMessageView = null;
        target.mErrorTextView = null;
    }
}
