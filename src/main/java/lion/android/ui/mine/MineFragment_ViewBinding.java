/*
 * Butter Knife binder that sets MineFragment.container to the required bind_account LinearLayout
 * and nulls it again on unbind.
 */
package lion.android.ui.mine;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lion.android.R;

public class MineFragment_ViewBinding implements Unbinder {
    private MineFragment target;

    public MineFragment_ViewBinding(MineFragment target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.bind_account, "field 'container'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MineFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before clearing the field makes any second unbind fail at the check
        // above.
        this.target = null;

        target.container = null;
    }
}
