// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (databinding-adapters, not
// served here): text binding without loops, and one text watcher per view that reports edits.
package androidx.databinding.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

import java.util.Map;
import java.util.WeakHashMap;

public class TextViewBindingAdapter {
    private static final Map<TextView, TextWatcher> watchers = new WeakHashMap<>();

    public interface BeforeTextChanged {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
    }

    public interface OnTextChanged {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface AfterTextChanged {
        void afterTextChanged(Editable s);
    }

    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        // Compares characters only, so new text that differs just in its spans is skipped; the
        // library compares Spanned text with equals and sets it when the spans differ.
        if (text == null ? oldText.length() == 0 : text.toString().contentEquals(oldText)) {
            return;
        }
        view.setText(text);
    }

    public static void setTextWatcher(TextView view, BeforeTextChanged before, OnTextChanged on,
            AfterTextChanged after, InverseBindingListener textAttrChanged) {
        TextWatcher watcher = null;
        if (before != null || on != null || after != null || textAttrChanged != null) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int afterCount) {
                    if (before != null) {
                        before.beforeTextChanged(s, start, count, afterCount);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int beforeCount, int count) {
                    if (on != null) {
                        on.onTextChanged(s, start, beforeCount, count);
                    }
                    if (textAttrChanged != null) {
                        textAttrChanged.onChange();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (after != null) {
                        after.afterTextChanged(s);
                    }
                }
            };
        }
        TextWatcher oldWatcher = watcher == null ? watchers.remove(view) : watchers.put(view, watcher);
        if (oldWatcher != null) {
            view.removeTextChangedListener(oldWatcher);
        }
        if (watcher != null) {
            view.addTextChangedListener(watcher);
        }
    }
}
