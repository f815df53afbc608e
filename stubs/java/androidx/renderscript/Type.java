/*
 * Stand-in for the androidx.renderscript support library, which no registry serves. Only the
 * members the app calls are here; its one caller (a blur helper) is never reached.
 */
package androidx.renderscript;

public class Type {
}
