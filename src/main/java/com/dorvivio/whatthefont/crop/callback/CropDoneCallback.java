package com.dorvivio.whatthefont.crop.callback;

import com.dorvivio.whatthefont.crop.model.CroppedImageSection;
import com.dorvivio.whatthefont.util.GetBitmapFromEnum;

/**
 * Reports a crop result: success carries the section and a bitmap status enum.
 */
public interface CropDoneCallback {
    void onSuccess(CroppedImageSection section, GetBitmapFromEnum getBmErrorEnum);

    void onError();
}
