/*
 * A text view that loads the Interstate Condensed extralight typeface from the assets in every
 * constructor. The edit field uses the same file, so text and input can share one face.
 */
package it.rockit.appfestival.customfonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import it.rockit.appfestival.util.Log;

@SuppressLint("Instantiatable")
public class textinterstatecondensedextralight extends AppCompatTextView {

    public textinterstatecondensedextralight(Context context) {
        super(context);
        setCustomFont(context);
    }

    public textinterstatecondensedextralight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public textinterstatecondensedextralight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * Returns false and logs the error when the asset is missing or unreadable. Otherwise it sets
     * the typeface and returns true.
     */
    public boolean setCustomFont(Context ctx) {
        final Typeface tf;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/interstatecondensed-extralight.ttf");
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
        setTypeface(tf);
        return true;
    }

}
