/*
 * An EditText with the two constructors used from code and from layout XML, adding no behaviour of
 * its own.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK's input field.
 */
public class SDKEditView extends EditText {

    public SDKEditView(Context context) {
        super(context);
    }

    public SDKEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
