/*
 * Holds notification settings as an immutable value. The constructor rejects null strings, and
 * equals and hashCode compare all four fields. A nested Builder collects the fields one at a time
 * and checks that every one is set before building. The class is abstract, so build returns the
 * concrete AutoValue_NotificationOptions subclass, which adds parceling.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import androidx.annotation.DrawableRes;

abstract class $AutoValue_NotificationOptions extends NotificationOptions {

  private final int smallIconRes;
  private final String returnActivity;
  private final String contentTitle;
  private final String contentText;

  $AutoValue_NotificationOptions(
      int smallIconRes,
      String returnActivity,
      String contentTitle,
      String contentText) {
    this.smallIconRes = smallIconRes;
    // Null checks happen in the constructor as well as in the builder setters, so direct
    // construction, such as reading from a parcel, also throws on a null string.
    if (returnActivity == null) {
      throw new NullPointerException("Null returnActivity");
    }
    this.returnActivity = returnActivity;
    if (contentTitle == null) {
      throw new NullPointerException("Null contentTitle");
    }
    this.contentTitle = contentTitle;
    if (contentText == null) {
      throw new NullPointerException("Null contentText");
    }
    this.contentText = contentText;
  }

  @DrawableRes
  @Override
  public int smallIconRes() {
    return smallIconRes;
  }

  @Override
  String returnActivity() {
    return returnActivity;
  }

  @Override
  public String contentTitle() {
    return contentTitle;
  }

  @Override
  public String contentText() {
    return contentText;
  }

  @Override
  public String toString() {
    return "NotificationOptions{"
        + "smallIconRes=" + smallIconRes + ", "
        + "returnActivity=" + returnActivity + ", "
        + "contentTitle=" + contentTitle + ", "
        + "contentText=" + contentText
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any NotificationOptions implementation can match, so the other side's fields are read
    // through its accessors.
    if (o instanceof NotificationOptions) {
      NotificationOptions that = (NotificationOptions) o;
      return (this.smallIconRes == that.smallIconRes())
           && (this.returnActivity.equals(that.returnActivity()))
           && (this.contentTitle.equals(that.contentTitle()))
           && (this.contentText.equals(that.contentText()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next field, so field order affects the hash,
    // and int overflow simply wraps.
    int h = 1;
    h *= 1000003;
    h ^= smallIconRes;
    h *= 1000003;
    h ^= returnActivity.hashCode();
    h *= 1000003;
    h ^= contentTitle.hashCode();
    h *= 1000003;
    h ^= contentText.hashCode();
    return h;
  }

  static final class Builder extends NotificationOptions.Builder {
    /**
     * The type is a boxed Integer so that null can mean smallIconRes was never set, which a plain
     * int could not tell apart from 0.
     */
    private Integer smallIconRes;
    private String returnActivity;
    private String contentTitle;
    private String contentText;
    @Override
    public NotificationOptions.Builder smallIconRes(int smallIconRes) {
      this.smallIconRes = smallIconRes;
      return this;
    }
    @Override
    public NotificationOptions.Builder returnActivity(String returnActivity) {
      if (returnActivity == null) {
        throw new NullPointerException("Null returnActivity");
      }
      this.returnActivity = returnActivity;
      return this;
    }
    @Override
    public NotificationOptions.Builder contentTitle(String contentTitle) {
      if (contentTitle == null) {
        throw new NullPointerException("Null contentTitle");
      }
      this.contentTitle = contentTitle;
      return this;
    }
    @Override
    public NotificationOptions.Builder contentText(String contentText) {
      if (contentText == null) {
        throw new NullPointerException("Null contentText");
      }
      this.contentText = contentText;
      return this;
    }
    @Override
    public NotificationOptions build() {
      // Collects the name of every unset field so one exception lists them all; for example, a
      // builder with only smallIconRes set throws "Missing required properties: returnActivity
      // contentTitle contentText".
      String missing = "";
      if (this.smallIconRes == null) {
        missing += " smallIconRes";
      }
      if (this.returnActivity == null) {
        missing += " returnActivity";
      }
      if (this.contentTitle == null) {
        missing += " contentTitle";
      }
      if (this.contentText == null) {
        missing += " contentText";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing smallIconRes here depends on the null check above.
      return new AutoValue_NotificationOptions(
          this.smallIconRes,
          this.returnActivity,
          this.contentTitle,
          this.contentText);
    }
  }

}
