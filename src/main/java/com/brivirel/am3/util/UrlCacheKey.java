/*
 * Glide URL whose cache key is only the URL path, so URLs that differ just in host or query share
 * one cached entry; without a path, Glide's default key is used.
 */
package com.brivirel.am3.util;

import android.net.Uri;
import android.text.TextUtils;

public class UrlCacheKey extends com.bumptech.glide.load.model.GlideUrl {

  private String path;

  public UrlCacheKey(String url) {
    super(url);
    path = Uri.parse(url).getPath();
  }

  @Override
  public String getCacheKey() {
    return !TextUtils.isEmpty(path) ? path : super.getCacheKey();
  }

}
