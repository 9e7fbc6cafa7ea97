/*
 * Callback for dialog buttons; AlertDialogFragment passes "confirm" or "cancel" together with its
 * data.
 */
package unnamed;

public interface DialogActionListener {
    void onAction(String type, String data);
}
