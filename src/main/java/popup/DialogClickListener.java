/*
 * Takes no arguments, so a listener that needs the dialog must keep its own reference.
 */
package popup;

/** Called when a button of an AlertDialogView is tapped, after the dialog is dismissed. */
public interface DialogClickListener {
    void onClick();
}
