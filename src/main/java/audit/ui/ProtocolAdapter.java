/*
 * Shows audit protocols in a RecyclerView: rows are read once from a Cursor into
 * AuditProtocolLookupEntity objects, and each row binds one entity through
 * AuditProtocolItemBinding. A row tap marks the entity clicked. A tap on its note text marks it
 * view-clicked and opens an AuditModuleDetailFragment through the host fragment. Both taps restyle
 * the row and post a ProtocolSelectedEvent on the default EventBus. The two flags live on the
 * entities themselves, so they survive rebinding, and selectedId with selectedEntity restore a
 * choice carried in from an earlier list.
 */
package audit.ui;

import app.audit.AuditManager;
import app.audit.ui.AuditModuleDetailFragment;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.ui.bindings.AuditProtocolItemBinding;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.data.audits.AuditProtocolLookupEntity;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.util.ArrayList;

public class ProtocolAdapter extends RecyclerView.Adapter {

    /**
     * Entities read from the cursor; bindItem takes rows only from here, never from the cursor
     * itself.
     */
    private ArrayList entries = new ArrayList();

    private AuditProtocolItemBinding binding;

    private Cursor cursor;
    /**
     * Set only in the constructor; swapCursor leaves it as is, so an adapter built with a null
     * cursor keeps counting entries even after a swap.
     */
    private boolean hasCursor;
    private Context context;
    /**
     * Id of the protocol chosen before this adapter was built; selectedEntity tells bindItem which
     * of its two flags to restore.
     */
    private Long selectedId;
    private AuditProtocolLookupEntity selectedEntity;
    private ProtocolSearchFragment host;
    private RecyclerView recyclerView;

    public ProtocolAdapter(Context context, Cursor list,RecyclerView recyclerView, Long selectedId, AuditProtocolLookupEntity entity, ProtocolSearchFragment host) {
        this.context = context;
        this.cursor = list;
        this.recyclerView = recyclerView;
        this.hasCursor = (list!=null) ? true : false;
        this.selectedId = selectedId;
        this.host=host;
        this.selectedEntity = entity;
        // Reading moves the cursor to its end, so a later read of the same cursor yields no rows.
        this.entries = readEntities(list);
        setHasStableIds(true);
    }

    /**
     * Payload posted on the default EventBus after a row or its note text is tapped; id repeats
     * entity.Id.
     */
    public static class ProtocolSelectedEvent {

        public AuditProtocolLookupEntity entity;
        public Long id;

        public ProtocolSelectedEvent(AuditProtocolLookupEntity entity, Long id) {
            this.entity = entity;
            this.id = id;
        }
    }

    /**
     * A null cursor is ignored and the current rows stay; otherwise the list is rebuilt and every
     * row rebinds.
     */
    public void swapCursor(Cursor list) {
        if (list != null) {

            this.cursor = list;
            this.entries = readEntities(list);

            notifyDataSetChanged();
        }
    }

    /**
     * Builds one entity per row after the cursor's current position; a null cursor gives an empty
     * list. For a fresh three-row cursor this returns three entities, and a second call on that
     * cursor returns none.
     */
    public ArrayList readEntities(Cursor list) {
        ArrayList aList = new ArrayList();

        while (list != null && list.moveToNext()) {
            AuditProtocolLookupEntity entity = new AuditProtocolLookupEntity(list);
            aList.add(entity);
        }

        return aList;
    }


    @Override
    public int getItemCount()
    {
        // Counts from the cursor when one was given at construction, otherwise from entries;
        // bindItem skips any position that entries does not reach.
        if (this.hasCursor && this.cursor != null)
            return this.cursor.getCount();
        else
            return this.entries.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id, so ids follow positions rather than protocols
        // when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return LayoutIds.audit_protocol_recycler_item;
    }

    /**
     * Binds the entity at position, restores its saved flags, wires both tap handlers and styles
     * the row from the entity's flags.
     */
    public void bindItem(final ProtocolViewHolder holder, int position) {

        if (this.entries.size() <= position) {
            return;
        }

        final AuditProtocolLookupEntity entity = (AuditProtocolLookupEntity) this.entries.get(position);

        // Restores the click state of the previously selected protocol
        if(selectedId != null && selectedId.equals(entity.Id)) {
            // Only sets a flag, never clears one; clicked wins when selectedEntity has both set.
            // selectedEntity must be non-null whenever selectedId matches a row.
            if (selectedEntity.isClicked()) {
                entity.setClicked(true);
            } else if (selectedEntity.isViewClicked()) {
                entity.setViewClicked(true);
            }
        }
        holder.bind(entity);

        holder.getBinding().noteText.setText("   " + LabelManager.getInstance().getLabel("lblView", 9));
        holder.getBinding().noteText.setOnClickListener(
                view -> onLookupViewClicked(holder, entity, view)
        );

        holder.getBinding().getRoot().setOnClickListener(
                view -> onRowClicked(holder, view)
        );

        applyRowStyle(holder, holder.getBinding().getProtocol().isClicked(), holder.getBinding().getProtocol().isViewClicked());

    }

