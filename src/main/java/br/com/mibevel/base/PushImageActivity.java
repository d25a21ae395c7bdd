/*
 * Shows a zoomable image for a push redirect. The launching intent carries a Redirect as JSON
 * under REDIRECT; its title becomes the toolbar title, and Picasso loads its content URL into a
 * TouchImageView. The toolbar is themed on creation and again whenever the window regains focus.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;
import br.com.mibevel.utils.ui.widget.TouchImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class PushImageActivity extends AppCompatActivity {

    private TouchImageView pushImage;
    public static String REDIRECT = "redirect";

    private Redirect redirect;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_push);

        pushImage = findViewById(R.id.pushImage);

        // The REDIRECT extra must hold a Redirect serialized as JSON, because both the toolbar
        // title and the image URL are read from it.
        redirect = new Gson().fromJson(getIntent().getStringExtra(REDIRECT), Redirect.class);

        toolbar = findViewById(R.id.toolbar);
        ToolbarColorizeHelper.colorizeToolbar(
                toolbar,
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                this
        );

        setSupportActionBar(toolbar);
        setTitle(redirect.getTitle());
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // loading_image shows until the download completes. fit waits until the view is measured,
        // and centerInside then scales the image to lie within the view's bounds, keeping its
        // aspect ratio.
        Picasso.with(this)
                .load(redirect.getContentUrl())
                .placeholder(R.drawable.loading_image)
                .centerInside()
                .fit()
                .into(pushImage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with dispose in onPause, so ExternalApis is active only while the screen is in
        // the foreground; the screen name is sent on every resume.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.PushImageScreenName));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow simply closes this screen.
            PushImageActivity.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onWindowFocusChanged(boolean hasFocus) {

        if (hasFocus) {
            // Reapplies the theme's navigation bar item color to the toolbar each time the window
            // regains focus, as in onCreate.
            ToolbarColorizeHelper.colorizeToolbar(
                    toolbar,
                    StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                    this
            );
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
