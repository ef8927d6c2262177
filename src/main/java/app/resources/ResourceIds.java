/*
 * Holds one integer Android resource identifier as a compile-time constant.
 */
package app.resources;

public final class ResourceIds {
    public static final int resourceId = 0x7f0c01ab;
}
