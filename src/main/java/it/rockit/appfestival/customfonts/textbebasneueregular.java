/*
 * A text view that uses the same Bebas Neue regular asset as the custom button. Each constructor
 * calls setCustomFont after the superclass has applied the layout attributes, so the asset
 * typeface replaces any typeface those attributes set.
 */
package it.rockit.appfestival.customfonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import it.rockit.appfestival.util.Log;

@SuppressLint("Instantiatable")
public class textbebasneueregular extends AppCompatTextView {

    public textbebasneueregular(Context context) {
        super(context);
        setCustomFont(context);
    }

    public textbebasneueregular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public textbebasneueregular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * On failure it logs the exception and returns false before setTypeface is called, so the
     * view's current typeface stays unchanged.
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
