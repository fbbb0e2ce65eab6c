/*
 * Has only Visible; a null or unset value hides the icon.
 */
package popup;

/** Whether an AlertDialogView shows the icon given to setIcon. */
public enum IconVisibility {
    Visible
}
