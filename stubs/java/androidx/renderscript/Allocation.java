/*
 * Stand-in for the androidx.renderscript support library, which no registry serves. Only the
 * members the app calls are here; its one caller (a blur helper) is never reached.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    private final Type mType = new Type();

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation();
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation();
    }

    public Type getType() {
        return mType;
    }

    public void copyTo(Bitmap bitmap) {
    }
}
