// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.resources;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }

    public ResourceLocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
