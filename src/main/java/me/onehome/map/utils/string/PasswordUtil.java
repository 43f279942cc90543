/*
 * Holds a TextWatcher that cleans a password field after every edit: afterTextChanged deletes each
 * character outside '!' to '~', so typed or pasted spaces and non-ASCII text vanish.
 */
package me.onehome.map.utils.string;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PasswordUtil {

    /** Keeps a password field to printable ASCII without spaces: other characters typed are dropped. */
    public static class PasswordEditTextTextChangedListener implements TextWatcher {

        private final EditText editText;

        public PasswordEditTextTextChangedListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Walking from the end keeps the indexes still to visit valid after each delete; each
            // delete fires afterTextChanged again, and that pass finds nothing left to remove.
            for (int i = s.length() - 1; i >= 0; i--) {
                char c = s.charAt(i);
                if (c <= ' ' || c > '~')
                    s.delete(i, i + 1);
            }
        }
    }
}
