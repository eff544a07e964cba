package com.ixtanex.uhome.barui.layout.userlayout.camera;

/**
 * A photo of the media store: its file, its id and how far it is turned.
 */
public class PhotoInfo {
    private final String mPhotoPath;
    private final int mPhotoId;
    private final int mPhotoRotation;

    public PhotoInfo(String photoPath, int photoId, int photoRotation) {
        mPhotoPath = photoPath;
        mPhotoId = photoId;
        mPhotoRotation = photoRotation;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public int getPhotoId() {
        return mPhotoId;
    }

    public int getPhotoRotation() {
        return mPhotoRotation;
    }
}
