/*
 * Adds item click and long-click callbacks to a RecyclerView by setting plain view listeners on
 * each child as it attaches. One instance is stored in the RecyclerView's tag under
 * R.id.item_click_support, so addTo returns that same object on repeat calls. The shared click and
 * long-click listeners read the current callback fields at event time and turn the clicked view
 * into its adapter position.
 */
package day.cloudy.apps.mru.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import day.cloudy.apps.mru.R;

public class ItemClickSupport
{
    private final RecyclerView recyclerView;
    private RecyclerView.OnChildAttachStateChangeListener attachStateListener;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private ItemClickSupport (RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        // The tag lets addTo() return this same instance on later calls.
        this.recyclerView.setTag (R.id.item_click_support, this);
        // The instance initializer below runs before this constructor body, so attachStateListener
        // is already set here.
        this.recyclerView.addOnChildAttachStateChangeListener (attachStateListener);
    }

    public static ItemClickSupport addTo(RecyclerView view)
    {
        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (itemClickSupport == null)
        {
            return new ItemClickSupport(view);
        }
        return itemClickSupport;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener)
    {
        itemClickListener = listener;
        return this;
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The callback is read at click time, so replacing it takes effect without rebinding
            // views.
            if (itemClickListener != null)
            {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // getAdapterPosition can be RecyclerView.NO_POSITION while adapter changes are
                // pending, so the callback may receive -1.
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), view);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            if (itemLongClickListener != null)
            {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

                // When no long-click callback is set, false leaves the long press unconsumed, so
                // the view's normal handling continues.
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), view);
            }
            return false;
        }
    };

    {
        attachStateListener = new RecyclerView.OnChildAttachStateChangeListener()
        {
            @Override
            public void onChildViewAttachedToWindow(View view)
            {
                // Listeners are set only on attach, so a child attached before
                // setOnItemClickListener gets no click listener until it attaches again; set the
                // callbacks before the list lays out its items.
                if (itemClickListener != null)
                {
                    view.setOnClickListener(clickListener);
                }

                if (itemLongClickListener != null)
                {
                    view.setOnLongClickListener(longClickListener);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view)
            {
                // no op
            }
        };
    }

    public interface OnItemClickListener
    {
        void onItemClick(RecyclerView parent, int position, View v);
    }

    public interface OnItemLongClickListener
    {
        boolean onItemLongClick(RecyclerView parent, int position, View v);
    }
}
