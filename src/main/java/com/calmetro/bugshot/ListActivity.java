/*
 * Fetches this device's posts from the tracker and shows them in a list, sending the install id in
 * the "did" header. On success it appends each entry to the items list and notifies the adapter
 * once. A tap opens the chosen row's url with ACTION_VIEW. A non-zero error code, a JSON parse
 * failure or a failed request each show the same network-error toast. Umeng session tracking is
 * paired in onResume and onPause.
 */
package com.calmetro.bugshot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This device's uploads, as the tracker lists them; a tap on one opens its page.
 */
public class ListActivity extends Activity {

    /**
     * The adapter and the click handler share this list, so a row's position is also its index in
     * items.
     */
    private final List<GridViewItem> items = new ArrayList<GridViewItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ListView listView = (ListView) findViewById(R.id.content_view);
        final GridAdapter adapter = new GridAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly, because the adapter was built on this same
                // list.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).url)));
            }
        });
        AsyncHttpClient client = new AsyncHttpClient();
        // DeviceUuidFactory.initialize must already have run in this process, or getDeviceUuid
        // returns null and this line throws.
        client.addHeader("did", DeviceUuidFactory.getDeviceUuid().toString());
        client.get(new URL().getURL("posts"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A response that parses but carries a non-zero error field is treated as a
                    // failure and adds no rows.
                    if (response.getInt("error") != 0) {
                        networkError();
                        return;
                    }
                    JSONArray data = response.getJSONArray("data");
                    // Each entry needs id, url, thumb, text and an integer timestamp, and entries
                    // are added in the order the server sends them. A missing field raises
                    // JSONException, which is reported as a network error below.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        items.add(new GridViewItem(o.getString("id"), o.getString("url"),
                                o.getString("thumb"), o.getString("text"), o.getInt("timestamp")));
                    }
                    // The adapter is notified once, after the whole array has been added.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    networkError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // When the request itself fails, the library calls this method, and it is reported
                // the same way as a bad body.
                networkError();
            }
        });
    }

    private void networkError() {
        // The application context is used, so the toast is not tied to this activity's window.
        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume report is matched by the onPause report below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
