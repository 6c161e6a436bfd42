/*
 * Builds one SpannableStringBuilder from the models, appending each content in turn. Click pieces
 * are wrapped in a Clickable span whose callback carries the piece's list index. Each call
 * replaces the previous text and spans.
 */
package com.lk.common.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lk.sdk.ui.Clickable;

import java.util.List;

/**
 * TextView that shows a list of text pieces in list order. Each ClickSpanModel piece is a link
 * (in the view's link colour) that reports its index in the list to the listener.
 */
public class SpanTextView extends TextView {

    public SpanTextView(Context context) {
        super(context);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(List<BaseSpanModel> list, OnSpanClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BaseSpanModel model = list.get(i);
                // Null models or null contents add no text, but indexes still count them: for
                // [plain, null, click] the click reports 2.
                if (model == null || model.getContent() == null) {
                    continue;
                }
                // start is taken before the append, so the span covers exactly this piece.
                int start = builder.length();
                builder.append(model.getContent());
                if (model instanceof ClickSpanModel) {
                    // A final copy of i for the anonymous listener.
                    final int index = i;
                    builder.setSpan(new Clickable(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a null listener, taps on links do nothing.
                            if (listener != null) {
                                listener.onSpanClick(index);
                            }
                        }
                    }, getLinkTextColors().getDefaultColor()), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Resolves to TextView's setText(CharSequence); a null list gives empty text.
        setText(builder);
        // Without LinkMovementMethod the clickable spans never receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnSpanClickListener {
        void onSpanClick(int index);
    }

    /**
     * A piece of plain text.
     */
    public static class BaseSpanModel {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * A piece of text that reports taps.
     */
    public static class ClickSpanModel extends BaseSpanModel {
    }
}
