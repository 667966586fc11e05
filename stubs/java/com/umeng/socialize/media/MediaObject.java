// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: what the shared media have in common.
package com.umeng.socialize.media;

public class MediaObject {
    final String mSource;
    String mTitle;
    String mDescription;
    UMImage mThumb;

    MediaObject(String source) {
        mSource = source;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mSource + ", title=" + mTitle + ", description=" + mDescription
                + (mThumb != null ? ", thumb=" + mThumb : "") + ")";
    }
}
