/*
 * Builds a one-button message dialog from the dialog_message layout. Callers chain the title,
 * content, button text and confirm listener before calling show. The listener is read only when
 * the button is tapped, so it may be set after construction.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daldarel.R;

/**
 * A message with a title and one confirm button. Its type colours the title: 1 error (red),
 * 2 success (green), 3 warning (orange). Without a confirm listener the button just dismisses.
 */
public class MessageDialog extends Dialog {

    public interface DialogClickListener {
        void onClick(MessageDialog dialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private DialogClickListener confirmListener;

    public MessageDialog(Context context, int type) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        confirmButton = findViewById(R.id.dialog_confirm);
        // Every type other than 1 or 2 gets the orange colour, not just type 3.
        titleView.setTextColor(type == 1 ? Color.parseColor("#D32F2F")
                : type == 2 ? Color.parseColor("#388E3C") : Color.parseColor("#F57C00"));
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                // A listener replaces the default dismiss, so the listener must dismiss the dialog
                // itself if the dialog should close.
                confirmListener.onClick(this);
            } else {
                dismissDialog();
            }
        });
    }

    public MessageDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public MessageDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public MessageDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public MessageDialog setConfirmClickListener(DialogClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public void dismissDialog() {
        dismiss();
    }
}
