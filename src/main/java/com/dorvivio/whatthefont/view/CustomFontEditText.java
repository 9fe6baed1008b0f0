/*
 * A sample-text field that starts read-only and grey, with a pencil icon, and becomes editable
 * when the right icon is tapped. Editing is switched by putting the saved KeyListener back in or
 * setting it to null, while mIsEditing and mKeyboardVisible track the mode and the keyboard. A
 * first icon tap enters editing and shows the close icon and the keyboard; a tap while editing
 * clears the text. Enter or Done with non-empty text restores read-only mode, hides the keyboard,
 * logs an analytics event and posts the text as a NewSampleTextEvent on the global bus.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.analytics.WTFAAnalyticsHelper;
import com.dorvivio.whatthefont.fontdetail.event.NewSampleTextEvent;
import com.dorvivio.whatthefont.util.FontCache;
import com.dorvivio.whatthefont.util.GlobalBus;

/**
 * {@link TextView} class for custom font sample text.
 */

public class CustomFontEditText extends AppCompatEditText {

    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
    @BindDrawable(R.drawable.pencil) Drawable mPencilIcon;
    @BindDrawable(R.drawable.close) Drawable mCloseIcon;
    @BindDimen(R.dimen.extra_tap_area) int mExtraTapArea;
    @BindColor(R.color.grey) int mNonEditableTextColor;
    @BindColor(R.color.black) int mEditableTextColor;
    /**
     * Coordinates of the last ACTION_DOWN, truncated to whole pixels.
     */
    private int actionX;
    private int actionY;
    /**
     * The last text committed from the field; handleClick resets it to empty when clearing.
     */
    private String mText;
    private Context mContext;
    private boolean mIsEditing = false;
    private boolean mKeyboardVisible;
    /**
     * The last non-null right drawable, kept so onTouchEvent can hit-test it.
     */
    private Drawable drawableRight;
    /**
     * Saved from the default setup so input can be re-enabled after setKeyListener(null) turns it
     * off.
     */
    private KeyListener mKeyListener;
    private Unbinder mUnbinder;

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        applyCustomFont(context, attrs);
        init();
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        applyCustomFont(context, attrs);
        init();
    }

    public void setInitialText(String text) {
        this.mText = text;
    }

    private void init() {
        // Binding runs first because the colours and icons used below are fields it fills.
        mUnbinder = ButterKnife.bind(this);
        mKeyListener = getKeyListener();
        setOnEditorActionListener(mEditorActionListener);

        //setting the non editable text and not allowing to edit
        setTextColor(mNonEditableTextColor);
        setCursorVisible(false);
        clearFocus();
        // A null key listener makes the field read-only until handleClick restores mKeyListener.
        setKeyListener(null);
        setCompoundDrawablesWithIntrinsicBounds(null, null, mPencilIcon, null);
    }

    private TextView.OnEditorActionListener mEditorActionListener = (v, actionId, event) -> {
        //leave edit mode, hide the keyboard and publish the new sample text

        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE)) {

            // mIsEditing is cleared before the empty check. With empty text the field stays
            // editable, yet the next icon tap takes the enter-editing branch.
            mIsEditing = false;
            if (v != null && !TextUtils.isEmpty(v.getText())) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, mPencilIcon, null);
                setTextColor(mNonEditableTextColor);
                setCursorVisible(false);
                clearFocus();
                setKeyListener(null);
                // The keyboard is hidden only when this class's own flag says it showed it.
                if (mKeyboardVisible) {
                    mKeyboardVisible = false;
                    toggleKeyboard(mKeyboardVisible);
                }
                mText = v.getText().toString();
                WTFAAnalyticsHelper.getInstance().sendAnalytics("sample_text_changed", null);
                GlobalBus.getBus().post(new NewSampleTextEvent(mText));
            }
        }
        // Returning false lets the default editor-action handling still run.
        return false;
    };

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomFontTextView);
        // Same selection as the button: an unset or unknown font name gets the regular typeface.
        String fontName = attributeArray.getString(0);
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        Typeface customFont = selectTypeface(context, fontName, textStyle);
        setTypeface(customFont);
        attributeArray.recycle();
    }

    private Typeface selectTypeface(Context context, String fontName, int textStyle) {

        if (context.getString(R.string.font_medium).equals(fontName)) {
            return FontCache.getTypeface(getResources().getString(R.string.font_medium), context);
        } else if (context.getString(R.string.font_regular).equals(fontName)) {
            return FontCache.getTypeface(getResources().getString(R.string.font_regular), context);
        } else {
            return FontCache.getTypeface(getResources().getString(R.string.font_regular), context);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // setCompoundDrawablesWithIntrinsicBounds also reaches this override, so icon swaps made
        // through it update drawableRight.
        if (right != null) {
            drawableRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionX = (int) event.getX();
            actionY = (int) event.getY();
            if (drawableRight != null) {

                // The drawable's bounds start at 0, so the touch is mapped to its distance from
                // the view's right edge minus mExtraTapArea, with the margin added back when that
                // is not positive; y loses the margin unless that would make it non-positive. For
                // example, width 600, margin 20 and x 590 give -10, which becomes 10, and y 30
                // becomes 10.
                Rect bounds = drawableRight.getBounds();

                //Add extra margin for touching it easily
                if (!bounds.contains(getWidth() - (actionX + mExtraTapArea) <= 0
                        ? getWidth() - (actionX + mExtraTapArea) + mExtraTapArea
                        : getWidth() - (actionX + mExtraTapArea),
                        (actionY - mExtraTapArea) <= 0 ? actionY : (actionY - mExtraTapArea))) {

                    return super.onTouchEvent(event);
                }
                handleClick();

                //avoid double calling the click event
                event.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns what InputMethodManager reports. Showing asks implicitly for this view, and hiding
     * targets this view's window token.
     */
    public boolean toggleKeyboard(boolean show) {
        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        if (show) {
            return imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        } else {
            return imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    private void handleClick() {
        // A tap while editing clears the text and keeps the field editable and focused; only a tap
        // in read-only mode switches modes.
        if (mIsEditing) {
            mText = "";
            setText(mText);
            setSelection(mText.length());
            setCursorVisible(true);
            setKeyListener(mKeyListener);
            setTextColor(mEditableTextColor);
            requestFocus();
        } else {
            mIsEditing = true;
            setCompoundDrawablesWithIntrinsicBounds(null, null, mCloseIcon, null);
            setKeyListener(mKeyListener);
            // The caret is moved to the end of the current text before focus is requested and the
            // keyboard shown.
            if (getText() != null) {
                String text = getText().toString();
                setCursorVisible(true);
                setSelection(text.length());
                setTextColor(mEditableTextColor);
                requestFocus();
                if (!mKeyboardVisible) {
                    mKeyboardVisible = true;
                    toggleKeyboard(mKeyboardVisible);
                }
            }
        }
    }

    @Override protected void finalize() throws Throwable {
        drawableRight = null;
        if (mUnbinder != null) {
            mUnbinder = null;
        }
        super.finalize();
    }
}
