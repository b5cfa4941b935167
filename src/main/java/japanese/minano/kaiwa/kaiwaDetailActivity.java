/*
 * Hosts a single conversation fragment. onCreate copies the "item_id" extra from the starting
 * intent into the fragment's arguments and adds the fragment to kaiwa_detail_container. The action
 * bar's Up button leads back to kaiwaListActivity.
 */
package japanese.minano.kaiwa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import japanese.minano.vocabulary.study.R;

/**
 * Shows one conversation, the one kaiwaListActivity passes under "item_id", in a
 * {@link kaiwaDetailFragment}. Used on narrow screens only; wide ones show the fragment beside
 * the list.
 */
public class kaiwaDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaiwa_detail);
        // getSupportActionBar is null when the theme gives no action bar, so Up is offered only
        // when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("item_id", getIntent().getStringExtra("item_id"));
            kaiwaDetailFragment fragment = new kaiwaDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.kaiwa_detail_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // navigateUpTo leads to the list activity instead of only finishing this one, so Up
            // ends on the list even when this screen was not started from it.
            NavUtils.navigateUpTo(this, new Intent(this, kaiwaListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
