/*
 * Shows a list of repay orders in a RecyclerView, with two kinds of row: an iOS reminder row or a
 * repay row, chosen per item by getItemViewType. onCreateViewHolder inflates the layout for that
 * row type, and onBindViewHolder fills it from the item at the same position. submitList replaces
 * the whole list and redraws it. A tap on a repay action passes that row's item to the
 * onRepayClick callback given to the constructor.
 */
package com.xd.sdk.payment.global.ui.repay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xd.sdk.common.utils.Res
import com.xd.sdk.payment.PaymentResources
import com.xd.sdk.payment.global.model.RepayOrderItem

class RepayOrderAdapter(
    private val onRepayClick: (RepayOrderItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_ANDROID = 1
        private const val VIEW_TYPE_IOS = 2
    }

    /**
     * Backing list that submitList replaces; getItemCount, getItemViewType and onBindViewHolder
     * all index into it, so positions are only valid for the current contents.
     */
    private val data: MutableList<RepayOrderItem> = mutableListOf()

    override fun getItemCount(): Int = data.size

    // Orders with platform 1 are shown as an iOS reminder row instead of a repay row.
    override fun getItemViewType(position: Int): Int =
        if (data[position].platform == 1) VIEW_TYPE_IOS else VIEW_TYPE_ANDROID

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        // The reminder row shows only a fixed localized tip, so none of the item's fields are read
        // here.
        if (holder is IOSRefundViewHolder) {
            holder.iosRemindTextView.text = Res.getStringValue(holder.itemView.context, "tds_refund_ios_pay_tip")
            return
        }

        if (holder is RefundViewHolder) {
            holder.orderIdTextView.text = "ID ${item.tradeNo}"
            holder.priceTextView.text = item.price

            // Only supplyStatus 1 shows the repay action; any other value hides it, so the row
            // shows just the ID and price.
            if (item.supplyStatus == 1) {
                holder.repayTextView.visibility = View.VISIBLE
                holder.repayTextView.text = Res.getStringValue(holder.itemView.context, "tds_refund_action")
                holder.repayTextView.setOnClickListener { onRepayClick(item) }
            } else {
                holder.repayTextView.visibility = View.GONE
                // Holders are recycled, so clearing the listener stops a reused holder from
                // keeping a callback bound to an earlier row's item.
                holder.repayTextView.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType; any value other than VIEW_TYPE_IOS gets the repay
        // row layout.
        return if (viewType == RepayOrderAdapter.VIEW_TYPE_IOS) {
            val view = LayoutInflater.from(parent.context)
                .inflate(PaymentResources.layout.xdg_pay_itemview_ios_refund_remind, parent, false)
            IOSRefundViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(PaymentResources.layout.xdg_pay_itemview_refund_product, parent, false)
            RefundViewHolder(view)
        }
    }

    fun submitList(items: List<RepayOrderItem>) {
        data.clear()
        data.addAll(items)
        // No diff is computed, so every row is rebound; passing an empty list leaves the view with
        // no rows.
        notifyDataSetChanged()
    }

    private class RefundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById returns null when the inflated layout lacks the ID, and the !! then throws
         * while the holder is being created.
         */
        val orderIdTextView: TextView = itemView.findViewById(PaymentResources.id.orderIdTextView)!!
        val priceTextView: TextView = itemView.findViewById(PaymentResources.id.priceTextView)!!
        val repayTextView: TextView = itemView.findViewById(PaymentResources.id.repayTextView)!!
    }

    private class IOSRefundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iosRemindTextView: TextView = itemView.findViewById(PaymentResources.id.iv_ios_refund_warning_tips)!!
    }
}
