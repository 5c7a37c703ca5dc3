/*
 * Single action run by the dispatcher, either as pending or dispatched.
 */
package com.syrotor.appright;

public interface Command {
    void execute();
}
