package com.android.internal.util;

/**
 * Stand-in for the old platform interface that Fresco 0.8.1 is compiled against and that
 * Android SDK 35 no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
