package permissions.dispatcher;

/**
 * Replacement for PermissionsDispatcher (not served by any registry): the request handed to an
 * OnShowRationale method. proceed() asks the system again, cancel() gives up (the denied path).
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
