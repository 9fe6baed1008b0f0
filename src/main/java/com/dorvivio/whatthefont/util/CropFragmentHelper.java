package com.dorvivio.whatthefont.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SparseArray;

import com.dorvivio.whatthefont.crop.model.LineDetected;
import com.dorvivio.whatthefont.tc.model.WordDetected;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.util.ArrayList;

/**
 * Finds the lines and words of text in a bitmap for the crop screen.
 */
public class CropFragmentHelper {

    /**
     * Returns null when the device can't recognize text.
     */
    public TextRecognizer getTextRecognizer(Activity activity) {
        TextRecognizer textRecognizer = new TextRecognizer.Builder(activity).build();
        return textRecognizer.isOperational() ? textRecognizer : null;
    }

    public SparseArray<TextBlock> recognizeText(Activity activity, TextRecognizer textRecognizer, Bitmap bitmap) {
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        return textRecognizer.detect(frame);
    }

    /**
     * Adds every line of the blocks to lineList and every word of those lines to wordList, in
     * reading order, with their boxes in the bitmap's pixels.
     */
    public void getLineListFromSparseArray(SparseArray<TextBlock> textBlocks,
                                           ArrayList<LineDetected> lineList, ArrayList<WordDetected> wordList) {
        for (int i = 0; i < textBlocks.size(); i++) {
            for (Text line : textBlocks.valueAt(i).getComponents()) {
                lineList.add(new LineDetected(line.getValue(), line.getBoundingBox()));
                for (Text word : line.getComponents()) {
                    wordList.add(new WordDetected(word.getValue(), word.getBoundingBox()));
                }
            }
        }
    }

    public ArrayList<RectF> getRectFList(ArrayList<LineDetected> lineList) {
        ArrayList<RectF> rectFList = new ArrayList<>();
        for (LineDetected line : lineList) {
            rectFList.add(new RectF(line.getRect()));
        }
        return rectFList;
    }
}
