/*
 * Hosts one fragment chosen at run time. start puts the title and the fragment's class name into
 * the intent. onCreate reads both back, sets up the toolbar with an up arrow and adds the fragment
 * only on first creation.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import day.cloudy.apps.mru.R;

/**
 * Shows one fragment, named by its class, under a toolbar with the given title.
 */
public class ContainerActivity extends AppCompatActivity {

    /**
     * The class name must name a Fragment the default fragment factory can build, that is one with
     * a public no-argument constructor.
     */
    public static void start(Context context, String title, String fragmentClassName) {
        context.startActivity(new Intent(context, ContainerActivity.class)
                .putExtra("title", title)
                .putExtra("fragment", fragmentClassName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called, so the support action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));

        // A re-created activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra("fragment"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this activity instead of going to a declared parent, so the user returns to
        // whatever screen launched it.
        finish();
        return true;
    }
}
