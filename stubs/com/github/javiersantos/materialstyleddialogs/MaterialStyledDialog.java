// Stand-in for MaterialStyledDialogs' MaterialStyledDialog and its Builder (not served), built on
// the served com.afollestad.materialdialogs.MaterialDialog 0.9.6.0.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {
    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The header is the MaterialDialog's title row: the title, the icon (unless the style is
     * HEADER_WITH_TITLE) and the header colour as its background. The description is the dialog's
     * content, or sits above the custom view when there is one.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private Style style;
        private int iconRes;
        private int headerColorRes;
        private View customView;
        private int[] customViewPaddingDp;
        private boolean cancelable = true;
        private boolean autoDismiss = true;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private MaterialDialog.SingleButtonCallback onPositive;
        private MaterialDialog.SingleButtonCallback onNegative;
        private MaterialDialog.SingleButtonCallback onNeutral;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getText(titleRes));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(int descriptionRes) {
            return setDescription(context.getText(descriptionRes));
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setIcon(int drawableRes) {
            this.iconRes = drawableRes;
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            this.headerColorRes = colorRes;
            return this;
        }

        /** The padding is in dp. */
        public Builder setCustomView(View view, int left, int top, int right, int bottom) {
            this.customView = view;
            this.customViewPaddingDp = new int[] {left, top, right, bottom};
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            return setPositiveText(context.getText(textRes));
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(int textRes) {
            return setNegativeText(context.getText(textRes));
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setNeutralText(int textRes) {
            return setNeutralText(context.getText(textRes));
        }

        public Builder setNeutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public MaterialStyledDialog build() {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .cancelable(cancelable)
                    .autoDismiss(autoDismiss);
            if (title != null) {
                builder.title(title);
            }
            if (iconRes != 0 && style != Style.HEADER_WITH_TITLE) {
                // Here the icon sits beside the title in MaterialDialog's title row; the library
                // draws it in its own coloured header band above the title.
                builder.iconRes(iconRes);
            }
            if (customView != null) {
                builder.customView(paddedCustomView(), true);
            } else if (description != null) {
                builder.content(description);
            }
            if (positiveText != null) {
                builder.positiveText(positiveText);
            }
            if (negativeText != null) {
                builder.negativeText(negativeText);
            }
            if (neutralText != null) {
                builder.neutralText(neutralText);
            }
            if (onPositive != null) {
                builder.onPositive(onPositive);
            }
            if (onNegative != null) {
                builder.onNegative(onNegative);
            }
            if (onNeutral != null) {
                builder.onNeutral(onNeutral);
            }
            MaterialDialog dialog = builder.build();
            // The colour goes behind the title row, so it shows only while that row does; the
            // library's header is a separate coloured band at the top of the dialog.
            if (headerColorRes != 0) {
                ((View) dialog.getTitleView().getParent())
                        .setBackgroundColor(ContextCompat.getColor(context, headerColorRes));
            }
            return new MaterialStyledDialog(dialog);
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog dialog = build();
            dialog.show();
            return dialog;
        }

        private View paddedCustomView() {
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout holder = new LinearLayout(context);
            holder.setOrientation(LinearLayout.VERTICAL);
            holder.setPadding(Math.round(customViewPaddingDp[0] * density),
                    Math.round(customViewPaddingDp[1] * density),
                    Math.round(customViewPaddingDp[2] * density),
                    Math.round(customViewPaddingDp[3] * density));
            if (description != null) {
                TextView descriptionView = new TextView(context);
                descriptionView.setText(description);
                holder.addView(descriptionView);
            }
            holder.addView(customView);
            return holder;
        }
    }
}
