// Small replacement for the relative-popup-window library's RelativePopupWindow, written from this app's calls (the library isn't served).
// A PopupWindow that showOnAnchor places beside, above, below or over its anchor.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public interface VerticalPosition {
        int CENTER = 0, ABOVE = 1, BELOW = 2, ALIGN_TOP = 3, ALIGN_BOTTOM = 4;
    }

    public interface HorizontalPosition {
        int CENTER = 0, LEFT = 1, RIGHT = 2, ALIGN_LEFT = 3, ALIGN_RIGHT = 4;
    }

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(unspecified, unspecified);
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int aw = anchor.getWidth(), ah = anchor.getHeight();
        // Offsets are from the anchor's bottom-left corner, where showAsDropDown places the popup.
        int y;
        switch (vertPos) {
            case VerticalPosition.ABOVE: y = -ah - h; break;
            case VerticalPosition.BELOW: y = 0; break;
            case VerticalPosition.ALIGN_TOP: y = -ah; break;
            case VerticalPosition.ALIGN_BOTTOM: y = -h; break;
            default: y = -(ah + h) / 2;
        }
        int x;
        switch (horizPos) {
            case HorizontalPosition.LEFT: x = -w; break;
            case HorizontalPosition.RIGHT: x = aw; break;
            case HorizontalPosition.ALIGN_LEFT: x = 0; break;
            case HorizontalPosition.ALIGN_RIGHT: x = aw - w; break;
            default: x = (aw - w) / 2;
        }
        showAsDropDown(anchor, x, y);
    }
}
