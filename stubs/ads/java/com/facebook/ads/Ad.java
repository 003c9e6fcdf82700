// Stand-in for the Audience Network SDK's Ad (the SDK isn't served): marks the stand-in's ads.
package com.facebook.ads;

public interface Ad {
}
