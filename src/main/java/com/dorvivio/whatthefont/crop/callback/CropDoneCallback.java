package com.dorvivio.whatthefont.crop.callback;

import com.dorvivio.whatthefont.crop.model.CroppedImageSection;
import com.dorvivio.whatthefont.util.GetBitmapFromEnum;

/**
 * Reports a crop result: success carries the section and where the crop was asked for.
 */
public interface CropDoneCallback {
    void onSuccess(CroppedImageSection section, GetBitmapFromEnum from);

    void onError();
}
