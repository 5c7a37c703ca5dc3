package com.evririo.magazinesdk.utils;

/**
 * Marks a class of the SDK's public surface, whose names stay as written.
 */
public interface KeepClass {
}
