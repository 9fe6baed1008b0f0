/*
 * Shows a hint screen made of three help tips, each a title with a wrong and a right example
 * image, followed by a text block of three clickable lines for rating, the help desk and the terms
 * page. onCreate makes the three HelpTipView holders, and onCreateView inflates the layout, binds
 * the fragment's own fields, binds each holder to its container view and only then calls updateUI.
 * updateUI fills the holders and builds each clickable line with getSpannableString. The click
 * handler of each line routes by a section key to openRatingScreen, a mail chooser or a browser
 * view of the terms.
 */
package com.dorvivio.whatthefont.crop;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.CustomFontTextView;

public class BestResultHintFragment extends Fragment {

    /**
     * Container views for the three tips; each is passed to ButterKnife.bind so its children fill
     * one HelpTipView.
     */
    @BindView(R.id.one_line_view)
    View mOneLineView;

    @BindView(R.id.straight_text_view)
    View mStraightTextView;

    @BindView(R.id.font_box_view)
    View mFontBoxView;

    /**
     * Receives the three joined link lines; taps reach their spans only because updateUI sets a
     * link movement method on it.
     */
    @BindView(R.id.rating)
    CustomFontTextView mRatingView;

    /**
     * Wrong/right example pairs, matched to a tip in updateUI.
     */
    @BindDrawable(R.drawable.line_no)
    Drawable mLineNo;
    @BindDrawable(R.drawable.line_yes)
    Drawable mLineYes;
    @BindDrawable(R.drawable.one_font_no)
    Drawable mOneFontNo;
    @BindDrawable(R.drawable.one_font_yes)
    Drawable mOneFontYes;
    @BindDrawable(R.drawable.straight_no)
    Drawable mStraightNo;
    @BindDrawable(R.drawable.straight_yes)
    Drawable mStraightYes;

    @BindString(R.string.only_one_line_of_text_per_box)
    String mHelpTipOneLine;
    @BindString(R.string.make_sure_the_text_is_straight)
    String mHelpTipStraight;
    @BindString(R.string.only_one_font_per_box)
    String mHelpTipFontBox;

    /**
     * Each text/link pair, plus the terms suffix, becomes one clickable line in
     * getSpannableString.
     */
    @BindString(R.string.rating_text)
    String mRatingString;
    @BindString(R.string.please_leave_us_rating)
    String mRatingLinkString;

    @BindString(R.string.help_desk_text)
    String mHelpDeskString;
    @BindString(R.string.email_our_help_desk)
    String mHelpDeskLinkString;

    @BindString(R.string.check_out_our)
    String mTCString;
    @BindString(R.string.terms_and_conditions)
    String mTCLinkString;
    @BindString(R.string.here)
    String mTCSuffix;


    /**
     * Created in onCreate so they already exist when onCreateView binds views into them; binding
     * into a null holder would fail.
     */
    HelpTipView mOneLineHelpTip;
    HelpTipView mStraightHelpTip;
    HelpTipView mFontBoxHelpTip;

    private Unbinder mUnbinder;

    /**
     * Takes no arguments, so nothing is put in or read from a bundle.
     */
    public static BestResultHintFragment newInstance() {

        BestResultHintFragment fragment = new BestResultHintFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOneLineHelpTip = new HelpTipView();
        mStraightHelpTip = new HelpTipView();
        mFontBoxHelpTip = new HelpTipView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here; the fragment framework adds the returned root to the container.
        View root = inflater.inflate(R.layout.fragment_best_result_hint, container, false);
        mUnbinder = ButterKnife.bind(this, root);
        // Must follow the fragment binding, because it uses the container views that binding has
        // just set.
        ButterKnife.bind(mOneLineHelpTip, mOneLineView);
        ButterKnife.bind(mStraightHelpTip, mStraightTextView);
        ButterKnife.bind(mFontBoxHelpTip, mFontBoxView);
        // Needs every binding above in place, otherwise the holder fields are still null.
        updateUI();
        return root;
    }

