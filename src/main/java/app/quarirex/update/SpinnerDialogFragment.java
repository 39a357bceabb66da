/*
 * Shows a translucent, untitled dialog listing servers by name and reports a tapped row's position
 * to a listener. getInstance stores the position, list and listener in static fields, and the
 * adapter built in onActivityCreated reads them on each bind. Those fields are shared by every
 * instance, so the latest getInstance call decides what any open dialog shows and whom it
 * notifies. A tap on the dialog's root view dismisses it; a tap on a row does not.
 */
package app.quarirex.update;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quarirex.R;
import app.quarirex.update.utils.RecyclerViewCus;

import java.util.List;

public class SpinnerDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = SpinnerDialogFragment.class.getCanonicalName();
    /**
     * Shared across instances; -1 means no position was given.
     */
    private static int mPosition = -1;
    private RecyclerViewCus rvSpinner = null;
    private static List<Server> mServerList;

    public SpinnerDialogFragment() {
    }

    private static SpinnerItemCheckListener spinnerItemCheckListener;


    /**
     * Must be called before the dialog is shown: the adapter reads the list and listener from the
     * statics this call sets, and a later call replaces them for every instance.
     */
    public static SpinnerDialogFragment getInstance(
            int position,
            List<Server> mServerList,
            SpinnerItemCheckListener spinnerItemCheckListener) {

        mPosition = position;
        SpinnerDialogFragment.mServerList = mServerList;
        SpinnerDialogFragment.spinnerItemCheckListener = spinnerItemCheckListener;
        return new SpinnerDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_spinner, container);

        // The root view fills the translucent window, so a tap outside the list dismisses the
        // dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvSpinner = view.findViewById(R.id.rvSpinner);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is non-null here only because the fragment is shown as a dialog.
        this.getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvSpinner.setLayoutManager(layoutManager);
        // One row a server, by name; a tap on a row hands its position to the listener.
        rvSpinner.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(mServerList.get(position).getServerNameStr());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() gives the row's position at tap time rather than
                        // the one captured at bind time, so it stays correct after the list
                        // shifts.
                        spinnerItemCheckListener.onCheckChange(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The row count follows the static list's current size.
                return mServerList.size();
            }
        });

        smoothScroll();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void smoothScroll() {
        if (mPosition < 0)
            return;
    }
}
