/*
 * All three constructors call setCustomFont, so this edit field gets the Interstate Condensed
 * extralight typeface from the assets however it is built, whether in code or from a layout. A
 * load failure is logged, and the field keeps the default typeface.
 */
package it.rockit.appfestival.customfonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import it.rockit.appfestival.util.Log;

@SuppressLint("Instantiatable")
public class edittextinterstatecondensedextralight extends AppCompatEditText {

    public edittextinterstatecondensedextralight(Context context) {
        super(context);
        setCustomFont(context);
    }

    public edittextinterstatecondensedextralight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public edittextinterstatecondensedextralight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * Any exception from reading the asset is caught here. The method then returns false without
     * calling setTypeface, and only a successful load reaches setTypeface and returns true.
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
