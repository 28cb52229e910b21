/*
 * Lists every app from the resolve-info adapter beside any user-chosen icon stored for its
 * package, and a row tap opens an icon chooser dialog for that app. Icons are stored in the Icon
 * table. Clearing one icon or all of them deletes rows, rebinds the list, flushes GridItemCache
 * and refreshes every widget through MruWidgetProvider. Between onResume and onPause the fragment
 * is registered on the default EventBus and rebinds the list on each Icon.Event. The adapter lives
 * from onCreate to onDestroy, while the views are bound in each onCreateView.
 */
package day.cloudy.apps.mru.fragments;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orm.SugarRecord;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.adapters.ResolveInfoAdapter;
import day.cloudy.apps.mru.dialogs.IconChooserDialog;
import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.models.IconHelper;
import day.cloudy.apps.mru.utils.IconUtils;
import day.cloudy.apps.mru.view.DividerItemDecoration;
import day.cloudy.apps.mru.view.ItemClickSupport;
import day.cloudy.apps.mru.widget.GridItemCache;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

import de.greenrobot.event.EventBus;

public class UserIconsFragment extends Fragment
{
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(android.R.id.progress)
    ProgressBar mProgress;

    private UserIconsAdapter adapter;

    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver()
    {
        @Override
        public void onChanged()
        {
            // With 0 rows the progress bar is visible; once rows exist it is hidden.
            mProgress.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    };

    private Unbinder unbinder;

    public UserIconsFragment()
    {
    }

    /**
     * Passes the tapped ResolveInfo, which is Parcelable, under the key "resolveInfo". The dialog
     * is shown in the child fragment manager, tagged with its class name.
     */
    private void showIconChooser(RecyclerView view,
                                 int position,
                                 View itemView)
    {
        ResolveInfo resolveInfo = adapter.getResolveInfo(position);

        Bundle bundle = new Bundle();
        bundle.putParcelable("resolveInfo", resolveInfo);

        IconChooserDialog iconChooser = new IconChooserDialog();
        iconChooser.setArguments(bundle);
        iconChooser.show(getChildFragmentManager(), IconChooserDialog.class.getSimpleName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and the clear-all item never
        // appears.
        setHasOptionsMenu(true);
        adapter = new UserIconsAdapter(requireContext());
        // Registered before loading so a change notification from the load reaches the observer.
        adapter.registerAdapterDataObserver(adapterObserver);
        adapter.loadApplications();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_user_icons, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_user_icons, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(requireContext(), R.drawable.divider_1dp_grey)));
        mRecyclerView.setAdapter(adapter);

        ItemClickSupport.addTo(mRecyclerView)
                .setOnItemClickListener(this::showIconChooser);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        adapter.unregisterAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Nulls mRecyclerView and mProgress; the adapter is kept for the next view.
        unbinder.unbind();
    }

    /**
     * EventBus finds this handler by its onEvent name and parameter type, which is why no direct
     * caller appears.
     */
    @SuppressWarnings("unused")
    public void onEvent(Icon.Event event)
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_clear_all:
                // deleteAll returns the number of deleted rows. For example, 3 stored icons
                // produce the toast "Cleared 3 icons".
                int rowsAffected = SugarRecord.deleteAll(Icon.class);
                adapter.notifyDataSetChanged();

                // After the deletion, the grid cache is flushed and every widget refreshed, so
                // neither keeps showing the deleted icons.
                GridItemCache.flush(requireContext());
                MruWidgetProvider.refreshAll(requireContext());

                Toast.makeText(requireContext(),
                        "Cleared " + rowsAffected + " icons",
                        Toast.LENGTH_SHORT).show();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregisters in the pause callback that mirrors onResume's registration, so Icon events
        // posted while paused don't reach this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    /**
     * An inner class, so each row's clear button can call back into the adapter and through it
     * reach the fragment's context.
     */
    class UserIconsAdapter extends ResolveInfoAdapter
    {
        UserIconsAdapter(Context context)
        {
            super(context);
        }

        /**
         * Does for one package what clear-all does for the whole table: delete, rebind, flush the
         * grid cache and refresh the widgets.
         */
        private void clearIconForPackage(String packageName,
                                         View itemView)
        {
            IconHelper.deleteByPackageName(packageName);
            notifyDataSetChanged();

            GridItemCache.flush(context);
            MruWidgetProvider.refreshAll(context);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent,
                                         int viewType)
        {
            return new Holder(LayoutInflater.from(context).inflate(
                    R.layout.user_icons_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position)
        {
            Holder viewHolder = (Holder) holder;

            ResolveInfo info = getResolveInfo(position);
            String packageName = info.activityInfo.packageName;

            viewHolder.icon.setImageDrawable(info.loadIcon(packageManager));
            viewHolder.label.setText(info.loadLabel(packageManager));
            viewHolder.packageName.setText(packageName);

            // A stored icon is looked up on every bind, so changes appear whenever rows are
            // rebound.
            Icon icon = IconHelper.findByPackageName(info.activityInfo.packageName);
            if (icon != null)
            {
                // With a stored icon, its drawable is shown as a bitmap, the clear button appears
                // and the arrow sits at 0 degrees.
                Bitmap bitmap = IconUtils.toBitmap(icon.drawable);
                viewHolder.themedIcon.setImageBitmap(bitmap);

                viewHolder.clearButton.setVisibility(View.VISIBLE);
                viewHolder.arrow.setRotation(0);
            }
            else
            {
                // Both branches set every view because holders are recycled. Without the reset, a
                // row lacking an icon would keep the previous row's bitmap, button and arrow
                // angle.
                viewHolder.themedIcon.setImageBitmap(null);

                viewHolder.clearButton.setVisibility(View.GONE);
                viewHolder.arrow.setRotation(180);
            }

            // Replaced on each bind and capturing this row's packageName, so a recycled holder
            // clears only the package it now shows.
            viewHolder.clearButton.setOnClickListener(
                    view -> clearIconForPackage(packageName, view));
        }

        /**
         * Binds its six views by id when created; the lookup fails if user_icons_item lacks any of
         * them.
         */
        class Holder extends RecyclerView.ViewHolder
        {
            @BindView(android.R.id.icon)
            ImageView icon;

            @BindView(android.R.id.icon1)
            ImageView themedIcon;

            @BindView(android.R.id.hint)
            ImageView arrow;

            @BindView(android.R.id.text1)
            TextView label;

            @BindView(android.R.id.text2)
            TextView packageName;

            @BindView(android.R.id.closeButton)
            ImageView clearButton;

            public Holder(View itemView)
            {
                super(itemView);

                ButterKnife.bind(this, itemView);
            }
        }
    }
}
