package cn.garretix.doudou.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * An EditText that drops emoji as they are typed. It works through a TextWatcher, so the filters a
 * caller sets with setFilters stay in force alongside it.
 */
public class ContainsEmojiEditText extends AppCompatEditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Code points outside the basic plane (surrogate pairs), the symbol and dingbat blocks, and
     * the joiners and selectors that build emoji sequences.
     */
    private static boolean isEmoji(int c) {
        return c > 0xFFFF || (c >= 0x2100 && c <= 0x2BFF) || c == 0x200D || c == 0x20E3
                || c == 0xFE0F || c == 0xA9 || c == 0xAE || c == 0x3030 || c == 0x303D
                || c == 0x3297 || c == 0x3299;
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes the first emoji only: the delete calls this method again, which removes
                // the next one, until none is left.
                for (int i = 0; i < s.length(); ) {
                    int c = Character.codePointAt(s, i);
                    int n = Character.charCount(c);
                    if (isEmoji(c)) {
                        s.delete(i, i + n);
                        return;
                    }
                    i += n;
                }
            }
        });
    }
}
