package com.ixdenia.mobile.cast;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class MediaItem {
}
