// Stand-in for the UMP SDK's FormError (the SDK isn't served): the stand-in never fails, so none is made.
package com.google.android.ump;

public class FormError {
}
