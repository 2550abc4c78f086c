/*
 * Shows each module as a centered text label with an optional icon above it, in a RecyclerView.
 * The label text and the icon both come from the same position, read from two parallel lists. Both
 * lists are held untyped and cast only when a row is bound.
 */
package app.calendar.actionitem;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.calendar.ModuleNameWithAbbreviationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the action item list's horizontal module strip: one entry per source module (icon and
 * description). The filter count is taken for the caller's signature and not shown.
 */
public class FormListRow extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Holds drawable resource ids as Integer, one per position in modules. Any other element type
     * makes the cast in onBindViewHolder throw.
     */
    private final ArrayList iconIds;
    private final List modules;

    public FormListRow(Context context, ArrayList iconIds, List modules, Integer filterCount) {
        this.context = context;
        this.iconIds = iconIds;
        this.modules = modules;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code with fixed pixel padding, not inflated from a layout.
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setCompoundDrawablePadding(8);
        label.setPadding(16, 8, 16, 8);
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView label = (TextView) holder.itemView;
        ModuleNameWithAbbreviationEntity module = (ModuleNameWithAbbreviationEntity) modules.get(position);
        // Description is used first and the abbreviation only when it is null, so an empty
        // Description still gives an empty label.
        String text = module.Description != null ? module.Description : module.AbbreviatedName;
        label.setText(text);
        // An icon is set only for positions the id list covers. For example, with 3 modules and 2
        // ids, position 2 gets no icon from this call.
        if (iconIds != null && position < iconIds.size()) {
            label.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) iconIds.get(position), 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return modules == null ? 0 : modules.size();
    }
}
