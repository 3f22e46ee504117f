/*
 * A text view that sets its typeface from the asset "font3.ttf" when it is built with XML
 * attributes. The one-argument constructor passes null, so views created in code keep the default
 * typeface.
 */
package com.welbevex.liveweatherchanel.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MetaFont extends AppCompatTextView {
    private static final int[] TEXT_ATTRS = {android.R.attr.textSize, android.R.attr.text, android.R.attr.textColor};

    public MetaFont(Context context) {
        super(context);
        applyFont(null);
    }

    public MetaFont(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFont(attributeSet);
    }

    public MetaFont(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyFont(attributeSet);
    }

    /**
     * The styled attributes are obtained and recycled without being read, so only the typeface is
     * applied, and it is loaded again from assets on every construction.
     */
    private void applyFont(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, TEXT_ATTRS);
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font3.ttf"));
            typedArray.recycle();
        }
    }
}
