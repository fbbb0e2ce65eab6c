/*
 * The Builder collects texts, colours, icon, animation and listeners. build() passes the Builder
 * to the private constructor, which inflates dialog_message, applies every setting to the views
 * and shows the dialog immediately. Both buttons always appear. Each one dismisses the dialog and
 * then runs its own listener, if one is set.
 */
package popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.R;

/**
 * A dialog with an icon, a title on a coloured band, a message and a positive and a negative
 * button, each in its own colour. Made and shown by Builder.build().
 */
public class AlertDialogView extends Dialog {

    private AlertDialogView(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        // This comes from the builder, where it defaults to true, so a back press or a tap outside
        // dismisses the dialog unless the caller passes false.
        setCancelable(builder.cancelable);

        TextView title = findViewById(R.id.dialog_title);
        title.setText(builder.title);
        title.setTextColor(Color.WHITE);
        // An unset colour stays 0, which is Android's transparent colour, so the band shows only
        // when a colour has been given.
        title.setBackgroundColor(builder.backgroundColor);
        ((TextView) findViewById(R.id.dialog_content)).setText(builder.message);

        ImageView icon = findViewById(R.id.dialog_icon);
        icon.setImageDrawable(builder.icon);
        // Only IconVisibility.Visible shows the icon. Without a call to setIcon the visibility
        // stays null and the icon is gone.
        icon.setVisibility(builder.iconVisibility == IconVisibility.Visible ? View.VISIBLE : View.GONE);

        // Both buttons are always made visible, even when their text was never set, because
        // setUpButton shows the button without any condition.
        setUpButton(findViewById(R.id.dialog_confirm), builder.positiveText, builder.positiveColor, builder.positiveListener);
        setUpButton(findViewById(R.id.dialog_cancel), builder.negativeText, builder.negativeColor, builder.negativeListener);

        // When no animation is set the field is null and the dialog appears without one.
        if (builder.animation == DialogAnimation.POP) {
            // Scales both axes from 80% to full size around the view's centre (pivot at 0.5 of its
            // own size) over 200 ms.
            Animation pop = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(200);
            findViewById(R.id.dialog_root).startAnimation(pop);
        }
    }

    private void setUpButton(Button button, String text, int color, DialogClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        // The dialog is dismissed first and the listener runs afterwards, so a listener that opens
        // another dialog or finishes the screen acts after this dialog has already closed.
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private int backgroundColor;
        private String title;
        private String message;
        private String positiveText;
        private int positiveColor;
        private String negativeText;
        private int negativeColor;
        private DialogAnimation animation;
        private boolean cancelable = true;
        private Drawable icon;
        private IconVisibility iconVisibility;
        private DialogClickListener positiveListener;
        private DialogClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setMessage(String text) {
            message = text;
            return this;
        }

        public Builder setPositiveText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setPositiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder setNegativeText(String text) {
            negativeText = text;
            return this;
        }

        public Builder setNegativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder setAnimation(DialogAnimation dialogAnimation) {
            animation = dialogAnimation;
            return this;
        }

        public Builder setCancelable(boolean value) {
            cancelable = value;
            return this;
        }

        public Builder setIcon(Drawable drawable, IconVisibility visibility) {
            icon = drawable;
            iconVisibility = visibility;
            return this;
        }

        public Builder setPositiveListener(DialogClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(DialogClickListener listener) {
            negativeListener = listener;
            return this;
        }

        /** Makes the dialog and shows it. */
        public AlertDialogView build() {
            // The constructor reads every setting once, so all setters must be called before
            // build. Changes made to the builder afterwards do not reach the dialog that is
            // already shown.
            AlertDialogView dialog = new AlertDialogView(this);
            dialog.show();
            return dialog;
        }
    }
}
