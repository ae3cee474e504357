package com.lanravio.service.main.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanravio.service.data.viewmodel.AppSettingViewModel
import com.lanravio.service.entity.CommonTaskEntity

/**
 * One tab of the account page: the tasks of its list. AccountStoreFragment fills the list object
 * when settings arrive, so the list is redrawn on every settings answer; a tap goes to the parent.
 */
class StoreTaskListFragment : Fragment() {
    private var tasks: ArrayList<CommonTaskEntity> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TaskAdapter(tasks) { (parentFragment as? AccountStoreFragment)?.onTaskClick(it) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewModelProviders.of(requireActivity()).get(AppSettingViewModel::class.java).appSettings
            .observe(viewLifecycleOwner) { (view as RecyclerView).adapter?.notifyDataSetChanged() }
    }

    /**
     * Rows of title and "+reward" (no reward shown when it is 0).
     */
    class TaskAdapter(
        private val tasks: List<CommonTaskEntity>,
        private val onClick: (CommonTaskEntity) -> Unit
    ) : RecyclerView.Adapter<TaskAdapter.Holder>() {
        class Holder(row: View, val title: TextView, val reward: TextView) : RecyclerView.ViewHolder(row)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val row = LinearLayout(parent.context)
            val padding = (12 * parent.resources.displayMetrics.density).toInt()
            row.setPadding(padding, padding, padding, padding)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val title = TextView(parent.context)
            val reward = TextView(parent.context)
            row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(reward)
            return Holder(row, title, reward)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val task = tasks[position]
            holder.title.text = task.title
            holder.reward.text = if (task.reward > 0) "+${task.reward}" else ""
            holder.itemView.setOnClickListener { onClick(task) }
        }

        override fun getItemCount() = tasks.size
    }

    companion object {
        /**
         * type names the tab (1 coins, 0 service) and changes nothing shown; the list is kept as
         * the same object.
         */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(type: Int, list: ArrayList<CommonTaskEntity>): StoreTaskListFragment {
            val fragment = StoreTaskListFragment()
            fragment.tasks = list
            return fragment
        }
    }
}
