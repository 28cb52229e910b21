/*
 * Shows every app from the resolve-info adapter as a checkable row, and a tap adds or removes that
 * app's package in the Blacklist table, which drives the check marks. Menu actions switch
 * whitelist mode, clear the table, or back it up and restore it through Blacklist.Persister.
 * Backup and restore first check storage permission; when it is missing they request it and rerun
 * from onRequestPermissionsResult once it is granted. They ask for confirmation before overwriting
 * a backup or restoring over existing entries. The adapter lives from onCreate to onDestroy, while
 * the list view is bound and released with each view.
 */
package day.cloudy.apps.mru.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.adapters.ResolveInfoAdapter;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.view.CheckableLinearLayout;
import day.cloudy.apps.mru.view.DividerItemDecoration;
import day.cloudy.apps.mru.view.ItemClickSupport;

import java.util.List;

import timber.log.Timber;

/**
 * Supplies its tab title and menu resource to its host through TitleProvider and the
 * TabMenuProvider methods of its base class.
 */
public class BlacklistFragment extends TabMenuFragment
        implements TitleProvider
{
    /**
     * Bound in onCreateView and nulled by unbind in onDestroyView, so it is null whenever no view
     * exists.
     */
    @BindView(android.R.id.list)
    RecyclerView mRecyclerView;

    @BindView(android.R.id.empty)
    ProgressBar mProgress;

    /**
     * Created once in onCreate and kept across view recreation, so the loaded app list survives
     * when the view is rebuilt.
     */
    private BlacklistAdapter adapter;

    /**
     * Shows the progress bar only while the adapter is empty.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver()
    {
        @Override
        public void onChanged()
        {
            // The observer is registered in onCreate, before any view is bound, and stays
            // registered after onDestroyView, so a change can arrive while mProgress is null.
            if (mProgress != null)
            {
                // For example, 0 items keeps the progress visible and 12 items hide it.
                mProgress.setVisibility(adapter.getItemCount() > 0 ? View.GONE :View.VISIBLE);
            }
        }
    };

    public static BlacklistFragment newInstance()
    {
        return new BlacklistFragment();
    }

    private Unbinder unbinder;

    public BlacklistFragment()
    {
    }

    /**
     * Also re-entered from onRequestPermissionsResult with request code 2001 after write access is
     * granted, so every backup path passes this check again.
     */
    private void startBackup()
    {
        int permissionStatus = ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //--- Check for required permission ---
        if (permissionStatus != PackageManager.PERMISSION_GRANTED)
        {
            // Runtime permission requests exist only from API 23 (M). Below that, a missing
            // permission can't be requested, so only a toast is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Code 2001 is matched in onRequestPermissionsResult to resume the backup.
                requestPermissions(permissions, 2001);
            }
            else
            {
                Toast.makeText(requireContext(),
                        R.string.permission_write_external_storage_denied,
                        Toast.LENGTH_SHORT).show();
            }
            // Returns without backing up; the flow continues only through the permission callback.
            return;
        }

        //--- Now ready to perform the backup. ---
        //--- If backup file already exists, ask for confirmation before overwriting it. ---
        if (Blacklist.Persister.backupExists(requireContext()))
        {
            //--- Confirm overwrite ---
            showConfirmDialog(
                    R.string.backup_exists_title,
                    R.string.backup_exists_message,
                    this::onBackupConfirmed);
        }
        else
        {
            //--- Perform the backup ---
            performBackup();
        }
    }

    private void startClear()
    {
        // The dialog is shown only when the table has rows. An empty table is cleared directly,
        // which still rebinds the list.
        if (SugarRecord.count(Blacklist.class) > 0)
        {
            //--- Confirm clear ---
            showConfirmDialog(
                    R.string.clear_blacklist_title,
                    R.string.clear_blacklist_message,
                    this::onClearConfirmed);
        }
        else
        {
            //--- Nothing in black list, simply clear ---
            clearBlacklist();
        }
    }

    /**
     * Mirrors startBackup with read permission and request code 2002. It asks for confirmation
     * only when the table already holds entries.
     */
    private void startRestore()
    {
        int permissionStatus = ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        //--- Check for required permission ---
        if (permissionStatus != PackageManager.PERMISSION_GRANTED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                // Code 2002 is matched in onRequestPermissionsResult to resume the restore.
                requestPermissions(permissions, 2002);
            }
            else
            {
                Toast.makeText(requireContext(),
                        R.string.permission_write_external_storage_denied,
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        //--- Now ready to perform the restore. ---
        if (SugarRecord.count(Blacklist.class) > 0)
        {
            //--- Confirm restore ---
            showConfirmDialog(
                    R.string.restore_backup_title,
                    R.string.restore_backup_message,
                    this::onRestoreConfirmed);
        }
        else
        {
            //--- Just restore ---
            restoreFromBackup();
        }
    }

    private void restoreFromBackup()
    {
        // The outcome arrives in onRestoreFinished, which refreshes the adapter on success.
        Blacklist.Persister.restore(requireContext(), this::onRestoreFinished);
    }

    /**
     * Cancel, or a tap outside the dialog, only dismisses it. OK dismisses it and then passes the
     * dialog and button to clickListener, and a null listener makes OK a plain dismiss.
     */
    private void showConfirmDialog(int title,
                                   int message,
                                   DialogInterface.OnClickListener clickListener)
    {
        new AlertDialog.Builder(requireContext())
                .setCancelable(true)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                {
                    dialog.dismiss();

                    if (clickListener != null)
                    {
                        clickListener.onClick(dialog, which);
                    }
                })
                .create()
                .show();
    }

    private void performBackup()
    {
        // The outcome arrives in onBackupFinished as a success flag and a message.
        Blacklist.Persister.backup(requireContext(), this::onBackupFinished);
    }

    private void clearBlacklist()
    {
        SugarRecord.deleteAll(Blacklist.class);
        // A full data-set change rebinds every row so all check marks clear, and it also reaches
        // the observer's onChanged.
        adapter.notifyDataSetChanged();
    }

    /**
     * The message is used only on failure, where it is logged and shown as a toast.
     */
    private void onBackupFinished(boolean success,
                                  String message)
    {
        if (success)
        {
            Toast.makeText(requireContext(), R.string.backup_complete, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Timber.e(message);
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches the DialogInterface.OnClickListener signature so it can be passed as a method
     * reference; the dialog arguments are ignored. The same applies to onClearConfirmed and
     * onRestoreConfirmed.
     */
    private void onBackupConfirmed(DialogInterface dialog,
                                   int which)
    {
        performBackup();
    }

    private void onClearConfirmed(DialogInterface dialog,
                                  int which)
    {
        clearBlacklist();
    }

    //--- Remove the package from the list if present, otherwise add it ---
    private void toggleBlacklistItem(RecyclerView view,
                                     int position,
                                     View itemView)
    {
        String packageName = adapter.getResolveInfo(position).activityInfo.packageName;
        Condition condition = Condition.prop(Blacklist.COLUMN_PACKAGE_NAME).eq(packageName);
        // Every record with this package is fetched, so if duplicates exist, one tap deletes them
        // all.
        List<Blacklist> listToDelete = Select.from(Blacklist.class).where(condition).list();
        // For example, tapping an unchecked row saves a new record and the rebind checks it;
        // tapping it again finds that record and deletes it.
        if (!listToDelete.isEmpty())
        {
            SugarRecord.deleteInTx(listToDelete);
        }
        else
        {
            Blacklist blacklist = new Blacklist();
            blacklist.packageName = packageName;
            blacklist.save();
        }

        // Every row is rebound, since other rows of this package share its record.
        // notifyItemRangeChanged does not reach the observer's onChanged, so progress visibility
        // is untouched.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    private void onRestoreConfirmed(DialogInterface dialog,
                                    int which)
    {
        restoreFromBackup();
    }

    private void onRestoreFinished(boolean success,
                                   String message)
    {
        if (success)
        {
            Toast.makeText(requireContext(), R.string.restore_complete, Toast.LENGTH_SHORT).show();
            // Rows are rebound so their check marks reflect the restored table.
            adapter.notifyDataSetChanged();
        }
        else
        {
            Timber.e(message);
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    // ==========================================================================================
    // TitleProvider Implementation
    // ==========================================================================================

    @Override
    public String getTitle(Context context)
    {
        // The title follows the stored mode: "whitelist" when Settings.isWhitelist is true,
        // otherwise "blacklist".
        return context.getString(Settings.isWhitelist(context) ?
                R.string.whitelist :
                R.string.blacklist);
    }

    // ==========================================================================================
    // TabMenu Implementation
    // ==========================================================================================

    @Override
    public void prepareMenu(Menu menu)
    {
        MenuItem toggleWhitelist = menu.findItem(R.id.action_whitelist);
        // findItem returns null when the menu lacks this item, so the title update is skipped.
        if (toggleWhitelist != null)
        {
            // Labels the item with the mode it switches to, the opposite of the current one: in
            // whitelist mode it reads "blacklist".
            toggleWhitelist.setTitle(Settings.isWhitelist(requireContext()) ?
                    R.string.blacklist :
                    R.string.whitelist);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        adapter = new BlacklistAdapter(requireContext());
        // Registering before loadApplications lets any change notification from the load reach the
        // observer.
        adapter.registerAdapterDataObserver(adapterObserver);
        adapter.loadApplications();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_blacklist, container, false);
        // Assigns mRecyclerView and mProgress; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(requireContext(), R.drawable.divider_1dp_grey)));
        mRecyclerView.setAdapter(adapter);

        // A row tap goes to toggleBlacklistItem with the adapter position of the tapped row.
        ItemClickSupport.addTo(mRecyclerView)
                .setOnItemClickListener(this::toggleBlacklistItem);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registration in onCreate, since the adapter is created once per fragment
        // instance.
        adapter.unregisterAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The adapter outlives the view: the old list stops observing it.
        mRecyclerView.setAdapter(null);
        // Must come after setAdapter(null), because unbind sets mRecyclerView to null.
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_whitelist:
                // Only the stored mode flips here; the title and menu label read it again when
                // they are next built.
                Settings.toggleWhitelist(requireContext());
                return true;

            case R.id.action_clear:
                startClear();
                return true;

            case R.id.action_backup:
                startBackup();
                return true;

            case R.id.action_restore:
                startRestore();
                return true;
        }

        // Unhandled item ids fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as returned when the request is interrupted, counts as a denial
        // and shows the toast.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Re-entering the start method checks permission again, which now passes, and
            // continues to the confirmation or the action. Other request codes are ignored.
            switch (requestCode)
            {
                case 2001:
                    startBackup();
                    break;

                case 2002:
                    startRestore();
                    break;
            }
        }
        else
        {
            Toast.makeText(requireContext(),
                    R.string.permission_write_external_storage_denied,
                    Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public boolean shouldShowMenu()
    {
        return true;
    }

    @Override
    public int getMenuResource()
    {
        return R.menu.fragment_blacklist;
    }

    /**
     * Renders each resolved activity with its icon, label and package name, plus a check state
     * read from the Blacklist table.
     */
    static class BlacklistAdapter extends ResolveInfoAdapter
    {
        BlacklistAdapter(Context context)
        {
            super(context);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated against the parent for layout parameters but not attached, because the
            // RecyclerView attaches rows itself.
            return new Holder(LayoutInflater.from(context).inflate(
                    R.layout.checkable_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position)
        {
            Holder viewHolder = (Holder) holder;

            // The check state is queried through Blacklist.contains on every bind, so table
            // changes appear only after rows are rebound.
            ResolveInfo info = getResolveInfo(position);
            String packageName = info.activityInfo.packageName;

            viewHolder.icon.setImageDrawable(info.loadIcon(packageManager));
            viewHolder.text1.setText(info.loadLabel(packageManager));
            viewHolder.text2.setText(packageName);

            //--- Checked when the package is in the list ---
            viewHolder.layout.setChecked(Blacklist.contains(packageName));
        }

        /**
         * Binds its four views by id when created; the lookup fails if checkable_list_item_2 lacks
         * any of them.
         */
        class Holder extends RecyclerView.ViewHolder
        {
            @BindView(R.id.layout)
            CheckableLinearLayout layout;

            @BindView(android.R.id.icon)
            ImageView icon;

            @BindView(android.R.id.text1)
            TextView text1;

            @BindView(android.R.id.text2)
            TextView text2;

            Holder(View itemView)
            {
                super(itemView);

                ButterKnife.bind(this, itemView);
            }
        }
    }
}
