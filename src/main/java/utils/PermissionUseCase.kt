package utils

/** A permission request with the action waiting on it; [isGranted] is set when the answer comes. */
sealed class PermissionUseCase(val requestCode: Int, val permissions: Array<String>) {
    var isGranted = false

    /**
     * The subtypes differ only by class, so callers tell the waiting action apart by type.
     */
    class StoragePermission(requestCode: Int, permissions: Array<String>) : PermissionUseCase(requestCode, permissions)
    class CameraStoragePermission(requestCode: Int, permissions: Array<String>) : PermissionUseCase(requestCode, permissions)
    class MicrophoneStoragePermission(requestCode: Int, permissions: Array<String>) : PermissionUseCase(requestCode, permissions)
}
