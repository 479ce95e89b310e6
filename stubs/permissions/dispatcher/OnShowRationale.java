package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for PermissionsDispatcher (not served by any registry): annotation kept for the
 * committed sources.
 * The method that explains why the permissions are needed before asking again; it gets a
 * PermissionRequest to proceed or cancel.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
    String[] value();
}
