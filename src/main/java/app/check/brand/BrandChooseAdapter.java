/*
 * Shows brand options in a RecyclerView, each row with an icon, a name and a check image. The
 * adapter holds the caller's list itself and draws the checked image on the row whose item equals
 * selectedMethod. A row tap only reports its position to the listener. The adapter never changes
 * the selection itself, so the selection moves only through setSelectedMethod.
 */
package app.check.brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualador.jdxzs.common.R;
import com.qualador.jdxzs.common.resp.BrandChooseMethod;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class BrandChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final ArrayList<BrandChooseMethod> methods;
	/**
	 * Compared by equals against each row; null leaves every row unchecked. Assigning it directly
	 * does not redraw any rows.
	 */
	public BrandChooseMethod selectedMethod;
	public final Context context;

	/**
	 * Redraws every row so that the old and the new selection both update their check images.
	 */
	public final void setSelectedMethod(BrandChooseMethod selectedMethod) {
		this.selectedMethod = selectedMethod;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return this.methods.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		Intrinsics.checkNotNullParameter(viewHolder, "holder");
		// The cast holds because onCreateViewHolder only creates BrandViewHolder.
		BrandViewHolder holder = (BrandViewHolder)viewHolder;
		ImageView icon = holder.getIconView();
		TextView name = holder.getNameView();
		ImageView selector = holder.getSelectorView();
		BrandChooseMethod method = this.methods.get(position);
		// Throws if the list holds a null at this position.
		Intrinsics.checkNotNullExpressionValue(method, "mLists[position]");
		icon.setImageResource(method.getIcon());
		name.setText(method.getBrandName());
		if(Intrinsics.areEqual(method, this.selectedMethod)) {
			selector.setImageResource(R.drawable.ic_checkbox_blue);
		} else {
			selector.setImageResource(R.drawable.ic_checkbox_normal);
		}
		
		// A recycled row gets a fresh listener on each bind, which replaces the one for its
		// previous position.
		viewHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public final void onClick(View view) {
				// Passes the position captured at bind time, not the item; the analytics helper
				// records the click afterwards.
				BrandChooseAdapter.this.listener.onItemClick(position);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		// Passing parent with attachToRoot false gives the row its layout params and leaves
		// attaching it to RecyclerView.
		View v = LayoutInflater.from(this.context).inflate(R.layout.dialog_item_brand_choose, parent, false);
		Intrinsics.checkNotNullExpressionValue(v, "LayoutInflater.from(cont…nd_choose, parent, false)");
		return new BrandViewHolder(v);
	}
	
	public final BrandChooseAdapter.OnItemClickListener listener;

	/**
	 * Each argument is null-checked and throws on null. The list is stored, not copied, so changes
	 * the caller makes show after a notify.
	 */
	public BrandChooseAdapter(Context context, ArrayList<BrandChooseMethod> mLists, BrandChooseAdapter.OnItemClickListener mListener) {
		super();
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(mLists, "mLists");
		Intrinsics.checkNotNullParameter(mListener, "mListener");
		this.context = context;
		this.methods = mLists;
		this.listener = mListener;
	}
	
		public interface OnItemClickListener {
		void onItemClick(int index);
	}
	
	/**
	 * Looks up the three row views once at creation so binding needs no findViewById.
	 */
	public final class BrandViewHolder extends RecyclerView.ViewHolder {
		public final ImageView iconView;
		public final TextView nameView;
		public final ImageView selectorView;
		
		public final ImageView getIconView() {
			return this.iconView;
		}
		
		public final TextView getNameView() {
			return this.nameView;
		}
		
		public final ImageView getSelectorView() {
			return this.selectorView;
		}
		
		public BrandViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");
			View view =
					itemView.findViewById(R.id.sale_pay_method_icon);
			// Each lookup throws if the layout lacks the id.
			Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById<Im….id.sale_pay_method_icon)");
			this.iconView = (ImageView)view;
			view = itemView.findViewById(R.id.sale_pay_method_name);
			Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById<Te….id.sale_pay_method_name)");
			this.nameView = (TextView)view;
			view = itemView.findViewById(R.id.sale_pay_method_selector);
			Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById<Im…sale_pay_method_selector)");
			this.selectorView = (ImageView)view;
		}
	}
}
