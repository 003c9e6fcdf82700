// Stand-in for the Audience Network SDK's AdError (the SDK isn't served): the stand-in never fails, so none is made.
package com.facebook.ads;

public class AdError {
}
