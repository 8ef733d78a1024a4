package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the material-dialogs library's progress dialog, which no registry here serves.
 * It keeps the library's short names, with only the members OneWordActivity calls: a content text
 * beside a progress bar, shown by the builder.
 */
public class f extends Dialog {

    private f(a builder) {
        super(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        int padding = (int) (24 * builder.context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(builder.context);
        progressBar.setIndeterminate(builder.indeterminate);
        progressBar.setMax(builder.max);
        layout.addView(progressBar);

        TextView contentView = new TextView(builder.context);
        contentView.setText(builder.content);
        contentView.setPadding(padding, 0, 0, 0);
        layout.addView(contentView);

        setContentView(layout);
    }

    /** The builder. */
    public static class a {

        private final Context context;
        private CharSequence content;
        private boolean indeterminate;
        private int max;

        public a(Context context) {
            this.context = context;
        }

        /** Content text. */
        public a b(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Progress bar: indeterminate, or counting up to max. */
        public a a(boolean indeterminate, int max) {
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        /** Builds the dialog and shows it. */
        public f c() {
            f dialog = new f(this);
            dialog.show();
            return dialog;
        }
    }
}
