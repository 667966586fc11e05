/*
 * Groups photos under one directory, with an id, display name, cover path and date. Photos are
 * appended through addPhoto and read back either as Photo objects or as a list of paths. Equality
 * needs non-empty ids on both sides and matching ids and names. getId and setId act on the same
 * field as getDirectoryId and setDirectoryId.
 */
package com.elrebex.base.albumloader;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class PhotoDirectory {
    /** 相册标识 */
    private String directoryId;
    /** 图片封面 */
    private String coverPath;
    private String name;
    /** 图片加入日期 */
    private long dateAdded;
    /** 照片列表 */
    private List<Photo> photos = new ArrayList<>();

    public void addPhoto(int id, String path) {
        // Null or empty paths are dropped silently, so the photo count can be lower than the
        // number of addPhoto calls.
        if (!TextUtils.isEmpty(path)) {
            photos.add(new Photo(id, path));
        }
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDirectoryId() {
        return directoryId;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a new list on each call, in the order the photos were added; changing it does not
     * touch photos.
     */
    public List<String> getPhotoPaths() {
        List<String> photoList = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            photoList.add(photo.getPath());
        }
        return photoList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoDirectory)) {
            return false;
        }

        PhotoDirectory directory = (PhotoDirectory) o;

        // Two distinct directories whose ids are empty or null never compare equal, even when
        // their names match.
        boolean nonNullEquals = !TextUtils.isEmpty(directoryId) && !TextUtils.isEmpty(directory.directoryId);
        if (nonNullEquals) {
            boolean equals = TextUtils.equals(directoryId, directory.directoryId);
            return equals && TextUtils.equals(name, directory.name);
        }
        return false;
    }

    /**
     * Returns the live list, so changes made through it also change this directory.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public int hashCode() {
        // Empty ids fall back to the name's hash, or 0. This keeps hashing consistent with equals,
        // which only matches objects whose ids and names are equal.
        if (TextUtils.isEmpty(directoryId)) {
            return TextUtils.isEmpty(name) ? 0 : name.hashCode();
        }

        int result = directoryId.hashCode();
        if (!TextUtils.isEmpty(name)) {
            result = 31 * result + name.hashCode();
        }
        return result;
    }

    public void setDirectoryId(String directoryId) {
        this.directoryId = directoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "PhotoDirectory{"
                + "id='" + directoryId + '\''
                + ", coverPath='" + coverPath + '\''
                + ", name='" + name + '\''
                + ", dateAdded=" + dateAdded
                + ", photos=" + photos.size()
                + '}';
    }

    // The names base's callers use for the id.

    public String getId() {
        return directoryId;
    }

    public void setId(String directoryId) {
        this.directoryId = directoryId;
    }
}
