package permissions.dispatcher;

/**
 * Replacement for PermissionsDispatcher (not served by any registry): a request that keeps the
 * arguments of the gated call, so grant() can replay it once the permissions are given.
 */
public interface GrantableRequest extends PermissionRequest {
    void grant();
}
