package com.jalrira.stardroid.source;

/**
 * 天球上の画像(彗星レイヤは持たない)
 */
public class ImageSource {
}
