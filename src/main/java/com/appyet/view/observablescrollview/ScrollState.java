package com.appyet.view.observablescrollview;

/**
 * Where a finished touch moved the content: UP when the finger went up (content scrolled
 * further), DOWN when it went down.
 */
public enum ScrollState {
    STOP, UP, DOWN
}
