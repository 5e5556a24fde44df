package com.tencent.ysdk.shell.libware.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The phone number box of the SMS login; the number may be typed with separating spaces, and
 * getRawText gives it without them.
 */
public class AutoSeparateEditText extends EditText {
    public AutoSeparateEditText(Context context) {
        super(context);
    }

    public AutoSeparateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getRawText() {
        // Only plain spaces are removed: "123 4567 8901" gives "12345678901", and other characters
        // such as dashes stay.
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }
}
