/*
 * Finds the add-timetable screen's views by id, stores them in fields of an AddTimetableActivity,
 * and attaches debounced click handlers that call its addItemView, save and goBack methods. unbind
 * undoes all of this. The constructor must run first, and unbind may run only once. The three
 * clickable views are kept in fields so their listeners can be removed later.
 */
package lion.android.ui.table.schedule;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lion.android.R;

public class AddTimetableActivity_ViewBinding implements Unbinder {
  private AddTimetableActivity target;

  private View addClickTarget;

  private View saveClickTarget;

  private View backClickTarget;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set when
   * this runs.
   */
  public AddTimetableActivity_ViewBinding(AddTimetableActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddTimetableActivity_ViewBinding(final AddTimetableActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view has another type; the string only
    // names the field in that error.
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'nameEditText'", EditText.class);
    target.teacherEditText = Utils.findRequiredViewAsType(source, R.id.et_teacher, "field 'teacherEditText'", EditText.class);
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.id_add_container, "field 'containerLayout'", LinearLayout.class);
    // This view is both a field and a click source, so it is looked up once, then cast, and kept
    // in addClickTarget for unbind.
    view = Utils.findRequiredView(source, R.id.cv_add, "field 'addDuringCardView' and method 'addItemView'");
    target.addDuringCardView = Utils.castView(view, R.id.cv_add, "field 'addDuringCardView'", CardView.class);
    addClickTarget = view;
    // The debouncing listener ignores a click that arrives right after one it has just handled, so
    // a double tap does not add two items.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addItemView();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'saveBtn' and method 'save'");
    target.saveBtn = Utils.castView(view, R.id.tv_save, "field 'saveBtn'", TextView.class);
    saveClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'titleText'", TextView.class);
    target.cvText = Utils.findRequiredViewAsType(source, R.id.id_tv_btn, "field 'cvText'", TextView.class);
    // The back view only gets a click handler and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'goBack'");
    backClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    AddTimetableActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEditText = null;
    target.teacherEditText = null;
    target.containerLayout = null;
    target.addDuringCardView = null;
    target.saveBtn = null;
    target.titleText = null;
    target.cvText = null;

    // Removing the listeners releases the anonymous classes, which hold the activity through the
    // captured target.
    addClickTarget.setOnClickListener(null);
    addClickTarget = null;
    saveClickTarget.setOnClickListener(null);
    saveClickTarget = null;
    backClickTarget.setOnClickListener(null);
    backClickTarget = null;
  }
}
