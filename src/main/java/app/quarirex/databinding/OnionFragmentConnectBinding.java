/*
 * Looks up the views of onion_fragment_connect by id once, in the constructor, and exposes them as
 * final fields. The layout has no variables or observed fields, so every binding hook does nothing
 * or reports false.
 */
package app.quarirex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.quarirex.R;

/**
 * Written here in place of the data binding compiler's output: the views of
 * onion_fragment_connect found by id; the layout has no variables.
 */
public class OnionFragmentConnectBinding extends ViewDataBinding {

    public final Button btnConnectDisconnect;
    public final EditText editPassword;
    public final EditText editServer;
    public final EditText editUser;
    public final TextView expiryview;
    public final LinearLayout llPassword;
    public final LinearLayout llServer;
    public final LinearLayout llUserName;
    public final TextView speedtextd;
    public final TextView speedtextu;
    public final TextView tvStatus;
    public final TextView tvVersion;

    public OnionFragmentConnectBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observed local fields, which matches onFieldChange never reacting.
        super(bindingComponent, root, 0);
        // Each field is null if the inflated layout lacks its id. The result of findViewById is
        // cast to the field's type.
        btnConnectDisconnect = root.findViewById(R.id.btnConnectDisconnect);
        editPassword = root.findViewById(R.id.editPassword);
        editServer = root.findViewById(R.id.editServer);
        editUser = root.findViewById(R.id.editUser);
        expiryview = root.findViewById(R.id.expiryview);
        llPassword = root.findViewById(R.id.llPassword);
        llServer = root.findViewById(R.id.llServer);
        llUserName = root.findViewById(R.id.llUserName);
        speedtextd = root.findViewById(R.id.speedtextd);
        speedtextu = root.findViewById(R.id.speedtextu);
        tvStatus = root.findViewById(R.id.tvStatus);
        tvVersion = root.findViewById(R.id.tvVersion);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // false tells callers that no variable id is accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, since executeBindings has nothing to apply.
        return false;
    }
}
