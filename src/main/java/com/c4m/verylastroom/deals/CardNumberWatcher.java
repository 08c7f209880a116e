/*
 * Reformats the card number field of a BookingFragment after every edit as digits in groups of
 * four, drops anything that is not a digit and keeps the cursor in place; beforeTextChanged notes
 * whether the edit removes a lone space so afterTextChanged can step the cursor back past it.
 */
package com.c4m.verylastroom.deals;

import android.text.Editable;
import android.text.TextWatcher;

final class CardNumberWatcher implements TextWatcher {
        final BookingFragment owner;
        private boolean deletingSpace;

        CardNumberWatcher(BookingFragment input) {
            this.owner = input;
        }

        public void afterTextChanged(Editable editable) {
            // Detached during the rewrite so setText does not call this watcher again; it is
            // re-attached at the end.
            this.owner.cardNumberField.removeTextChangedListener(this);
            int editPosition = this.owner.cardNumberField.getSelectionStart();
            StringBuilder spaced = new StringBuilder();
            int digitCount = 0;

            int i;
            for (i = 0; i < editable.length(); ++i) {
                if (Character.isDigit(editable.charAt(i))) {
                    if (digitCount % 4 == 0 && digitCount > 0) {
                        spaced.append(" ");
                    }

                    spaced.append(editable.charAt(i));
                    ++digitCount;
                }
            }

            String result = spaced.toString();
            this.owner.cardNumberField.setText(result);
            // Shifts the cursor by the change in length. Typing a fifth digit turns 12345 into
            // 1234 5: cursor 5, new length 6, old length 5, so it lands at 6.
            this.owner.cardNumberField.setSelection(result.length() - editable.length() + editPosition);
            // Deleting a space gets the space re-added by the reformat, so the cursor moves one
            // left to land before it: backspace after 1234 5 leaves cursor 4, becomes 5, then 4.
            if (this.deletingSpace) {
                this.owner.cardNumberField.setSelection(this.owner.cardNumberField.getSelectionStart() - 1);
                this.deletingSpace = false;
            }

            this.owner.cardNumberField.addTextChangedListener(this);
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int afterCount) {
            this.deletingSpace = " ".equals(charSequence.subSequence(start, start + count).toString());
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }
