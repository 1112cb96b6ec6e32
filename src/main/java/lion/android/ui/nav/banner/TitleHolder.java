/*
 * Holder that finds the bannerTitle TextView once, when it is created; title is null if the layout
 * has no such id.
 */
package lion.android.ui.nav.banner;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lion.android.R;

public class TitleHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public TitleHolder(View view) {
        super(view);
        this.title = view.findViewById(R.id.bannerTitle);
    }
}
