/*
 * A text view that applies the Bebas Neue book typeface, loaded from the assets, in each of its
 * constructors. A missing or unreadable font file is logged and leaves the default typeface in
 * place.
 */
package it.rockit.appfestival.customfonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import it.rockit.appfestival.util.Log;

@SuppressLint("Instantiatable")
public class textbebasneuebook extends AppCompatTextView {

    public textbebasneuebook(Context context) {
        super(context);
        setCustomFont(context);
    }

    public textbebasneuebook(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public textbebasneuebook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * The boolean result tells the caller whether the custom typeface took effect. The
     * constructors ignore it.
     */
    public boolean setCustomFont(Context ctx) {
        final Typeface tf;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/bebasneuebook.ttf");
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
        setTypeface(tf);
        return true;
    }

}
