/*
 * Declares an empty public class with no state or methods.
 */
package com.ixdenia.android.room.repository;

public class MessagesRepository {
}
