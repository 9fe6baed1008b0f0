/*
 * Feeds a RecyclerView whose first row is an edit field with the search text and whose other rows
 * each show one font rendered with that text. Position n, for n of 1 or more, maps to
 * mFontInfoList index n minus 1. When the list is null or empty, a fixed number of placeholder
 * rows is shown. The adapter keeps the bound edit row so toggleLoadingView and showErrorMessage
 * can update its progress bar and error views.
 */
package com.dorvivio.whatthefont.fontdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.fontdetail.model.FontInfo;
import com.dorvivio.whatthefont.network.WTFARequestAPIUtil;
import com.dorvivio.whatthefont.view.CustomFontEditText;
import com.dorvivio.whatthefont.view.CustomFontTextView;

import java.util.ArrayList;

public class FontResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are view type ids, returned by getItemViewType and switched on in onCreateViewHolder
     * and onBindViewHolder.
     */
    private final int EDIT_TEXT = 0;
    private final int FONT_IMAGE = 1;
    private Context mContext;
    private ArrayList<FontInfo> mFontInfoList;
    private int mImageWidth;
    private int mImageHeight;
    private String mText = "";
    /**
     * This holds the last edit row bound; it stays null until position 0 is first bound.
     */
    private EditViewHolder mEditViewHolder;
    /**
     * The flag is remembered so a later bind of the edit row restores the progress bar, even if
     * toggleLoadingView ran before the row existed.
     */
    private boolean isLoading;

    public FontResultsAdapter(Context context, String text, int imageWidth,
                              int imageHeight, ArrayList<FontInfo> fontInfoArrayList) {
        mContext = context;
        mText = text;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mFontInfoList = fontInfoArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the edit row; every other position is a font row.
        if (position == 0) {
            return EDIT_TEXT;
        } else {
            return FONT_IMAGE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // This stays null for an unknown view type; getItemViewType produces only the two types
        // above.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case EDIT_TEXT:
                viewHolder =
                        new EditViewHolder(
                                layoutInflater.inflate(R.layout.edit_text_layout, parent, false));
                break;
            case FONT_IMAGE:
                viewHolder = new ViewHolder(
                        layoutInflater.inflate(R.layout.layout_font_results, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case EDIT_TEXT:
                EditViewHolder editViewHolder = (EditViewHolder) viewHolder;
                mEditViewHolder = editViewHolder;
                editViewHolder.mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                editViewHolder.mCustomFontEditText.setText(mText);
                break;
            case FONT_IMAGE:
                String urlWithEncodedText = "";
                ViewHolder holder = (ViewHolder) viewHolder;
                // The image height is set to mImageHeight on every bind so recycled rows keep a
                // uniform height.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mImage.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = mImageHeight;
                }
                holder.mImage.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams fontNameLayoutParams = (RelativeLayout.LayoutParams) holder.mFontName.getLayoutParams();

                FontInfo fontInfo = null;
                // For example, with 3 fonts, positions 1 to 3 read indices 0 to 2. With an empty
                // list, position minus 1 is never below the size, so every row gets null.
                if (mFontInfoList != null && (position - 1) < mFontInfoList.size()) {
                    fontInfo = mFontInfoList.get(position - 1);
                }
                if (fontInfo != null) {
                    holder.mFontName.setBackgroundColor(
                            ResourcesCompat.getColor(mContext.getResources(), R.color.white, null));
                    holder.mFontName.setText(fontInfo.getName());
                    fontNameLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.mFontName.setLayoutParams(fontNameLayoutParams);
                    urlWithEncodedText = WTFARequestAPIUtil.getInstance()
                            .getUrlWithEncodedText(fontInfo.getId(), mText, mImageWidth, 0,
                                    "resize");
                } else {
                    // For a placeholder row, the name view gets the progress colour and the fixed
                    // empty width, and no image URL is built.
                    holder.mFontName.setBackgroundColor(ResourcesCompat
                            .getColor(mContext.getResources(), R.color.progress_color, null));
                    fontNameLayoutParams.width = holder.mEmptyFontNameWidth;
                    holder.mFontName.setLayoutParams(fontNameLayoutParams);
                }
                // The progress colour is shown as a placeholder while the image loads.
                Glide.with(mContext).load(urlWithEncodedText).placeholder(R.color.progress_color)
                        .into(holder.mImage);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size plus 1 for the edit row. With no fonts it returns 15: the
        // edit row plus 14 placeholder rows.
        if (mFontInfoList != null && mFontInfoList.size() > 0) {
            return mFontInfoList.size() + 1;
        } else {
            return 15;
        }
    }

    /**
     * Stores the flag for future binds and updates the progress bar right away if the edit row is
     * already bound.
     */
    public void toggleLoadingView(boolean show) {
        isLoading = show;
        if (mEditViewHolder != null) {
            if (mEditViewHolder.mProgressBar != null) {
                mEditViewHolder.mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows the error container and message; before the edit row is bound the call has no effect,
     * since nothing keeps the message.
     */
    public void showErrorMessage(String message) {
        if (mEditViewHolder != null) {
            if (mEditViewHolder.mErrorMessageView != null) {
                mEditViewHolder.mErrorMessageView.setVisibility(View.VISIBLE);
            }
            if (mEditViewHolder.mErrorTextView != null) {
                mEditViewHolder.mErrorTextView.setText(message);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.font_image)
        public ImageView mImage;

        @BindView(R.id.font_name)
        public CustomFontTextView mFontName;

        @BindDimen(R.dimen.empty_font_name_width)
        public int mEmptyFontNameWidth;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    public class EditViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.edit_text)
        CustomFontEditText mCustomFontEditText;

        @BindView(R.id.progress_bar)
        View mProgressBar;

        @BindView(R.id.error_msg_view)
        View mErrorMessageView;

        @BindView(R.id.tv_error_msg)
        CustomFontTextView mErrorTextView;

        public EditViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // This reads mText from the enclosing adapter, so the initial text is whatever the
            // adapter held when this holder was created.
            mCustomFontEditText.setInitialText(mText);
        }
    }

}
