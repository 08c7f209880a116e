/*
 * Keeps the booking total in step with the added-value check boxes: each click adds or subtracts
 * one added value's total price on the owning BookingFragment, records or drops its code in the
 * owner's selectedAddedValues map, and rewrites the shown total.
 */
package com.c4m.verylastroom.deals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.c4m.sdk.parsers.datamodels.AddedValues;
import com.pricing.money.amount.Money;
import com.pricing.money.format.MoneyFormatter;

final class AddedValueCheckListener implements View.OnClickListener {
        final AddedValues addedValues;
        final BookingFragment owner;
        final MoneyFormatter formatter;
        final CheckBox checkBox;
        final TextView priceView;

        AddedValueCheckListener(BookingFragment bookingFragment, CheckBox checkBox, AddedValues addedValue, TextView totalView, MoneyFormatter formatter) {
            this.owner = bookingFragment;
            this.checkBox = checkBox;
            this.addedValues = addedValue;
            this.priceView = totalView;
            this.formatter = formatter;
        }

        /**
         * Reads the box state after the click has toggled it, so checked means just selected.
         * Example: a total of 120.0 and an added value priced 15.0 give 135.0 on check and 120.0
         * again on uncheck. The new total is shown in the currency of priceUnitDescription, not of
         * priceTotal.
         */
        public void onClick(View view) {
            if (!this.checkBox.isChecked()) {
                BookingFragment fragment = this.owner;
                fragment.totalPrice = fragment.totalPrice - this.addedValues.priceTotal.amount;
                this.owner.selectedAddedValues.remove(this.addedValues.code);
                this.priceView.setText(this.formatter.format(new Money(Double.valueOf(this.owner.totalPrice), this.addedValues.priceUnitDescription.currency)));
            } else {
                BookingFragment fragment = this.owner;
                fragment.totalPrice = fragment.totalPrice + this.addedValues.priceTotal.amount;
                this.owner.selectedAddedValues.put(this.addedValues.code, this.addedValues.code);
                this.priceView.setText(this.formatter.format(new Money(Double.valueOf(this.owner.totalPrice), this.addedValues.priceUnitDescription.currency)));
            }

        }
    }
