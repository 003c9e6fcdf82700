// Small replacement for ExoPlayer 2's IcyInfo, written from this app's calls: the StreamTitle of one
// ICY metadata block.
package com.google.android.exoplayer2.metadata.icy;

import com.google.android.exoplayer2.metadata.Metadata;

public final class IcyInfo implements Metadata.Entry {

    public final String title;

    public IcyInfo(String title) {
        this.title = title;
    }
}
