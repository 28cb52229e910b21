/*
 * Shows the widget over the device wallpaper, with a toolbar, a banner ad and a menu action that
 * pins the widget to the home screen. Tapping the layout or the close icon leaves through
 * onBackPressed. The activity registers for sticky EventBus events in onResume and unregisters in
 * onPause. So a LoadAdsEvent posted earlier by the main screen is delivered on resume and starts
 * the banner load; without that event the banner is not loaded here.
 */
package day.cloudy.apps.mru.activities;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.receivers.RequestPinAppWidgetReceiver;
import day.cloudy.apps.mru.utils.AdHelper;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

import de.greenrobot.event.EventBus;

public class WidgetPreviewActivity extends WallpaperedActivity
{
    @BindView(R.id.layout)
    View mLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.adView)
    AdView mAdView;

    /**
     * Pinning needs API 26 (O) and a launcher that accepts pin requests; this check both gates the
     * request and sets the menu item's visibility.
     */
    private boolean isPinWidgetSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppWidgetManager.getInstance
            (WidgetPreviewActivity.this)
            .isRequestPinAppWidgetSupported();
    }

    private void onLayoutClicked(View view)
    {
        onBackPressed();
    }

    private void showAdViewOnLoad()
    {
        mAdView.setVisibility(View.VISIBLE);
    }

    private void requestPinWidget()
    {
        if (isPinWidgetSupported())
        {
            ComponentName myProvider = new ComponentName(WidgetPreviewActivity.this,
                MruWidgetProvider.class);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent. FLAG_MUTABLE lets
            // the system add the widget details to the broadcast when pinning succeeds.
            PendingIntent successCallback = PendingIntent.getBroadcast(WidgetPreviewActivity.this,
                0,
                new Intent(this, RequestPinAppWidgetReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // The null argument passes no extras; the success broadcast to
            // RequestPinAppWidgetReceiver is sent only after the user confirms the pin.
            AppWidgetManager.getInstance(WidgetPreviewActivity.this).requestPinAppWidget(myProvider,
                null, successCallback);
        }
    }

    public static void start(Context context)
    {
        context.startActivity(new Intent(context, WidgetPreviewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_preview);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        // Set icon
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Tapping the preview closes it
        mLayout.setOnClickListener(this::onLayoutClicked);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_widget_preview, menu);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mAdView != null)
        {
            mAdView.destroy();
        }
    }

    /**
     * EventBus calls this by its onEvent name while the activity is registered; it loads the
     * banner, with showAdViewOnLoad as the callback that makes it visible.
     */
    public void onEvent(AdHelper.LoadAdsEvent event)
    {
        AdHelper.loadAd(mAdView, this::showAdViewOnLoad);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        } else if (id == R.id.item_add_to_homescreen)
        {
            requestPinWidget();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Unregistering here balances registerSticky in onResume, so events arrive only while the
        // activity is in the foreground.
        EventBus.getDefault().unregister(this);
        if (mAdView != null)
        {
            mAdView.pause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.item_add_to_homescreen);
        // The add-to-homescreen action is shown only where requestPinWidget would actually send a
        // pin request.
        item.setVisible(isPinWidgetSupported());
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // registerSticky delivers the latest sticky LoadAdsEvent at once, so the banner load
        // starts on each resume after the main screen has posted it.
        EventBus.getDefault().registerSticky(this);

        if (mAdView != null)
        {
            mAdView.resume();
        }
    }
}
