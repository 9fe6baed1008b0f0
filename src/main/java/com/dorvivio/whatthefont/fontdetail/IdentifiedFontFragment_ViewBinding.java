/*
 * Fills IdentifiedFontFragment's view and string fields from an inflated layout, and clears the
 * view fields on unbind.
 */
package com.dorvivio.whatthefont.fontdetail;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.CustomFontTextView;

public class IdentifiedFontFragment_ViewBinding implements Unbinder{
    private IdentifiedFontFragment target;

    /**
     * Each view is looked up by id in source and cast to its field type. The strings are read from
     * the view's context resources.
     */
    public IdentifiedFontFragment_ViewBinding(IdentifiedFontFragment target, View source){
        this.target = target;
        target.mDetectedImage = Utils.findRequiredViewAsType(source, R.id.detected_image, "field 'mDetectedImage'",
                ImageView.class);
        target.mFontResultList = Utils.findRequiredViewAsType(source, R.id.font_result_list, "field 'mFontResultList'",
                RecyclerView.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.tv_error_msg, "field 'mErrorTextView'",
                CustomFontTextView.class);

        Resources res = source.getContext().getResources();
        target.mDefaultString = res.getString(R.string.the_quick_brown_fox);

        target.mNoFontFoundError = res.getString(R.string.no_font_found_error);
    }

    @Override
    public void unbind(){
        IdentifiedFontFragment target = this.target;
        if(target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mDetectedImage = null;
        target.mFontResultList = null;
        target.mErrorTextView = null;
    }
}
