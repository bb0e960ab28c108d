package de.gu.prigital.util;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;

/**
 * Builds the app's dialogs. The dialogs are returned unshown: the caller calls show(), which
 * throws IllegalStateException or WindowManager.BadTokenException when the window is gone. A dialog
 * closes itself on every button and cannot be cancelled otherwise, so the listener always gets the
 * clicked button.
 */
public class DialogFactory {

    /**
     * Info dialog with a single button.
     *
     * @param listener gets the button view on a click; null only closes the dialog
     */
    public static Dialog createInfoDialog(Context context, @StringRes int title, @StringRes int message,
                                          @StringRes int button, @Nullable View.OnClickListener listener) {
        return createInfoDialog(context, context.getString(title), context.getString(message),
                context.getString(button), listener);
    }

    /**
     * Info dialog with a single button.
     *
     * @param listener gets the button view on a click; null only closes the dialog
     */
    public static Dialog createInfoDialog(Context context, String title, String message,
                                          String button, @Nullable View.OnClickListener listener) {
        Dialog dialog = createDialog(context, R.layout.dialog_info, title, message);
        initButton(dialog, R.id.dialog_button, button, listener);
        return dialog;
    }

    /**
     * Choice dialog with two buttons, R.id.left_button and R.id.right_button.
     *
     * @param listener gets the clicked button view; callers tell the buttons apart by its id
     */
    public static Dialog createChoiceDialog(Context context, @StringRes int title, @StringRes int message,
                                            @StringRes int leftButton, @StringRes int rightButton,
                                            @Nullable View.OnClickListener listener) {
        return createChoiceDialog(context, context.getString(title), context.getString(message),
                context.getString(leftButton), context.getString(rightButton), listener);
    }

    /**
     * Choice dialog with two buttons, R.id.left_button and R.id.right_button.
     *
     * @param listener gets the clicked button view; callers tell the buttons apart by its id
     */
    public static Dialog createChoiceDialog(Context context, String title, String message,
                                            String leftButton, String rightButton,
                                            @Nullable View.OnClickListener listener) {
        Dialog dialog = createDialog(context, R.layout.dialog_choice, title, message);
        initButton(dialog, R.id.left_button, leftButton, listener);
        initButton(dialog, R.id.right_button, rightButton, listener);
        return dialog;
    }

    private static Dialog createDialog(Context context, int layout, String title, String message) {
        Dialog dialog = new Dialog(context);
        // The layout brings its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Back and outside touches do nothing: callers continue only from a button click.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        return dialog;
    }

    private static void initButton(final Dialog dialog, int id, String text,
                                   @Nullable final View.OnClickListener listener) {
        TextView button = dialog.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dialog.dismiss();
            }
        });
    }
}
