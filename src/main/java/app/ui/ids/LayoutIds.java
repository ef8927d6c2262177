/*
 * Holds one integer Android layout resource identifier as a compile-time constant.
 */
package app.ui.ids;

public final class LayoutIds {
    public static final int resourceId = 0x7f0e0014;
}
