package com.jalrira.stardroid.source;

/**
 * 天球上の線(彗星レイヤは持たない)
 */
public class LineSource {
}
