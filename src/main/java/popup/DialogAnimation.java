/*
 * There is one animation choice; a null value leaves the dialog without any animation.
 */
package popup;

/** How an AlertDialogView appears: POP scales it up from slightly smaller. */
public enum DialogAnimation {
    POP
}
