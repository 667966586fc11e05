/*
 * Builds request and share URLs. It adds the cached user's token, device id and user id as query
 * parameters, appends image-processing queries that resize or recompress images, and returns fixed
 * service addresses. User state comes from UserCache and resource strings from DesignApplication.
 */
package com.elrebex.design.util;

import android.net.Uri;
import android.text.TextUtils;

import com.elrebex.design.DesignApplication;
import com.elrebex.base.user.UserCache;

public class UrlUtils {
  /**
   * Always appends token and ua; userId is added only when the URL has no non-empty userId and the
   * cached id is positive. For example, path?a=1 with user 42 becomes
   * path?a=1&token=…&ua=…&userId=42.
   */
  public static String appendUserParams(String url) {
    UserCache userCache = UserCache.getInstance();
    String token = userCache.getToken();
    String ua = DeviceUtils.getDeviceId();
    Uri uri = Uri.parse(url);
    Uri.Builder builder = uri.buildUpon();
    builder = builder.build().buildUpon();
    builder.appendQueryParameter("token", token).appendQueryParameter("ua", ua);
    String userId = uri.getQueryParameter("userId");
    if (TextUtils.isEmpty(userId)) {
      long currentUserId = userCache.getUserId();
      if (currentUserId > 0) {
        builder.appendQueryParameter("userId", String.valueOf(currentUserId));
      }
    }

    return builder.build().toString();
  }

  public static String resolveUrl(String baseUrl, String url) {
    // Any url starting with "http" is returned unchanged. Otherwise the two strings are joined as
    // they are, with no slash added, so the base must end where the path begins.
    if (url.startsWith("http") || url.startsWith("https")) {
      return url;
    }
    return baseUrl + url;
  }

  public static String buildThumbUrl(String url, int screenWidth, int width, int height, int quality) {
    // The 540 variant wins when screenWidth is at least 360 and no nearer to 360 than to 540,
    // which holds from 450 up. A width of 450 is 90 from each and picks 540, 420 picks 360, and
    // anything under 360 picks 360.
    if (screenWidth >= 360 && (Math.abs(screenWidth - 360) >= Math.abs(screenWidth - 540))) {
      return buildThumb540Url(url, width, height, quality);
    }
    return buildThumb360Url(url, width, height, quality);
  }

  /*
   * 获取宽度不超过360的缩略图，原始宽度不超过360时只压缩质量
   * */
  public static String buildThumb360Url(String url, int width, int height, int quality) {
    // GIFs are returned untouched. Images no wider than 360 get only a quality setting, and wider
    // ones are scaled to width 360, keeping their aspect ratio.
    if (url.endsWith(".gif")) {
      return url;
    }
    int targetHeight;
    int targetWidth = 360;
    if (width <= targetWidth) {
      return url + "?x-oss-process=image/quality,Q_" + quality;
    }
    // Height scales by the same ratio and truncates: 1080x1920 gives a factor of 3 and a height of
    // 640.
    targetHeight = (int) ((float) height / (width * 1.f / targetWidth));
    String size = "?x-oss-process=image/resize,m_mfit,w_" + targetWidth + ",h_" + targetHeight + "/quality,Q_" + quality;
    return url + size;
  }

  /*
   * 获取宽度不超过540的缩略图，原始宽度不超过540时只压缩质量
   * */
  public static String buildThumb540Url(String url, int width, int height, int quality) {
    if (url.endsWith(".gif")) {
      return url;
    }
    int targetHeight;
    int targetWidth = 540;
    if (width <= targetWidth) {
      return url + "?x-oss-process=image/quality,Q_" + quality;
    }
    // This works like the 360 variant but with 540: 1080x1920 becomes 540x960.
    targetHeight = (int) ((float) height / (width * 1.f / targetWidth));
    String size = "?x-oss-process=image/resize,m_mfit,w_" + targetWidth + ",h_" + targetHeight + "/quality,Q_" + quality;
    return url + size;
  }

  public static String buildVideoSnapshotUrl(String url) {
    return url + "?x-oss-process=video/snapshot,t_0,f_jpg,w_0,h_0,m_fast";
  }

  /**
   * Unlike the thumb builders, width and height are used as given, with no cap or aspect
   * calculation.
   */
  public static String buildResizeUrl(String url, int width, int height, int quality) {
    if (url.endsWith(".gif")) {
      return url;
    }
    String size = "?x-oss-process=image/resize,m_mfit,w_" + width + ",h_" + height + "/quality,Q_" + quality;
    return url + size;
  }

  public static String getUpgradeApiUrl() {
    return "https://api.upgrade.appupdate.example";
  }

  public static String getSignUrl() {
    return "https://sign.designteam.example";
  }


  public static String getSupportUrl() {
    return "https://support.qq.com/product/YOUR_PRODUCT_ID";
  }

  public static String getMaterialContentUrl() {
    return "https://team.designteam.example/material/content";
  }

  public static String getHomepageShareUrl() {
    return "https://share.posterapp.example/other/homepageShare/index.html";
  }

  public static String getShareUrl() {
    return "https://share.posterapp.example/other/share1/index.html";
  }

  public static String getTeamMainUrl() {
    return "https://team.designteam.example/team/main";
  }

  public static String getTeamContentUrl() {
    return "https://team.designteam.example/team/main?tab=content";
  }

  public static String getTeamInfoUrl() {
    return "https://team.designteam.example/team/main?tab=info";
  }

  private static String getDiaryShareBaseUrl() {
    return  "https://share.diary.journalapp.example";
  }

  public static String getDiaryProblemUrl() {
    return  getDiaryShareBaseUrl() + "/DiaryProblem";
  }

  public static String buildHomepageShareUrl(String recommendCode) {
    String homepageShareUrl = getHomepageShareUrl();
    // Logged-out users and empty codes get the plain share URL; only a logged-in user with a code
    // gets a code query parameter.
    if (!UserCache.getInstance().isUserLogin()) {
      return homepageShareUrl;
    }
    if (!TextUtils.isEmpty(recommendCode)) {
      Uri uri = Uri.parse(homepageShareUrl);
      Uri.Builder builder = uri.buildUpon();
      builder.appendQueryParameter("code", recommendCode);

      uri = builder.build();
      return  uri.toString();
    }

    return homepageShareUrl;

  }

  public static String getVipUrl() {
    return "https://share.posterapp.example/other/vip.html";
  }

  public static String getResourceUrl() {
    // The URL is read from the application's string resources rather than written here.
    return DesignApplication.getInstance().getString(2131755359);
  }

  public static String getAlternateResourceUrl() {
    return DesignApplication.getInstance().getString(2131755495);
  }


}
