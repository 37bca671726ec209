/*
 * Three widget constructors each call setCustomFont, which loads the Bebas Neue regular typeface
 * from the app assets and applies it to the button. Every instance reads the asset again, because
 * nothing caches the typeface here.
 */
package it.rockit.appfestival.customfonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import it.rockit.appfestival.util.Log;

@SuppressLint("Instantiatable")
public class buttonbebasneueregular extends Button {

    public buttonbebasneueregular(Context context) {
        super(context);
        setCustomFont(context);
    }

    public buttonbebasneueregular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public buttonbebasneueregular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * Returns true once the typeface is applied. If the asset can't be loaded, it logs the error
     * and returns false, and the button keeps its default typeface.
     */
    public boolean setCustomFont(Context ctx) {
        final Typeface tf;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/bebasneue-regular.ttf");
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
        setTypeface(tf);
        return true;
    }

}
