/*
 * Shows the sorted employee list as a picker: tapping an employee returns its id to the caller
 * with result code 4 and closes the screen. If the intent names an employee, the list scrolls to
 * it and highlights it. The search box filters through PosRepository, immediately on submit and
 * 400 ms after the last keystroke while typing. The activity listens for network changes from
 * onCreate to onDestroy and alerts on disconnection only in restricted mode.
 */
package com.telrirex.vendeya;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import app.adapters.EmpleadoAdapter;
import app.adapters.PosRepository;
import app.model.Category2;

public class EmpleadosActivity extends AppCompatActivity implements ConnectionUtils.NetworkListener {


    RecyclerView.LayoutManager layoutManager;

    PosRepository dataManager;
    RealmResults<Category2> empleados;
    private EmpleadoAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    boolean syncEnabled = false;
    android.os.Handler handler;

    /**
     * Every selection ends the activity with result 4 and the id under EMPLEADOID; this screen has
     * no edit path.
     */
    private void returnSelectedEmpleado(Category2 empleado) {
        Intent intent = new Intent();
        intent.putExtra("com.telrirex.vendeya.EMPLEADOID", empleado.getId());
        setResult(4, intent);
        finish();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // An Enter release returns false without calling super, so no view here receives it.
        if (event.getAction() == KeyEvent.ACTION_UP) {

            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onNetworkChanged(boolean connected) {
        // The alert appears only when restricted mode is on and the connection is lost;
        // reconnecting shows nothing.
        if(syncEnabled && !connected)
            ConnectionUtils.showNoConnectionAlert(this);
    }

    public class EmpleadoSelectListener implements EmpleadoAdapter.EmpleadoClickListener {
        @Override
        public void onEmpleadoClick(Category2 empleado) {
            returnSelectedEmpleado(empleado);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empleado);

        Intent queryIntent = getIntent();

        dataManager = new PosRepository();
        syncEnabled = dataManager.getConfiguracion().isRestrictedMode();
        empleados = dataManager.findEmpleadosSorted();
        recyclerView = findViewById(R.id.empleado_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new EmpleadoAdapter(empleados, new EmpleadoSelectListener());
        recyclerView.setAdapter(adapter);

        // The id sent by the caller becomes the highlighted row, found by its position in the
        // sorted results.
        if(queryIntent.hasExtra("com.telrirex.vendeya.EMPLEADOID")) {
            String empleadoID = queryIntent.getStringExtra("com.telrirex.vendeya.EMPLEADOID");
            Category2 empleado = dataManager.findEmpleadoById(empleadoID);
            if(empleado != null) {
                int index = empleados.indexOf(empleado);
                recyclerView.scrollToPosition(index);
                adapter.setSelectedPosition(index);
            }
        }

        // Created on the UI thread in onCreate; it only holds delayed search runnables.
        handler =  new Handler();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Paired with the removal in onDestroy, so the listener lives exactly as long as the
        // activity.
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empleados, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.boton_clientes_accion_buscar);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {

                // Submitting filters at once. Returning false keeps the SearchView's default
                // submit behaviour.
                adapter.setItems(dataManager.searchEmpleados(query));
                return false;
            }
            @Override
            public boolean onQueryTextChange(final String query)
            {
                // Cancelling pending runnables before posting leaves only the latest query to run,
                // 400 ms after typing stops.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(dataManager.searchEmpleados(query));
                    }
                }, 400);

                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is handled, but every item reports the event as consumed.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}