    @Override
    public ProtocolAdapter.ProtocolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the one layout id that getItemViewType returns; the binding field keeps
        // only the most recently inflated row.
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), getItemViewType(0), parent, false
        );

        return new ProtocolAdapter.ProtocolViewHolder(binding);
    }

    public class ProtocolViewHolder extends RecyclerView.ViewHolder {
        private final AuditProtocolItemBinding binding;

        public AuditProtocolItemBinding getBinding() {
            return binding;
        }

        public ProtocolViewHolder(AuditProtocolItemBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }

        public void bind(AuditProtocolLookupEntity entity) {
            binding.setProtocol(entity);
            binding.executePendingBindings();
        }
    }

    /**
     * Loads both fonts from assets on each call, sets them on all four texts, then sets colours.
     * The divider and note text end up the same in every case; the subtitle takes the action bar
     * colour except for a row that is clicked but not view-clicked, whose subtitle colour is left
     * as it was.
     */
    public void applyRowStyle(ProtocolAdapter.ProtocolViewHolder holder,boolean isClicked,boolean isViewClicked) {

        int dark_gray = ContextCompat.getColor(context, ColorIds.dark_gray);
        int white = ContextCompat.getColor(context, android.R.color.white);
        int action_bar_color = ContextCompat.getColor(context, ColorIds.action_bar_color);


        Typeface regularFont = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        Typeface boldFont = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-bold.otf");

        holder.getBinding().titleText.setTypeface(boldFont);
        holder.getBinding().subtitleText.setTypeface(regularFont);
        holder.getBinding().valueText.setTypeface(regularFont);
        holder.getBinding().noteText.setTypeface(regularFont);


        if(holder.getBinding().getProtocol() != null) {

            if (isViewClicked) {
                holder.getBinding().dividerView.setBackgroundColor(white);
                holder.getBinding().noteText.setTextColor(dark_gray);
                holder.getBinding().noteText.setBackgroundColor(white);
                holder.getBinding().subtitleText.setTextColor(action_bar_color);
            }
            else {
                if (isClicked) {

                    holder.getBinding().dividerView.setBackgroundColor(white);
                    holder.getBinding().noteText.setTextColor(dark_gray);
                    holder.getBinding().noteText.setBackgroundColor(white);

                } else {
                    holder.getBinding().dividerView.setBackgroundColor(white);
                    holder.getBinding().noteText.setTextColor(dark_gray);
                    holder.getBinding().noteText.setBackgroundColor(white);
                    holder.getBinding().subtitleText.setTextColor(action_bar_color);
                }
            }
        }
    }

    /**
     * Makes the view flag the row's only set flag, restyles, and opens the protocol's detail
     * screen when it has an Id; a repeat tap leaves the flags unchanged but still reopens the
     * screen and posts the event.
     */
    private void onLookupViewClicked(ProtocolAdapter.ProtocolViewHolder holder,AuditProtocolLookupEntity entity, View v) {

        if(!holder.getBinding().getProtocol().isViewClicked()) {
            holder.getBinding().getProtocol().setViewClicked(!holder.getBinding().getProtocol().isViewClicked());
            holder.getBinding().getProtocol().setClicked(false);
        }
        applyRowStyle(holder, holder.getBinding().getProtocol().isClicked(),  holder.getBinding().getProtocol().isViewClicked());

        if(holder.getBinding().getProtocol() != null && holder.getBinding().getProtocol().Id!=null ) {

            AuditModuleDetailFragment detailFragment = new AuditModuleDetailFragment();
            detailFragment.isProtocolMode = true;
            // Sections are fetched for the protocol Id with 1L, expanded by sub type, and the
            // questions are built from the expanded list, so this order must be kept.
            detailFragment.protocolSections = AuditManager.getInstance().getAuditSectionsBySectionId(holder.getBinding().getProtocol().Id,1L);

            detailFragment.protocolSections = AuditManager.getInstance().expandSectionsBySubType(detailFragment.protocolSections,null);

            detailFragment.protocolQuestions = AuditManager.getInstance().buildQuestions(detailFragment.protocolSections);

            detailFragment.protocol = holder.getBinding().getProtocol();

            detailFragment.auditProgramTitle = entity.ProtocolDescription;

            if(host!=null) {
                // Tablets get the replacement with a toolbar; the host's activity must be a
                // MainActivity for the cast.
                if(PmapApplication.getSharedInstance().isTablet((MainActivity)host.getActivity()))
                   host.replaceFragmentWithToolbar(detailFragment, "audit.module.item.fragment",true);
                else
                   host.replaceFragment(detailFragment, "audit.module.item.fragment",true);
            }

        }

        // Posted even when the protocol has no Id, in which case id is null.
        EventBus.getDefault().post(new ProtocolAdapter.ProtocolSelectedEvent(holder.getBinding().getProtocol(),holder.getBinding().getProtocol().Id));
    }

    /**
     * Row-level counterpart of the note tap: sets clicked, clears the view flag, restyles and
     * posts the event without opening any screen.
     */
    private void onRowClicked(ProtocolAdapter.ProtocolViewHolder holder, View v) {

        if(!holder.getBinding().getProtocol().isClicked()) {
            holder.getBinding().getProtocol().setClicked(!holder.getBinding().getProtocol().isClicked());
            holder.getBinding().getProtocol().setViewClicked(false);
        }
        applyRowStyle(holder, holder.getBinding().getProtocol().isClicked(),  holder.getBinding().getProtocol().isViewClicked());
        EventBus.getDefault().post(new ProtocolAdapter.ProtocolSelectedEvent(holder.getBinding().getProtocol(),holder.getBinding().getProtocol().Id));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((ProtocolAdapter.ProtocolViewHolder)holder, position);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Ignores the argument and always enables stable ids, matching getItemId.
        super.setHasStableIds(true);
    }

}
