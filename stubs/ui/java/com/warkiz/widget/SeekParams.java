// Small replacement for the indicator-seek-bar library's SeekParams, written from this app's calls (the library isn't served).
package com.warkiz.widget;

/**
 * Only progress and fromUser; the library's SeekParams carries more fields.
 */
public class SeekParams {
    public int progress;
    public boolean fromUser;
}
