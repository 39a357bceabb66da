/*
 * Receives the adapter position of the row tapped in SpinnerDialogFragment.
 */
package app.quarirex.update;

public interface SpinnerItemCheckListener {

    void onCheckChange(int position);
}
