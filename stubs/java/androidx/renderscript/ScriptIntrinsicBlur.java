/*
 * Stand-in for the androidx.renderscript support library, which no registry serves. Only the
 * members the app calls are here; its one caller (a blur helper) is never reached.
 */
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
    }

    public void setInput(Allocation input) {
    }

    public void forEach(Allocation output) {
    }
}
