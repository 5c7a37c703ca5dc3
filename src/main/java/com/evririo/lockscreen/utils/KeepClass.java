package com.evririo.lockscreen.utils;

/**
 * Marks a class whose members are read by name (Gson, ORMLite, JavaScript bridges), so that they keep their names.
 */
public interface KeepClass {
}
