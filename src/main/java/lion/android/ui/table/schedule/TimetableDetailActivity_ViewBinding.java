/*
 * Butterknife view binding for TimetableDetailActivity. The constructor looks up the required
 * id_container view as a LinearLayout and assigns it to the activity's container field, and unbind
 * clears that field again.
 */
package lion.android.ui.table.schedule;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lion.android.R;

public class TimetableDetailActivity_ViewBinding implements Unbinder {
  private TimetableDetailActivity target;

  public TimetableDetailActivity_ViewBinding(TimetableDetailActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  public TimetableDetailActivity_ViewBinding(TimetableDetailActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.id_container, "field 'container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TimetableDetailActivity target = this.target;
    // A second unbind call fails because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
  }
}
