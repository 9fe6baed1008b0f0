/*
 * Shows the captured image with a list of fonts matched to it, fetching the matches over the
 * network in two steps. onCreate reads the image bytes and sample text from the arguments, decodes
 * the bytes for their width and height, and builds an empty adapter. onResume requests a
 * prediction when none is held; its callback stores the prediction and, when style ids are
 * present, requests font details. That callback parses them and swaps in a filled adapter. While
 * either request runs, the adapter shows its loading view and row clicks are disabled. Row clicks
 * and new sample text travel over the shared event bus.
 */
package com.dorvivio.whatthefont.fontdetail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvivio.whatthefont.BaseFragment;
import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.analytics.WTFAAnalyticsHelper;
import com.dorvivio.whatthefont.camera.RecyclerItemClickListener;
import com.dorvivio.whatthefont.fontdetail.event.NewSampleTextEvent;
import com.dorvivio.whatthefont.fontdetail.event.OpenFontDetailEvent;
import com.dorvivio.whatthefont.fontdetail.model.FontInfo;
import com.dorvivio.whatthefont.fontdetail.model.FontPrediction;
import com.dorvivio.whatthefont.network.WTFAAsyncHandler;
import com.dorvivio.whatthefont.network.WTFANetworkManager;
import com.dorvivio.whatthefont.util.GlobalBus;
import com.dorvivio.whatthefont.util.IdentifiedFontFragmentHelper;
import com.dorvivio.whatthefont.view.CustomFontTextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifiedFontFragment extends BaseFragment {

    @BindView(R.id.detected_image)
    ImageView mDetectedImage;

    @BindView(R.id.font_result_list)
    RecyclerView mFontResultList;

    @BindString(R.string.the_quick_brown_fox)
    String mDefaultString;

    @BindString(R.string.no_font_found_error)
    String mNoFontFoundError;

    @BindView(R.id.tv_error_msg)
    CustomFontTextView mErrorTextView;

    private static final String ARG_FONT_ID_LIST = "ARG_FONT_ID_LIST";
    private static final String ARG_TEXT = "ARG_TEXT";
    private static final String ARG_BITMAP = "ARG_BITMAP";

    private ArrayList<String> mFontIdList;
    private String mText;
    private FontPrediction mFontPrediction;

    private FontResultsAdapter mAdapter;

    private IdentifiedFontFragmentHelper mHelper;

    private Bitmap mBitmap;
    private byte[] imageByteArray;

    private Unbinder mUnbinder;
    private int mImageWidth;
    private int mImageHeight;
    private ArrayList<FontInfo> mFontInfoList;

    /**
     * Receives the reply to getFontPrediction. Storing the prediction stops onResume from asking
     * again. The error view is set only after handleNewPredictionResult runs, so a reply with code
     * 500 but with style ids still starts the font detail request, yet leaves the error view
     * shown.
     */
    private WTFAAsyncHandler<FontPrediction> mNewFontPredictionCallback = new WTFAAsyncHandler<FontPrediction>() {
        @Override
        public void onCallbackDone(FontPrediction fontPrediction, Exception error) {
            if (fontPrediction != null) {
                mFontPrediction = fontPrediction;
                toggleErrorView(false);
                handleNewPredictionResult(fontPrediction);
                // Codes of 0 or below count as success, the same as 200. For example, code 404
                // sends "error_server" with the status and message and shows the error view, while
                // code 0 hides it.
                if(fontPrediction.getCode() > 0 && fontPrediction.getCode() != 200){
                    HashMap<String, String> extraProp = new HashMap<>();
                    extraProp.put("http_status", String.valueOf(fontPrediction.getCode()));
                    extraProp.put("server_response", fontPrediction.getMessage());
                    WTFAAnalyticsHelper.getInstance().sendAnalytics("error_server", extraProp);
                    toggleErrorView(true);
                } else {
                    toggleErrorView(false);
                }
            } else {
                // A null prediction, the request having failed, clears the loading state,
                // re-enables clicks and shows the error view.
                toggleErrorView(true);
                if (mAdapter != null) {
                    mAdapter.toggleLoadingView(false);
                }
                if (mRecyclerItemClickListener != null) {
                    mRecyclerItemClickListener.setEnable(true);
                    mRecyclerItemClickListener.setLoading(false);
                }
            }
        }
    };

    /**
     * Handles a prediction exactly as mNewFontPredictionCallback does.
     */
    private WTFAAsyncHandler<FontPrediction> mFontPredictionCallback = new WTFAAsyncHandler<FontPrediction>() {
        @Override
        public void onCallbackDone(FontPrediction fontPrediction, Exception error) {
            if (fontPrediction != null) {
                mFontPrediction = fontPrediction;
                toggleErrorView(false);
                handleNewPredictionResult(fontPrediction);
                if(fontPrediction.getCode() > 0 && fontPrediction.getCode() != 200){
                    HashMap<String, String> extraProp = new HashMap<>();
                    extraProp.put("http_status", String.valueOf(fontPrediction.getCode()));
                    extraProp.put("server_response", fontPrediction.getMessage());
                    WTFAAnalyticsHelper.getInstance().sendAnalytics("error_server", extraProp);
                    toggleErrorView(true);
                } else {
                    toggleErrorView(false);
                }
            } else {
                toggleErrorView(true);
                if (mAdapter != null) {
                    mAdapter.toggleLoadingView(false);
                }
                if (mRecyclerItemClickListener != null) {
                    mRecyclerItemClickListener.setEnable(true);
                    mRecyclerItemClickListener.setLoading(false);
                }
            }
        }
    };

    /**
     * Receives the font detail JSON for mFontIdList. The isAdded check drops replies that arrive
     * while the fragment is detached, where getActivity could not supply a context. The loading
     * state is cleared before parsing, so clicks are re-enabled even when the reply is bad.
     */
    private WTFAAsyncHandler<String> mFontInfoCallback = new WTFAAsyncHandler<String>() {
        @Override
        public void onCallbackDone(String response, Exception error) {

            if(isAdded()) {
                if (mAdapter != null) {
                    mAdapter.toggleLoadingView(false);
                }
                if (mRecyclerItemClickListener != null) {
                    mRecyclerItemClickListener.setEnable(true);
                    mRecyclerItemClickListener.setLoading(false);
                }

                JSONObject jsonObject = null;

                // A null or unparsable reply reaches the helper as a null object instead of ending
                // the callback early.
                if (response != null) {
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                mFontInfoList = mHelper.parseNewFontInfo(mFontIdList, jsonObject);

                // A new adapter replaces the loading one, so the rows now come from mFontInfoList.
                mAdapter = new FontResultsAdapter(getActivity(), mText, mImageWidth, mImageHeight, mFontInfoList);
                mFontResultList.setAdapter(mAdapter);
            }
        }
    };

    /**
     * Row 0 of the list is not a font, so rows 1 to mFontIdList.size() map to mFontInfoList at
     * index position - 1. For example, tapping row 3 opens the font at index 2 and reports index 2
     * to analytics. Taps are ignored until the font list has been parsed.
     */
    private RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (mFontInfoList != null && position > 0 && position <= (mFontIdList.size())) {
                FontInfo clickedFont = mFontInfoList.get(position - 1);
                WTFAAnalyticsHelper.getInstance().prepareAndSendResultSelectedAnalytics("result_selected", position - 1);
                GlobalBus.getBus().post(new OpenFontDetailEvent(clickedFont, mText, mImageWidth));
            }
        }
    });

    /**
     * The null check covers replies that arrive after onDestroyView has cleared the bound views.
     */
    private void toggleErrorView(boolean show) {
        if(mErrorTextView != null){
            mErrorTextView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A prediction counts as a match only when its style id list is non-empty and its first entry
     * is not null. In that case the helper turns it into mFontIdList and the font detail request
     * is answered by mFontInfoCallback. Otherwise the adapter stops loading and shows the no-font
     * message instead of rows.
     */
    private void handleNewPredictionResult(FontPrediction prediction) {
        if (prediction.getStyleIds() != null && !prediction.getStyleIds().isEmpty() && prediction.getStyleIds().get(0) != null) {
            mFontIdList = mHelper.getFontIdList(prediction);
            WTFANetworkManager.instance(getActivity()).getFontInformation(getActivity(), mFontIdList, mFontInfoCallback);
        } else {
            WTFAAnalyticsHelper.getInstance().sendAnalytics("error_no_fonts", null);
            if (mAdapter != null) {
                mAdapter.toggleLoadingView(false);
            }
            if (mAdapter != null) {
                mAdapter.showErrorMessage(mNoFontFoundError);
            }
            if (mRecyclerItemClickListener != null) {
                mRecyclerItemClickListener.setLoading(false);
            }
        }
    }

    /**
     * Gates on the quality string of the first data entry rather than on style ids. Missing data
     * or a missing quality leaves the score at 0, so "0.0" takes the no-font path and "0.73"
     * fetches font details.
     */
    private void handlePredictionResult(FontPrediction prediction) {
        float quality = 0.0f;
        if (prediction.getData() != null && !prediction.getData().isEmpty() && prediction.getData().get(0) != null && prediction.getData().get(0).getQuality() != null) {
            quality = Float.parseFloat(prediction.getData().get(0).getQuality());
        }
        if (quality > 0.0f) {
            mFontIdList = mHelper.getFontIdList(prediction);
            WTFANetworkManager.instance(getActivity()).getFontInformation(getActivity(), mFontIdList, mFontInfoCallback);
        } else {
            WTFAAnalyticsHelper.getInstance().sendAnalytics("error_no_fonts", null);
            if (mAdapter != null) {
                mAdapter.toggleLoadingView(false);
            }
            if (mAdapter != null) {
                mAdapter.showErrorMessage(mNoFontFoundError);
            }
            if (mRecyclerItemClickListener != null) {
                mRecyclerItemClickListener.setLoading(false);
            }
        }
    }


    /**
     * Stores the image bytes and sample text as arguments so that onCreate can read them back when
     * the fragment is created or recreated. ARG_FONT_ID_LIST is read in onCreate but is not set
     * here.
     */
    public static IdentifiedFontFragment newInstance(String text, byte[] bitmap) {
        IdentifiedFontFragment fragment = new IdentifiedFontFragment();
        Bundle args = new Bundle();
        args.putByteArray(ARG_BITMAP, bitmap);
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_TEXT)) {
                mText = getArguments().getString(ARG_TEXT);
                // A null or empty sample text falls back to the default sample string resource.
                if (TextUtils.isEmpty(mText)) {
                    mText = getString(R.string.the_quick_brown_fox);
                }
            }

            if (args.containsKey(ARG_BITMAP)) {
                imageByteArray = getArguments().getByteArray(ARG_BITMAP);
                if (imageByteArray != null) {
                    // The decoded width and height are passed to every adapter built here. Without
                    // image bytes, both stay 0.
                    mBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                    mImageWidth = mBitmap.getWidth();
                    mImageHeight = mBitmap.getHeight();
                }
            }

            if (args.containsKey(ARG_FONT_ID_LIST)) {
                mFontIdList = args.getStringArrayList(ARG_FONT_ID_LIST);
            }
        }

        mHelper = new IdentifiedFontFragmentHelper();
        // Built with a null font list so that onResume can switch on the loading view before any
        // results exist.
        mAdapter = new FontResultsAdapter(getActivity(), mText, mImageWidth, mImageHeight, mFontInfoList);
        WTFAAnalyticsHelper.getInstance().sendAnalytics("results_displayed", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_identified_font, container, false);
        // Views are bound before they are used below, and the Unbinder is released in
        // onDestroyView.
        mUnbinder = ButterKnife.bind(this, rootView);
        mDetectedImage.setImageBitmap(mBitmap);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mFontResultList.setLayoutManager(layoutManager);
        mFontResultList.setAdapter(mAdapter);
        // Routes row taps to mRecyclerItemClickListener, which onResume disables while requests
        // run.
        mFontResultList.addOnItemTouchListener(mRecyclerItemClickListener);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means NewSampleTextEvent posts made while
        // the fragment is paused never reach handleSearchedText.
        GlobalBus.getBus().register(this);
        // Don't hit the API again for fonts list.
        if (mFontPrediction == null) {
            if (mAdapter != null) {
                mAdapter.toggleLoadingView(true);
            }
            if (mRecyclerItemClickListener != null) {
                mRecyclerItemClickListener.setEnable(false);
                mRecyclerItemClickListener.setLoading(true);
            }
            // Sends the full image bytes along with a crop-area JSON built by the helper. The
            // reply arrives in mNewFontPredictionCallback.
            String cropArea = mHelper.getCropAreaJson(null, 20);
            getFontPrediction(0, imageByteArray, cropArea);

        } else if (mFontInfoList == null || mFontInfoList.size() == 0) {
            float quality = 0.0f;
            if (mFontPrediction.getData() != null && !mFontPrediction.getData().isEmpty() && mFontPrediction.getData().get(0) != null && mFontPrediction.getData().get(0).getQuality() != null) {
                quality = Float.parseFloat(mFontPrediction.getData().get(0).getQuality());
            }
            if (quality > 0.0f) {
                if (mAdapter != null) {
                    mAdapter.toggleLoadingView(true);
                }
                if (mRecyclerItemClickListener != null) {
                    mRecyclerItemClickListener.setEnable(false);
                    mRecyclerItemClickListener.setLoading(true);
                }
                WTFANetworkManager.instance(getActivity()).getFontInformation(getActivity(), mFontIdList, mFontInfoCallback);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so the bus never holds a paused fragment.
        GlobalBus.getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the view fields to null, which is why toggleErrorView checks them.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    /**
     * Non-empty search text replaces the sample text and rebuilds the adapter with the same fonts
     * and image size. Empty text is ignored.
     */
    @Subscribe
    public void handleSearchedText(NewSampleTextEvent event) {
        String searchedText = event.mSearchedText;
        if (!TextUtils.isEmpty(searchedText)) {

            mText = searchedText;
            mAdapter = new FontResultsAdapter(getActivity(), mText, mImageWidth, mImageHeight, mFontInfoList);
            mFontResultList.setAdapter(mAdapter);
        }
    }


    /**
     * Starts the prediction request, whose reply goes to mNewFontPredictionCallback.
     */
    public void getFontPrediction(int maxResults, byte[] imageByteArray, String cropArea) {

        WTFANetworkManager.instance(getActivity()).getNewPredictionAsync(getActivity(), imageByteArray, cropArea, mNewFontPredictionCallback);
    }
}
