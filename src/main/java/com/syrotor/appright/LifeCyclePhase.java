package com.syrotor.appright;

/**
 * The phase of the application's life that reports are tagged with (sent in lower case).
 */
public enum LifeCyclePhase {
    RELEASE
}
