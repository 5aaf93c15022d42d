/*
 * Base list adapter for function-check rows. It owns an internal item list, inflates every row
 * from the one layout id given at construction, and leaves filling in each row to subclasses
 * through bindItem. replaceItems copies the caller's data into the internal list and redraws
 * everything. On each bind, a fresh click listener carrying the row view and its model is
 * attached, so a tap hands both to the optional click action.
 */
package app.check.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualador.jdxzs.common.models.FunctionCheckModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class FunctionCheckAdapter extends RecyclerView.Adapter<FunctionCheckAdapter.FunctionCheckViewHolder> {

    private final Context context;
    private final int layoutResId;
    /**
     * Optional; when null, taps are only tracked and no action runs.
     */
    private final Function2<View, FunctionCheckModel, Unit> clickAction;
    private final List<FunctionCheckModel> items;

    /**
     * Static accessor that lets FunctionCheckClickListener read the private click action; it may
     * return null.
     */
    public static final Function2 getClickAction(FunctionCheckAdapter adapter) {
        return adapter.clickAction;
    }

    public final List<FunctionCheckModel> getItems() {
        return items;
    }

    public final Context getContext() {
        return context;
    }

    public FunctionCheckAdapter(@NotNull Context context, @LayoutRes int layoutId,
                                @Nullable Function2<? super View, ? super FunctionCheckModel, Unit> clickAction) {
        this.context = context;
        this.layoutResId = layoutId;
        // The wildcard type is narrowed by an unchecked cast; in the shown code the function is
        // only invoked with a View and a FunctionCheckModel.
        this.clickAction = (Function2<View, FunctionCheckModel, Unit>) clickAction;
        this.items = new ArrayList();
    }

    @Override
    public void onBindViewHolder(final FunctionCheckViewHolder holder, final int position) {
        // Out-of-range positions are skipped, which leaves the holder's previous content and
        // listener in place.
        if (position >= 0 && position < this.items.size()) {
            final FunctionCheckModel model = this.items.get(position);
            View itemView = holder.itemView;
            itemView.setOnClickListener(new FunctionCheckClickListener(itemView, this, model));
            this.bindItem(holder, position, model);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NotNull
    @Override
    public FunctionCheckViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
        return new FunctionCheckViewHolder(view);
    }

    public abstract void bindItem(@NotNull FunctionCheckViewHolder viewHolder, int position, @NotNull FunctionCheckModel model);

    public final void replaceItems(@NotNull List<FunctionCheckModel> data) {
        // Clearing and then adding copies the elements, so later changes to the caller's list do
        // not reach the adapter.
        this.items.clear();
        this.items.addAll(data);
        this.notifyDataSetChanged();
    }

    public final class FunctionCheckViewHolder extends RecyclerView.ViewHolder {
        public FunctionCheckViewHolder(@NotNull View itemView) {
            super(itemView);
        }
    }

}
