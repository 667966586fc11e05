/*
 * Holds one image's numeric id, file path and a mutable selection flag; equals and hashCode
 * compare only the id, so two photos with one id but different paths or selection states are
 * equal.
 */
package com.elrebex.base.albumloader;

/**
 * 照片
 */
public class Photo {
  /** 编号 */
  private int index;
  /** 图片地址 */
  private String path;
  /** 是否被选中 */
  public boolean selected = false;

  public Photo() {

  }

  /**
   * The id is stored in index, which getId returns and equals and hashCode use.
   */
  public Photo(int id, String path) {
    this.index = id;
    this.path = path;
  }

  public int getId() {
    return index;
  }

  public String getPath() {
    return path;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Photo)) {
      return false;
    }

    Photo photo = (Photo) o;

    return index == photo.index;
  }

  @Override
  public int hashCode() {
    return index;
  }
}
