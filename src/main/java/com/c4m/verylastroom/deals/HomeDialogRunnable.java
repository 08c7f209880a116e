/*
 * Pops the top back-stack entry of the activity that holds the listener's BookingFragment, reached
 * through the listener's owner field.
 */
package com.c4m.verylastroom.deals;

final class HomeDialogRunnable implements Runnable {
            final HomeDialogListener dialogListener;

            HomeDialogRunnable(HomeDialogListener input) {
                this.dialogListener = input;
            }

            public final void run() {
                this.dialogListener.owner.getActivity().getSupportFragmentManager().popBackStack();
            }
        }
