package com.LorreLio.potobase.utils.permission;

/**
 * One runtime permission asked for through {@link PermissionHelper}, and what to do once it is
 * granted or denied. A callback is finished once it has had the answer to its request.
 */
public abstract class PermissionCallback {
    private final String permission;
    private boolean finished;

    public PermissionCallback(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    protected abstract void onGranted();

    protected abstract void onDenied();

    /**
     * The permission was refused before and the system won't ask again.
     */
    protected void onPermanentlyDenied() {
        onDenied();
    }

    void onRequestGranted() {
        finished = true;
        onGranted();
    }

    void onRequestDenied() {
        finished = true;
        onDenied();
    }

    boolean isFinished() {
        return finished;
    }
}
