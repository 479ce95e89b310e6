package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for PermissionsDispatcher (not served by any registry): annotation kept for the
 * committed sources.
 * Marks a class whose permission-gated methods are routed by a hand-written *PermissionsDispatcher
 * (the committed copies of the processor's output; no annotation processor runs here).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
