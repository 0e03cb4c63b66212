// Stand-in for Buffer's BufferTextInputLayout: the design library's TextInputLayout plus a border colour.
package org.buffer.android.buffertextinputlayout;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

public class BufferTextInputLayout extends TextInputLayout {

    public BufferTextInputLayout(Context context) {
        super(context);
    }

    public BufferTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BufferTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The colour of the box drawn around the field and its hint. */
    public void setHintBordersColor(int color) {
        setBoxStrokeColor(color);
    }
}