    private void updateUI() {

        mOneLineHelpTip.mTitleView.setText(mHelpTipOneLine);
        mStraightHelpTip.mTitleView.setText(mHelpTipStraight);
        mFontBoxHelpTip.mTitleView.setText(mHelpTipFontBox);

        mOneLineHelpTip.mWrongImageView.setImageDrawable(mLineNo);
        mOneLineHelpTip.mRightImageView.setImageDrawable(mLineYes);

        mStraightHelpTip.mWrongImageView.setImageDrawable(mStraightNo);
        mStraightHelpTip.mRightImageView.setImageDrawable(mStraightYes);

        mFontBoxHelpTip.mWrongImageView.setImageDrawable(mOneFontNo);
        mFontBoxHelpTip.mRightImageView.setImageDrawable(mOneFontYes);

        // Without this movement method the ClickableSpans would draw but ignore taps.
        mRatingView.setMovementMethod(LinkMovementMethod.getInstance());
        // An empty suffix still leaves a trailing space, since the builder always joins the parts
        // with two spaces.
        SpannableString ratingSpannableString = getSpannableString(mRatingString, mRatingLinkString, "", "rating");
        SpannableString helpDeskSpannableString = getSpannableString(mHelpDeskString, mHelpDeskLinkString, "", "mail");
        SpannableString tcSpannableString = getSpannableString(mTCString, mTCLinkString, mTCSuffix, "tc");

        // Blank lines separate the three links; TextUtils.concat keeps each part's spans in the
        // joined text.
        CharSequence ratingHint = TextUtils.concat(ratingSpannableString, "\n\n", helpDeskSpannableString, "\n\n", tcSpannableString);
        mRatingView.setText(ratingHint);
    }

    /**
     * Builds "text link suffix" with a click span and colour spans. The section picks the action:
     * "rating", "mail", or anything else for the terms page.
     */
    private SpannableString getSpannableString(String text, String linkText, String suffix, final String section) {
        SpannableString ss = new SpannableString(text + " " + linkText + " " + suffix);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Matching ignores case, and any section other than rating or mail falls through to
                // the terms page.
                if (section.equalsIgnoreCase("rating")) {
                    openRatingScreen();
                } else if (section.equalsIgnoreCase("mail")) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    String[] sendTo = { "help@support.example" };
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendTo);
                    // A chooser lets the user pick the mail app; its title is fixed text, not a
                    // string resource.
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } else {
                    // The terms address comes from a string resource and opens in whatever app
                    // handles a view intent for it.
                    Uri uri = Uri.parse(getString(R.string.term_and_conditions_url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Runs after the base link styling and removes only the underline.
                ds.setUnderlineText(false);
            }
        };
        // The click span covers the whole line, so tapping the leading text or suffix also fires
        // the action.
        ss.setSpan(clickableSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan linkColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.clickable_link_color));
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
        ForegroundColorSpan suffixColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
        // Example: text "ab", link "cd", suffix "" give "ab cd " of length 6; text colour covers
        // 0–2, link colour 2–5 (" cd", including the space before it), suffix colour 5–6 (the
        // trailing space).
        ss.setSpan(textColorSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(linkColorSpan, text.length(), text.length() + linkText.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(suffixColorSpan, text.length() + linkText.length() + 1, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    /**
     * Tries the store app's market URI first and falls back to the web listing for the same
     * package name.
     */
    private void openRatingScreen() {
        final String appPackageName = getActivity().getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

        // Lollipop and newer use NEW_DOCUMENT, older releases CLEAR_WHEN_TASK_RESET; both add
        // NO_HISTORY and MULTIPLE_TASK so the store opens apart from this app's back stack.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK :
                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

        rateIntent.addFlags(flags);
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            // The web fallback carries none of the flags set above.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * Holds no views of its own; the generated binding for this class fills the three fields from
     * one tip container.
     */
    class HelpTipView {

        @BindView(R.id.help_title)
        CustomFontTextView mTitleView;

        @BindView(R.id.wrong_image)
        ImageView mWrongImageView;

        @BindView(R.id.right_image)
        ImageView mRightImageView;
    }
}
