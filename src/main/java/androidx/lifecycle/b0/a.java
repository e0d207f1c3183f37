/*
 * Holds one named integer constant for other code to reference.
 */
package androidx.lifecycle.b0;

public final class a {
    public static final int a = 2131231312;
}
