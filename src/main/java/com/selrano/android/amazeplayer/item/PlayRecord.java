/*
 * Holds one playback history entry with a title, url, tag and creation time. It is built either
 * from a database cursor row or from a name and path pair, and the other fields are filled in
 * later through setters.
 */
package com.selrano.android.amazeplayer.item;

import android.database.Cursor;

import kotlin.jvm.internal.Intrinsics;

import lombok.Getter;
import lombok.Setter;

public final class PlayRecord {

  private Integer id;
  @Setter
  @Getter
  private String title;
  @Setter
  @Getter
  private String url;
  @Setter
  private String tag = "";
  @Getter
  private Long createTime;

  public PlayRecord() {
  }

  /**
   * Reads the "_id", "title", "url" and "create_time" columns by name; each field stays null when
   * its column value is SQL NULL, and tag keeps its empty-string default.
   */
  public PlayRecord(Cursor cursor) {
    Intrinsics.checkParameterIsNotNull(cursor, "cursor");
    int index = cursor.getColumnIndex("_id");
    Integer num = null;
    if (!cursor.isNull(index)) {
      num = Integer.valueOf(cursor.getInt(index));
    }
    id = num;
    index = cursor.getColumnIndex("title");
    String str = null;
    if (!cursor.isNull(index)) {
      str = cursor.getString(index);
    }
    title = str;
    index = cursor.getColumnIndex("url");
    str = null;
    if (!cursor.isNull(index)) {
      str = cursor.getString(index);
    }
    url = str;
    index = cursor.getColumnIndex("create_time");
    Long l = null;
    if (!cursor.isNull(index)) {
      l = Long.valueOf(cursor.getLong(index));
    }
    createTime = l;
  }

  /**
   * Only title and url are set here, so id and createTime remain null and tag remains "" until set
   * separately.
   */
  public PlayRecord(String name, String path) {
    Intrinsics.checkParameterIsNotNull(name, "name");
    Intrinsics.checkParameterIsNotNull(path, "path");
    title = name;
    url = path;
  }

  public final Integer getId() {
    return id;
  }

  public final void setCreateTime(Long l) {
    createTime = l;
  }

  public final String getTag() {
    return tag;
  }

  /**
   * Fields are joined with single spaces after a leading space, e.g. " 3 Movie /a.mp4 1700".
   */
  public String toString() {
    return " " + id + " " + (title != null ? title : "null") + " " + url + " " + createTime;
  }
}
