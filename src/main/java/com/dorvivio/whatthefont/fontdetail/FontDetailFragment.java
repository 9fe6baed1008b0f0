/*
 * Shows one font's detail screen: an image of the font name, its foundry, an editable sample text,
 * and an image of that text drawn in the font, with buy and share actions. newInstance stores the
 * inputs as arguments, and onCreate reads them back and logs a display event. onCreateView binds
 * the views, then populateView loads images from URLs built by WTFARequestAPIUtil. While resumed,
 * the fragment listens on the global bus for NewSampleTextEvent and redraws the sample image.
 * onDestroyView releases the bindings.
 */
package com.dorvivio.whatthefont.fontdetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dorvivio.whatthefont.BaseFragment;
import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.analytics.WTFAAnalyticsHelper;
import com.dorvivio.whatthefont.fontdetail.event.NewSampleTextEvent;
import com.dorvivio.whatthefont.fontdetail.model.FontInfo;
import com.dorvivio.whatthefont.network.WTFARequestAPIUtil;
import com.dorvivio.whatthefont.util.GlobalBus;
import com.dorvivio.whatthefont.view.CustomFontButton;
import com.dorvivio.whatthefont.view.CustomFontEditText;
import com.dorvivio.whatthefont.view.CustomFontTextView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class FontDetailFragment extends BaseFragment {

    /**
     * These argument keys are shared by newInstance, which writes them, and onCreate, which reads
     * them; changing only one side leaves the field at its default.
     */
    private static final String ARG_FONT_INFO = "ARG_FONT_INFO";
    private static final String ARG_SAMPLE_TEXT = "ARG_SAMPLE_TEXT";
    private static final String ARG_SAMPLE_IMAGE_WIDTH = "ARG_SAMPLE_IMAGE_WIDTH";

    private FontInfo mFontInfo;
    private String mSampleText;
    /**
     * This width goes into the sample image URL; the font name image passes 0 in that place
     * instead.
     */
    private int mSampleImageWidth;

    /**
     * It is set in onCreateView and cleared in onDestroyView, so the bindings last only as long as
     * the fragment's view.
     */
    private Unbinder mUnbinder;

    @BindView(R.id.font_name)
    ImageView mFontNameImageView;

    @BindView(R.id.foundry_name)
    CustomFontTextView mFoundryTextView;

    @BindView(R.id.edit_text)
    CustomFontEditText mEditTextView;

    @BindView(R.id.font_sample_image)
    ImageView mFontSampleImageView;

    @BindView(R.id.buy_font_text)
    CustomFontTextView mBuyFontTextView;

    @BindView(R.id.share_button)
    CustomFontButton mShareButton;

    @BindString(R.string.by)
    String mBy;

    @BindString(R.string.buy_it_at)
    String mBuyItAt;

    /**
     * The inputs go into arguments rather than fields so the system can restore them when it
     * recreates the fragment; this is why FontInfo must be Serializable.
     */
    public static FontDetailFragment newInstance(FontInfo fontInfo,
                                                 String sampleText, int sampleImageWidth) {
        FontDetailFragment fontDetailFragment = new FontDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FONT_INFO, fontInfo);
        args.putString(ARG_SAMPLE_TEXT, sampleText);
        args.putInt(ARG_SAMPLE_IMAGE_WIDTH, sampleImageWidth);
        fontDetailFragment.setArguments(args);
        return fontDetailFragment;
    }

    /**
     * One handler serves the buy text, the logo and the share button, and the binding class wires
     * it to their clicks. Buy and logo open the font URL with UTM parameters through ACTION_VIEW.
     * Share sends a plain-text link through a chooser. In each branch the analytics event is sent
     * only when font info exists.
     */
    @OnClick({R.id.buy_font_text, R.id.my_fonts_logo, R.id.share_button})
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.buy_font_text:
            case R.id.my_fonts_logo:
                if (mFontInfo != null) {
                    final HashMap<String, String> map = new HashMap<>();
                    map.put("font_name", mFontInfo.getName());
                    WTFAAnalyticsHelper.getInstance().
                            sendAnalytics("myfonts_link_pressed", map);
                }
                //Show the my fonts url to the user
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(WTFARequestAPIUtil.getInstance()
                                .getUrlWithNameUTMParameter(mFontInfo.getUrl()))));
                break;
            case R.id.share_button:
                if (mFontInfo != null) {
                    final HashMap<String, String> map = new HashMap<>();
                    map.put("font_name", mFontInfo.getName());
                    WTFAAnalyticsHelper.getInstance().
                            sendAnalytics("Share_button_pressed", map);
                }
                //Launch sharer app
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getShortenUrl(mFontInfo.getUrl()));
                startActivity(Intent.createChooser(sendIntent, ""));
                break;
        }
    }

    /**
     * The share text comes from getUrlWithName, which is given the font name and the passed URL.
     */
    private String getShortenUrl(String longUrl) {
        return WTFARequestAPIUtil.getInstance().getUrlWithName(mFontInfo.getName(), longUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if present, so a missing argument leaves its field at the default
        // of null or 0.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_FONT_INFO)) {
                mFontInfo = (FontInfo) bundle.getSerializable(ARG_FONT_INFO);
            }
            if (bundle.containsKey(ARG_SAMPLE_TEXT)) {
                mSampleText = bundle.getString(ARG_SAMPLE_TEXT);
            }
            if (bundle.containsKey(ARG_SAMPLE_IMAGE_WIDTH)) {
                mSampleImageWidth = bundle.getInt(ARG_SAMPLE_IMAGE_WIDTH);
            }
        }
        final HashMap<String, String> map = new HashMap<>();
        // The display event is sent on every onCreate, including recreation, and only when font
        // info exists.
        if (mFontInfo != null) {
            map.put("font_name", mFontInfo.getName());
            map.put("font_id", mFontInfo.getId());
            WTFAAnalyticsHelper.getInstance()
                    .sendAnalytics("font_details_displayed", map);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_font_detail, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        populateView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the subscription paired, so
        // events arrive only while the fragment is resumed and its views are bound.
        GlobalBus.getBus().register(this);
    }

    /**
     * A non-empty text replaces mSampleText, is shown in the edit field, and starts a new sample
     * image load with the same width and resize mode. Null or empty text is ignored by
     * TextUtils.isEmpty.
     */
    @Subscribe
    public void handleSearchedText(NewSampleTextEvent newSampleTextEvent) {
        String searchedText = newSampleTextEvent.mSearchedText;
        if (!TextUtils.isEmpty(searchedText)) {
            mSampleText = searchedText;
            mEditTextView.setText(mSampleText);
            String urlWithEncodedText = WTFARequestAPIUtil.getInstance()
                    .getUrlWithEncodedText(mFontInfo.getId(), mSampleText, mSampleImageWidth, 0,
                            "resize");
            Glide.with(getActivity()).load(urlWithEncodedText).into(mFontSampleImageView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalBus.getBus().unregister(this);
    }

    /**
     * Fills the bound views from mFontInfo and mSampleText; it must run after binding because it
     * writes to those views.
     */
    private void populateView() {
        //Load the font name image.
        String urlWithEncodedText = WTFARequestAPIUtil.getInstance()
                .getUrlWithEncodedText(mFontInfo.getId(), mFontInfo.getName(), 0, 0,
                        "resize");
        Glide.with(getActivity()).load(urlWithEncodedText).into(mFontNameImageView);
        //Foundry name
        final String foundryText = mBy + " " + mFontInfo.getFoundryName();
        mFoundryTextView.setText(foundryText);
        //Edit text
        mEditTextView.setInitialText(mSampleText);
        mEditTextView.setText(mSampleText);
        //Font image sample
        final String urlWithEncodedTextForFontSample = WTFARequestAPIUtil.getInstance()
                .getUrlWithEncodedText(mFontInfo.getId(), mSampleText, mSampleImageWidth, 0,
                        "resize");
        Glide.with(getActivity()).load(urlWithEncodedTextForFontSample).into(mFontSampleImageView);
        //Buy font text
        mBuyFontTextView.setText(mBuyItAt);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset stop a second call from reaching unbind, which throws once its
        // bindings are cleared.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
