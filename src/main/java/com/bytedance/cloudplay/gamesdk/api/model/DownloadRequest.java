/*
 * Request model that gets its creation time and id when built; only the URL can be set afterward,
 * and the download_id annotation names the key Gson uses for the id.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

import com.google.gson.annotations.SerializedName;

import jaldalix.optional.cloudgame.Marker;
import jaldalix.optional.cloudgame.SignUtils;

public class DownloadRequest implements Marker {

  @SerializedName("download_id")
  private String downloadId;

  private String timestamp;

  private String url;

  public DownloadRequest() {
    timestamp = String.valueOf(System.currentTimeMillis());
    // The id hashes the millisecond timestamp joined with Object's identity hash, so two requests
    // built in the same millisecond still hash different input unless their identity hashes
    // collide.
    downloadId = SignUtils.md5(timestamp + String.valueOf(hashCode()), true);
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getDownloadId() {
    return downloadId;
  }

  @Override
  public String toString() {
    return "DownloadRequest{" +
            "downloadId='" + downloadId + '\'' +
            ", timestamp='" + timestamp + '\'' +
            ", url='" + url + '\'' +
            '}';
  }
}
