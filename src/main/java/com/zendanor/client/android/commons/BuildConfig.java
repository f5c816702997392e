package com.zendanor.client.android.commons;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zendanor.client.android.commons";
  public static final String BUILD_TYPE = "release";
  public static final String kDataBaseName = "groupoasis.sqlite";
  public static final String kStoragePath = "com.lexisnexisindia.LNknowlEdgeBooks";
  public static final boolean kSyncPDFHighlights = true;
  public static final boolean kIsCitationEnabled = true;
  public static final boolean kIsCopyEnabled = true;
  public static final boolean kIsPrintEnabled = true;
}
