/*
 * Outcome of a setup task: success, a missing permission, or cancellation.
 */
package jp.cyrador.moveriolink.usecase.task.child;

public enum TaskResult {
    SUCCESS,
    OVERLAY_PERMISSION_NOT_GRANTED,
    USB_PERMISSION_NOT_GRANTED,
    CANCEL
}
