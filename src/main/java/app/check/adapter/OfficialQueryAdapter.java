/*
 * Shows a list of name and value result rows in a RecyclerView. Each row is inflated from one
 * fixed layout, and its view holder looks up the two text views once. Binding copies the name and
 * value of the entry at that position into those views. The adapter keeps the caller's list
 * reference rather than a copy, so changes to that list appear only after the caller notifies the
 * adapter.
 */
package app.check.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualador.jdxzs.phone.check.R;
import com.qualador.jdxzs.phone.check.resp.OfficialQueryNormalResp;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * 官方查询结果（名称/值）列表适配器
 */
public final class OfficialQueryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<OfficialQueryNormalResp> items;

    public OfficialQueryAdapter(@NotNull Context context,@NotNull  ArrayList<OfficialQueryNormalResp> items) {
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only place holders are made here, and
        // it always returns this type.
        OfficialQueryViewHolder queryViewHolder = (OfficialQueryViewHolder) holder;
        TextView nameView = queryViewHolder.getNameView();
        TextView resultView = queryViewHolder.getResultView();

        nameView.setText(items.get(position).getName());
        resultView.setText(items.get(position).getValue());
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // With a null parent the root view gets no layout parameters from the list, so any width
        // and height set on the row layout's root are not applied.
        View view = View.inflate(context, R.layout.item_activity_official_query_normal, null);
        return new OfficialQueryViewHolder(view);
    }

    public final  class OfficialQueryViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView resultView;

        public OfficialQueryViewHolder(@NotNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.query_name);
            this.resultView = itemView.findViewById(R.id.query_result);
        }

        public TextView getNameView() {
            return this.nameView;
        }

        public TextView getResultView() {
            return this.resultView;
        }
    }
}
